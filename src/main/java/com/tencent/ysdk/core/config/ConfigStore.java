package com.tencent.ysdk.core.config;

import android.content.Context;

import com.tencent.ysdk.core.SdkContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The SDK settings, read once from the key=value file ysdkconf.ini in the app's assets. A missing
 * file or key gives the caller's default.
 */
public final class ConfigStore {
    private static final String CONFIG_FILE = "ysdkconf.ini";
    private static volatile ConfigStore instance;

    private Properties config;

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Until the SDK has a context nothing is read, and the file is tried again on the next call.
     */
    private synchronized String get(String key) {
        if (config == null) {
            Context context = SdkContext.getInstance().getContext();
            if (context == null) {
                return null;
            }
            Properties loaded = new Properties();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                // no config file: every key takes its default
            }
            config = loaded;
        }
        String value = config.getProperty(key);
        return value == null ? null : value.trim();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key);
        return value == null || value.length() == 0 ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * A value that is not a number throws NumberFormatException.
     */
    public int getInt(String key, int defaultValue) {
        String value = get(key);
        return value == null || value.length() == 0 ? defaultValue : Integer.parseInt(value);
    }

    public String getString(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }
}
