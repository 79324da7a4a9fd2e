package com.bt.http;

import java.util.LinkedHashMap;
import java.util.Map;

/** The fields of a form POST, kept in the order they were put. */
public class HttpParams {
    final Map<String, String> fields = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        fields.put(key, value);
    }
}
