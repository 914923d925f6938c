package com.belrevex.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A map of strings that can travel in an Intent extra (the WebView's request headers).
 */
public class SerializableMap implements Serializable {

    private HashMap<String, String> map;

    public SerializableMap(Map<String, String> map) {
        // The map is copied, so later changes to the caller's map do not affect what is sent. A
        // null map throws NullPointerException.
        this.map = new HashMap<String, String>(map);
    }

    public Map<String, String> getMap() {
        return map;
    }
}
