package com.garvevik.audiosoundsprojects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Starts MainActivity as the app starts it; this does only the system's part. */
final class Launch {
    /**
     * The service of the latest launch; tests reach it through here.
     */
    static SoundPlayerService service;

    static ActivityController<MainActivity> mainActivity() {
        return activity(MainActivity.class);
    }

    static <T extends MainActivity> ActivityController<T> activity(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // Every sound reports 10000 ms long and ready at once (duration, then preparation delay).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // A mounted state lets the screen use its external files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = Robolectric.setupService(SoundPlayerService.class);
        // Binding returns this service's binder, so the screen and the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SoundPlayerService.class), service.onBind(new Intent(app, SoundPlayerService.class)));
        // setup runs create, start, resume and makes the screen visible.
        return Robolectric.buildActivity(screen).setup();
    }

    /** The resource a view's background was made from. */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** A finger's tap at the view's centre: down and up at one point; then the main looper runs. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // 80 ms between down and up stays far short of a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a drawer's slide frame by frame, as drawing would. */
    static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms make about a second, enough for the slide to finish.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
