package common;

import com.garvevik.audiosoundsprojects.R;

/** The app's bool resources under the names the code uses. */
public final class Bools {
    /**
     * Read from resources, so a build turns these on or off without code.
     */
    public static final int adsInitEnabled = R.bool.adsInitEnabled;
    public static final int exitInterstitialEnabled = R.bool.exitInterstitialEnabled;
}
