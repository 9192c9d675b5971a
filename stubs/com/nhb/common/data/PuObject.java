// Stand-in for nhb-common's PuObject: a keyed object whose wire form is Jackson's JSON.
package com.nhb.common.data;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;

public class PuObject extends HashMap<String, Object> implements PuElement {
    private static final ObjectMapper JSON = new ObjectMapper();

    public static PuObject fromBytes(byte[] bytes) throws IOException {
        return JSON.readValue(bytes, PuObject.class);
    }

    public byte[] toBytes() throws IOException {
        return JSON.writeValueAsBytes(this);
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public void setLong(String key, long value) {
        put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        put(key, value);
    }

    // JSON carries the bytes as Base64 text.
    public void setRaw(String key, byte[] value) {
        put(key, value);
    }

    public String getString(String key) {
        return (String) get(key);
    }

    public String getString(String key, String defaultValue) {
        return (String) getOrDefault(key, defaultValue);
    }

    public int getInteger(String key) {
        return ((Number) get(key)).intValue();
    }

    public int getInteger(String key, int defaultValue) {
        return containsKey(key) ? getInteger(key) : defaultValue;
    }

    public long getLong(String key) {
        return ((Number) get(key)).longValue();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return (Boolean) getOrDefault(key, defaultValue);
    }

    public PuObject getPuObject(String key) {
        return JSON.convertValue(get(key), PuObject.class);
    }
}
