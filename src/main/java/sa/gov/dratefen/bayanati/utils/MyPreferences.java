package sa.gov.dratefen.bayanati.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared-preferences file shared by all screens. Each put is saved at once, so callers that never
 * call commit keep their values too; commit writes what is pending synchronously.
 */
public class MyPreferences {
    private static MyPreferences instance;
    private SharedPreferences preferences;

    public static MyPreferences getInstance(Context context, String name) {
        if (instance == null) {
            instance = new MyPreferences();
        }
        instance.preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean containsKey(String key) {
        return preferences.contains(key);
    }

    public boolean commit() {
        return preferences.edit().commit();
    }
}
