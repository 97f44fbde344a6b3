/*
 * Reads and writes typed values in one private SharedPreferences file, which prefs fetches again
 * on every call. Each put opens its own editor and ends with apply. Each getter passes a fixed
 * default, except the getInt overload that takes one from the caller.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file; getters give null, 0 or false for an absent key.
 */
public class PrefsUtil {

    private static final String FILE_NAME = "early_education";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // getter called right after a put already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
