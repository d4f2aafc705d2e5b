package common;

import android.preference.PreferenceManager;

public final class Utils {
    /** Whether the purchase flag stored under this key (by savePremiumStatus) is set. */
    public static boolean check(String key) {
        // A key never written reads false; StartupHelper must have been built first.
        return PreferenceManager.getDefaultSharedPreferences(StartupHelper.appContext).getBoolean(key, false);
    }
}
