package common;

import com.garvevik.audiosoundsprojects.R;

/** The app's array resources under the names the code uses. */
public final class Arrays {
    /**
     * Both names point at the same array of titles.
     */
    public static final int sounds = R.array.soundTitles;
    public static final int soundTitles = R.array.soundTitles;
}
