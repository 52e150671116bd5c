/*
 * Stand-in for the maker's Elasticsearch SQL driver, which no registry serves: it opens an
 * EsConnection for a url of the form jdbc:es://host:port.
 */
package com.ai.ipu.es.sql.query;

import java.util.Properties;

public class EsDriver {
    private static final String URL_PREFIX = "jdbc:es://";
    private static final EsDriver INSTANCE = new EsDriver();

    public static EsDriver getINSTANCE() {
        return INSTANCE;
    }

    public EsConnection connect(String url, Properties properties) {
        if (!url.startsWith(URL_PREFIX)) {
            throw new IllegalArgumentException("not an Elasticsearch url: " + url);
        }
        return new EsConnection("http://" + url.substring(URL_PREFIX.length()),
                properties.getProperty("esUserName"), properties.getProperty("esPassword"));
    }
}
