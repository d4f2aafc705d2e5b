package common;

import android.content.Context;

/** Holds the application context for the process, so static helpers can read the app's settings. */
public final class StartupHelper {
    static Context appContext;

    public StartupHelper(Context context) {
        // Utils.check reads this field and fails before the first instance sets it.
        appContext = context.getApplicationContext();
    }
}
