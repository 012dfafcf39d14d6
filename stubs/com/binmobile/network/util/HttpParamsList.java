// Stand-in for the com.binmobile network library: an ordered list of key/value pairs that
// RequestServer sends as headers or parameters.
package com.binmobile.network.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpParamsList {
    private final List<Map.Entry<String, String>> params = new ArrayList<>();

    public static HttpParamsList putQuick(String key, String value) {
        return new HttpParamsList().put(key, value);
    }

    public HttpParamsList put(String key, String value) {
        params.add(new AbstractMap.SimpleEntry<>(key, value));
        return this;
    }

    public HttpParamsList put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    /**
     * The pairs in the order they were put.
     */
    public List<Map.Entry<String, String>> getParams() {
        return params;
    }
}
