package common;

import com.garvevik.audiosoundsprojects.R;

/** The app's style resources under the names the code uses. */
public final class Styles {
    public static final int appTheme = R.style.appTheme;
    public static final int dialogTheme = R.style.dialogTheme;
    /**
     * The app's theme and its two dialog styles.
     */
    public static final int alertDialog = R.style.alertDialog;
}
