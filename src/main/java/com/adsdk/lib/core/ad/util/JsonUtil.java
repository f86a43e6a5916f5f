/*
 * Reads typed values from a JSONObject without throwing. Each getter returns the caller's default
 * when the object is null, when the key is absent, or when conversion fails, and it prints the
 * stack trace in the last case.
 */
package com.adsdk.lib.core.ad.util;

import org.json.JSONObject;

/**
 * Json util
 * 
 */
public class JsonUtil {

    public static String getString(JSONObject json, String name, String defaultValue) {
        String ret = defaultValue;
        if (json != null && json.has(name)) {
            try {
                Object o = json.get(name);
                // A JSON null is JSONObject.NULL, not Java null, so it comes back as the string
                // "null".
                if (o != null) {
                    ret = o.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static int getInt(JSONObject json, String name, int defaultValue) {
        int ret = defaultValue;
        if (json != null && json.has(name)) {
            try {
                // getInt coerces numbers and numeric strings; a stored 3.9 yields 3.
                ret = json.getInt(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static int getIntParsed(JSONObject json, String name, int defaultValue) {
        int ret = defaultValue;
        if (json != null && json.has(name)) {
            try {
                Object o = json.get(name);
                if (o != null) {
                    // This is stricter than getInt: a stored 3.9 or "3.9" fails to parse and
                    // yields the default.
                    ret = Integer.parseInt(o.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static float getFloat(JSONObject json, String name, float defaultValue) {
        float ret = defaultValue;
        if (json != null && json.has(name)) {
            try {
                Object o = json.get(name);
                if (o != null) {
                    // Float.parseFloat accepts values such as "2", "2.5" or "1e3". A JSON null
                    // becomes "null", which fails, so the default is returned.
                    ret = Float.parseFloat(o.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
