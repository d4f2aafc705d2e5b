/*
 * Launches MainActivity under Robolectric with native graphics, idles the main looper for a
 * second, and prints a text summary of the main screen: the title, the play and repeat button
 * states, the visible options and drawer items, and the list the wallpaper tap opens. It also
 * draws the decor view into an ARGB bitmap and writes it to target/main-screen.png, which needs
 * the target directory to exist beforehand.
 */
package com.garvevik.audiosoundsprojects;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/** The start command: runs the app in Robolectric, prints the main screen and saves it as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Launch.mainActivity().get();
        // The second of idling lets delayed startup work finish before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== " + activity.getString(R.string.appName) + ": the main screen");
        System.out.println("Title:      " + activity.getTitle());
        System.out.println("Play/pause: " + word(Launch.background(activity.findViewById(R.id.playPauseButton))));
        System.out.println("Repeat:     " + word(Launch.background(activity.findViewById(R.id.shuffleToggleButton))));
        System.out.println("Options menu: " + visible(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()));
        System.out.println("Drawer:       " + visible(((NavigationView) activity.findViewById(R.id.navView)).getMenu()));
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
        Launch.tap(activity.findViewById(R.id.wallpaperLayout));
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        StringBuilder items = new StringBuilder();
        // Joins the list entries with commas, using each adapter item's string form.
        for (int i = 0; i < menu.getCount(); i++) items.append(i > 0 ? ", " : "").append(menu.getItemAtPosition(i));
        System.out.println("Wallpaper tap opens: " + items);
    }

    /**
     * Maps a background drawable id to a word: the play icon means paused, the pause icon means
     * playing, repeat_on means on, and any other id reads as off.
     */
    private static String word(int drawable) {
        if (drawable == R.drawable.play_icon) return "Play (paused)";
        if (drawable == R.drawable.pause_icon) return "Pause (playing)";
        return drawable == R.drawable.repeat_on_icon ? "on" : "off";
    }

    /**
     * Lists the titles of visible items in order, comma separated, recursing into submenus whose
     * visible items follow the parent title in brackets; a hidden parent is skipped along with its
     * submenu.
     */
    private static String visible(Menu menu) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            items.append(items.length() > 0 ? ", " : "").append(item.getTitle());
            if (item.hasSubMenu()) items.append(" [").append(visible(item.getSubMenu())).append("]");
        }
        return items.toString();
    }
}
