package common;

import com.garvevik.audiosoundsprojects.R;

/** The app's layout resources under the names the code uses. */
public final class Layouts {
    public static final int mainLayout = R.layout.main_layout;
    public static final int paywallDialog = R.layout.paywall_dialog;
}
