/*
 * Gives the player's icon and background drawables short names, so shared code reaches them
 * without the generated R class. The repeat pair holds the on and off icons of one toggle.
 */
package common;

import com.garvevik.audiosoundsprojects.R;

/** The app's drawable resources under the names the code uses. */
public final class Drawables {
    public static final int nextIcon = R.drawable.next_icon;
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int pauseIcon = R.drawable.pause_icon;
    public static final int playIcon = R.drawable.play_icon;
    public static final int previousIcon = R.drawable.previous_icon;
    public static final int repeatOffIcon = R.drawable.repeat_off_icon;
    public static final int repeatOnIcon = R.drawable.repeat_on_icon;
    public static final int stopIcon = R.drawable.stop_icon;
    public static final int radioBackground = R.drawable.radio_background;
}
