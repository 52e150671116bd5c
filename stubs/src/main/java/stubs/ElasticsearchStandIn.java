/*
 * Stand-in for an Elasticsearch server, which cannot be had here. It keeps documents in memory and
 * answers the one SQL statement form that the import jobs send:
 *   POST /{index}/_doc              keeps the JSON document
 *   DELETE /{index}                 drops the index
 *   POST /_sql?format=json          {"query": "select * from <index> where <field> >= <number> limit <n>"}
 * Any other statement gets a 400. Start: java ... stubs.ElasticsearchStandIn [port, default 9200]
 */
package stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElasticsearchStandIn {
    private static final Pattern SELECT = Pattern.compile(
            "select \\* from (\\S+) where (\\w+) >= (-?\\d+(?:\\.\\d+)?) limit (\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern INDEX = Pattern.compile("/([^/_][^/]*)(/_doc)?");

    private final Map<String, List<JSONObject>> indexes = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 9200);
    }

    public static HttpServer start(int port) throws IOException {
        ElasticsearchStandIn standIn = new ElasticsearchStandIn();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher index = INDEX.matcher(path);
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            if ("POST".equals(method) && "/_sql".equals(path)) {
                answer = sql(JSONObject.parseObject(body).getString("query"));
            } else if ("POST".equals(method) && index.matches() && index.group(2) != null) {
                // A stored document is visible to the very next query, unlike Elasticsearch, which
                // shows it only after the index refreshes; the reply here also lacks the _id and
                // _version that Elasticsearch returns.
                indexes.computeIfAbsent(index.group(1), name -> Collections.synchronizedList(new ArrayList<>()))
                        .add(JSONObject.parseObject(body));
                answer.put("_index", index.group(1));
                answer.put("result", "created");
                status = 201;
            } else if ("DELETE".equals(method) && index.matches() && index.group(2) == null) {
                // Dropping an index that does not exist still answers 200 with acknowledged true
                // here, unlike Elasticsearch, which answers 404 with index_not_found_exception.
                indexes.remove(index.group(1));
                answer.put("acknowledged", true);
            } else {
                throw new IllegalArgumentException("no handler for " + method + " " + path);
            }
        } catch (RuntimeException e) {
            JSONObject error = new JSONObject();
            error.put("type", "illegal_argument_exception");
            error.put("reason", e.getMessage());
            answer.put("error", error);
            answer.put("status", 400);
            status = 400;
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject sql(String query) {
        Matcher select = SELECT.matcher(query == null ? "" : query.trim());
        if (!select.matches()) {
            throw new IllegalArgumentException("statement not supported: " + query);
        }
        List<JSONObject> documents = indexes.get(select.group(1));
        if (documents == null) {
            throw new IllegalArgumentException("Unknown index [" + select.group(1) + "]");
        }
        BigDecimal bound = new BigDecimal(select.group(3));
        int limit = Integer.parseInt(select.group(4));
        Set<String> fields = new TreeSet<>();
        List<JSONObject> hits = new ArrayList<>();
        synchronized (documents) {
            for (JSONObject document : documents) {
                fields.addAll(document.keySet());
                Object value = document.get(select.group(2));
                if (hits.size() < limit && value instanceof Number
                        && new BigDecimal(value.toString()).compareTo(bound) >= 0) {
                    hits.add(document);
                }
            }
        }
        JSONArray columns = new JSONArray();
        for (String field : fields) {
            JSONObject column = new JSONObject();
            // Each column carries only its name, unlike Elasticsearch SQL, which also gives each
            // column's type.
            column.put("name", field);
            columns.add(column);
        }
        JSONArray rows = new JSONArray();
        for (JSONObject hit : hits) {
            JSONArray row = new JSONArray();
            for (String field : fields) {
                row.add(hit.get(field));
            }
            rows.add(row);
        }
        JSONObject answer = new JSONObject();
        answer.put("columns", columns);
        answer.put("rows", rows);
        return answer;
    }
}
