/*
 * Keeps config values in static maps keyed by an integer set number. The properties file in the
 * app assets is loaded lazily into set 1. A lookup checks the override map first, then the current
 * set, then any set, then the caller's default. The class also wraps a private SharedPreferences
 * file for int and string values, written with commit. Both paths need AdController.getActivity()
 * to return an activity on first use.
 */
package com.adsdk.lib.core.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.lib.core.AdLog;
import com.adsdk.lib.core.ads.AdAssets;
import com.adsdk.lib.core.ads.AdController;
import com.oldsdkcallsep.UnityCallOldSep;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Config Store
 * 
 */
public class ConfigStore {

    public static boolean loaded = false;

    /**
     * Key of the config set to read first
     */
    public static int currentChannel = -1;

    /**
     * loadConfig fills only key 1 of this map.
     */
    private static HashMap<Integer, HashMap<String, String>> channelConfigs = new HashMap<Integer, HashMap<String, String>>();

    /**
     * Public and mutable, this map takes priority over every set, and its values are trimmed on
     * read. A key mapped to null makes trim throw, and getConfig then returns the caller's default
     * untouched.
     */
    public static HashMap<String, String> overrideConfig = new HashMap<String, String>();

    /**
     * Returns a config value: from the override map, else from the current
     * config set, else from any config set, else the default.
     */
    public static String getConfig(String key, String defaultValue) {
        try {
            // This runs on every lookup, but after a successful load it is only a size check.
            loadConfig(false);
            if (overrideConfig != null && overrideConfig.containsKey(key)) {
                defaultValue = overrideConfig.get(key).trim();
            } else {
                int channel = 1;

                // Falls back to set 1 when currentChannel is unset (-1), zero or negative, or
                // names a set that is not loaded.
                if (currentChannel > 0 && channelConfigs.containsKey(currentChannel)) {
                    channel = currentChannel;
                } else {
                    channel = 1;
                }

                if (!channelConfigs.containsKey(channel)) {
                    channel = 1;
                }

                HashMap<String, String> configs = channelConfigs.get(channel);
                String value = "";
                if (configs != null && configs.containsKey(key)) {
                    value = configs.get(key);
                }

                AdLog.log(key + " 从 " + channel + " 获取到值为：" + value);

                // An empty string counts as missing. A key present with an empty value therefore
                // falls through to the other sets and then to the default.
                if ("".equals(value)) {
                    // HashMap iteration order is unspecified, so when several sets hold the key,
                    // which one wins is not fixed. If none holds it, newChannel ends as the last
                    // key visited, and that key is what the log shows.
                    Iterator<Integer> iterator = channelConfigs.keySet().iterator();
                    int newChannel = -1;
                    while (iterator.hasNext()) {
                        newChannel = iterator.next();
                        HashMap<String, String> otherConfigs = channelConfigs.get(newChannel);
                        if (otherConfigs != null && otherConfigs.containsKey(key)) {
                            value = otherConfigs.get(key);
                            break;
                        }
                    }
                    AdLog.log(key + " 从 " + newChannel + " 从新获取到值为：" + value);
                }

                if ("".equals(value)) {
                    value = defaultValue;
                }
                AdLog.log(key + " 最终为 " + value);
                defaultValue = value;
            }
        } catch (Exception e) {
            AdLog.logError(e);
        }
        return defaultValue;
    }

    /**
     * Loads the config file from assets into set 1 if nothing is loaded yet,
     * or always when reloading.
     */
    public static void loadConfig(boolean isReload) {
        // A reload clears every set, not only set 1.
        if (isReload && channelConfigs != null) {
            channelConfigs.clear();
        }

        // If the file opens but holds no properties, nothing is stored. The next getConfig then
        // reads the file again.
        if (channelConfigs == null || channelConfigs.size() <= 0) {
            try (InputStream is = AdController.getActivity().getAssets().open(AdAssets.AssetPaths.adConfigName)) {
                Properties pro = new Properties();
                pro.load(is);
                Enumeration<?> em = pro.propertyNames();
                if (em != null && em.hasMoreElements()) {
                    HashMap<String, String> configs = new HashMap<String, String>();
                    while (em.hasMoreElements()) {
                        try {
                            String key = em.nextElement().toString();
                            String value = pro.getProperty(key, "");
                            configs.put(key.trim(), value.trim());
                            AdLog.log("cha.chg:" + key + " = " + value);
                        } catch (Exception e) {
                            AdLog.logError(e);
                        }
                    }
                    channelConfigs.put(1, configs);
                }
            } catch (Exception e) {
                AdLog.logError(e);
                // When the file is missing or unreadable, nothing is stored, so every later
                // getConfig retries the load and can show this alert again.
                UnityCallOldSep.showAlertDialog(AdAssets.AssetPaths.adConfigName + " 文件不存在，请检查");
            }
        }
    }

    private static SharedPreferences prefs = null;

    /**
     * The preferences object is cached after the first successful call and shared by all four
     * accessors.
     */
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AdController.getActivity().getSharedPreferences("ad_info_file", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putIntPref(String name, int val) {
        prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt(name, val);
            // commit writes synchronously, so the calling thread waits until the file is saved.
            ed.commit();
        }
    }

    public static int getIntPref(String name, int defVal) {
        prefs = getPrefs();
        if (prefs != null) {
            return prefs.getInt(name, defVal);
        }
        return defVal;
    }

    public static void putStringPref(String name, String val) {
        prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(name, val);
            ed.commit();
        }
    }

    public static String getStringPref(String name, String defVal) {
        prefs = getPrefs();
        if (prefs != null) {
            return prefs.getString(name, defVal);
        }
        return defVal;
    }

}
