/*
 * Reads and writes int and long values in one app-private SharedPreferences file named by
 * PREFS_NAME. Each call fetches the preferences from the given context, and writes use commit, so
 * they finish on the calling thread and return whether they were stored.
 */
package support;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsStore {
    public static String PREFS_NAME = "BradezoAndroid";

    private static SharedPreferences getPrefs(Context context) {
        SharedPreferences prefs = null;
        // A null context yields null, so every public method here then throws
        // NullPointerException.
        if (context != null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static int getInt(Context context, String param, int defValue) {
        return getPrefs(context).getInt(param, defValue);
    }

    public static long getLong(Context context,
                              String param,
                              long defValue) {
        return getPrefs(context).getLong(param, defValue);
    }

    public static boolean putInt(Context context, String param, int value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(param, value);
        return editor.commit();
    }

    public static boolean putLong(Context context,
                                  String param,
                                  long value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(param, value);
        return editor.commit();
    }
}
