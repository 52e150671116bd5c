/*
 * Stand-in for the maker's Elasticsearch SQL connection, which no registry serves: the server's
 * address and the credentials that EsUtils sends with each query. It holds no socket of its own
 * (EsUtils sends through one shared HTTP client), so close has nothing to release.
 */
package com.ai.ipu.es.sql.query;

public class EsConnection {
    private final String baseUrl;
    private final String userName;
    private final String password;

    EsConnection(String baseUrl, String userName, String password) {
        this.baseUrl = baseUrl;
        this.userName = userName;
        this.password = password;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void close() {
    }
}
