package com.platform.main.sdk.save;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's saved key-values. A value set is seen at once; flush() writes what was set to the
 * SharedPreferences file, so it outlives the process.
 */
public class BTUserDefault {
    private final SharedPreferences preferences;
    private final Map<String, String> unsaved = new HashMap<String, String>();

    public BTUserDefault(Context context) {
        preferences = context.getSharedPreferences("BTUserDefault", Context.MODE_PRIVATE);
    }

    /** "" when the key is unset. */
    public synchronized String getStringForKey(String key) {
        String value = unsaved.get(key);
        return value != null ? value : preferences.getString(key, "");
    }

    public synchronized void setStringForKey(String key, String value) {
        unsaved.put(key, value);
    }

    public synchronized void flush() {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : unsaved.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
        unsaved.clear();
    }
}
