package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinedor.starcamera.application.InstaCameraApplication;

/**
 * The app's one preference store (InstaCameraApplication.appContext's SharedPreferences).
 */
public class PrefUtil {
    static final String PREFS_NAME = "palette_prefs";

    /** True until the camera has been launched once. */
    public static final String FIRST_LAUNCH_KEY = "first_launch";
    /** The camera's sound setting. */
    public static final String SOUND_KEY = "sound_enabled";
    /** True while the template screen's share tip is still to be shown. */
    public static final String KEY_SHARE_TIP = "share_tip";

    private static SharedPreferences prefs() {
        return InstaCameraApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int get(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static long get(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static boolean get(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
