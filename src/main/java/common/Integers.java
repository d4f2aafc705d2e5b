package common;

import com.garvevik.audiosoundsprojects.R;

/** The app's integer resources under the names the code uses. */
public final class Integers {
    /**
     * Counts and day spans come from resources, so a build tunes them without code.
     */
    public static final int interstitialFrequency = R.integer.interstitialFrequency;
    public static final int similarAppsMaxAgeDays = R.integer.similarAppsMaxAgeDays;
    public static final int removeAdsSuggestionDays = R.integer.removeAdsSuggestionDays;
}
