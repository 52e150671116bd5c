/*
 * Stand-in for the maker's Elasticsearch SQL helper, which no registry serves: it sends the
 * statement to the server's SQL endpoint and turns the answer into an EsResultSet.
 */
package com.ai.ipu.es.sql.util;

import com.ai.ipu.es.sql.query.EsConnection;
import com.ai.ipu.es.sql.query.EsResultSet;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class EsUtils {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public static EsResultSet query(EsConnection connection, String sql) throws IOException, InterruptedException {
        JSONObject body = new JSONObject();
        body.put("query", sql);
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(connection.getBaseUrl() + "/_sql?format=json"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString()));
        if (connection.getUserName() != null && !connection.getUserName().isEmpty()) {
            String credentials = connection.getUserName() + ":" + connection.getPassword();
            request.header("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException("Elasticsearch answered " + response.statusCode() + ": " + response.body());
        }
        JSONObject answer = JSONObject.parseObject(response.body());
        List<String> headers = new ArrayList<>();
        for (Object column : answer.getJSONArray("columns")) {
            headers.add(((JSONObject) column).getString("name"));
        }
        List<List<Object>> rows = new ArrayList<>();
        for (Object row : answer.getJSONArray("rows")) {
            rows.add(new ArrayList<>((JSONArray) row));
        }
        return new EsResultSet(headers, rows);
    }
}
