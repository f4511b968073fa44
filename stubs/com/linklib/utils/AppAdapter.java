/*
 * Stand-in for the vendor SDK's (com.linklib, not served) settings store, on the app's
 * SharedPreferences. Objects are kept in memory; the Serializable ones are also written to the
 * preferences (Java serialization, Base64) so they outlast the process.
 */
package com.linklib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.utils.AppMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppAdapter {
    private static final AppAdapter INS = new AppAdapter();
    private static final String OBJ_PREFIX = "obj:";

    private final Map<String, Object> objects = new ConcurrentHashMap<>();

    private AppAdapter() {
    }

    public static AppAdapter getInstance() {
        return INS;
    }

    private SharedPreferences prefs() {
        return AppMain.ctx().getSharedPreferences("linklib_settings", Context.MODE_PRIVATE);
    }

    public boolean getB(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void saveB(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** 0 when nothing is stored. */
    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** "" when nothing is stored. */
    public String getStr(String key) {
        return prefs().getString(key, "");
    }

    public void saveStr(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The object saved under key, or null. */
    public Object getObj(String key) {
        Object o = objects.get(key);
        if (o != null) {
            return o;
        }
        String stored = prefs().getString(OBJ_PREFIX + key, null);
        if (stored == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
            o = in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
        objects.put(key, o);
        return o;
    }

    public void saveObj(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit().remove(OBJ_PREFIX + key);
        objects.remove(key);
        if (value != null) {
            objects.put(key, value);
            if (value instanceof Serializable) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(value);
                    out.flush();
                    editor.putString(OBJ_PREFIX + key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
                } catch (IOException e) {
                    // kept in memory only (an element isn't serializable)
                }
            }
        }
        editor.apply();
    }
}
