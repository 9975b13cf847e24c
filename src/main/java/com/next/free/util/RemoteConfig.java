package com.next.free.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's configuration, held statically from one JSON text: top-level keys, the "servers"
 * array and three-level objects such as "admob" -> name -> "status". new RemoteConfig() keeps
 * what is held.
 */
public class RemoteConfig {

    private static volatile JSONObject config = new JSONObject();

    public RemoteConfig() {
    }

    /**
     * Replaces the held config with the given text; text that is not a JSON object keeps the old
     * one.
     */
    public RemoteConfig(String json, byte unused) {
        try {
            config = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static String getString(String key) {
        return config.isNull(key) ? null : config.optString(key);
    }

    public static int getInt(String key) {
        return config.optInt(key, 0);
    }

    public static int getNumber(String key) {
        return getInt(key);
    }

    public static Object getValue(String key) {
        return config.isNull(key) ? null : config.opt(key);
    }

    /**
     * The same read as getString, but "" when absent.
     */
    public static String getText(String key) {
        String text = getString(key);
        return text == null ? "" : text;
    }

    public static JSONArray getServers() {
        JSONArray servers = config.optJSONArray("servers");
        return servers == null ? new JSONArray() : servers;
    }

    /**
     * Null for a missing index or key.
     */
    public static String getServerValue(int index, String key) {
        JSONObject server = getServers().optJSONObject(index);
        return server == null || server.isNull(key) ? null : server.optString(key);
    }

    private static JSONObject nested(String first, String second) {
        JSONObject outer = config.optJSONObject(first);
        JSONObject inner = outer == null ? null : outer.optJSONObject(second);
        return inner == null ? new JSONObject() : inner;
    }

    public static Boolean getNestedBoolean(String first, String second, String key) {
        return nested(first, second).optBoolean(key, false);
    }

    public static int getNestedInt(String first, String second, String key) {
        return nested(first, second).optInt(key, 0);
    }

    public static String getNestedString(String first, String second, String key) {
        JSONObject inner = nested(first, second);
        return inner.isNull(key) ? null : inner.optString(key);
    }

    public static Boolean getBoolean(String first, String second, String key) {
        return getNestedBoolean(first, second, key);
    }

    public static int getInt(String first, String second, String key) {
        return getNestedInt(first, second, key);
    }

    public static String getString(String first, String second, String key) {
        return getNestedString(first, second, key);
    }
}
