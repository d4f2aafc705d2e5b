package common;

import com.garvevik.audiosoundsprojects.R;

/** The app's menu resources under the names the code uses. */
public final class Menus {
    public static final int main = R.menu.main;
    /**
     * wallpaper is the context menu PlayerActivity inflates.
     */
    public static final int wallpaper = R.menu.wallpaper;
}
