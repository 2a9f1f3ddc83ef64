/*
 * Fluent builder for a string map of query parameters, started with build(), filled by chained
 * add() calls and read with make().
 */
package com.ixmenex.common.webservice;

import java.util.HashMap;
import java.util.Map;

public class UrlQuery {
    Map<String, String> queryMap = new HashMap<>();

    public static UrlQuery build() {
        return  new UrlQuery();
    }

    public UrlQuery() {
    }

    /**
     * A repeated key overwrites the earlier value; returns this for chaining.
     */
    public UrlQuery add(String key, String value) {
        queryMap.put(key, value);
        return this;
    }

    /**
     * Returns the field itself, so later add calls change the map the caller already holds.
     */
    public Map<String, String> make() {
        return queryMap;
    }
}
