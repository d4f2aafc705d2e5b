/*
 * Robolectric tests of the player screen joined to SoundPlayerService as the app binds them: title
 * and wallpaper, playback and its notification, sound changes by buttons, swipes, the chooser and
 * media controls, repeat, volume, the sleep timer, audio focus and saved state. Each test gets a
 * fresh screen and service from Launch with a 10-second fake clip and moves time by idling the
 * main looper; the loop and fade checks also wait on the real clock.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.media.MediaBrowserServiceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The player screen and the sound service, joined as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so these fields launch a new screen and service
     * every time; the service is the one Launch bound to the screen.
     */
    private final ActivityController<MainActivity> controller = Launch.mainActivity();
    private final MainActivity activity = controller.get();
    private final SoundPlayerService service = Launch.service;

    /**
     * Moves the main looper's clock ahead, running every task that falls due in that time.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int shown(int id) {
        return Launch.background(activity.findViewById(id));
    }

    /**
     * A screen shows its sound through both the title and the wallpaper's background resource.
     */
    private void assertScreen(String title, int wallpaper) {
        assertEquals(title, activity.getTitle().toString());
        assertEquals(wallpaper, shown(R.id.wallpaperLayout));
    }

    /**
     * Reads the service's private mediaPlayer field by name, so renaming that field breaks these
     * tests.
     */
    private MediaPlayer player() {
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    /** A finger drawn across the wallpaper, taking the given time; it comes to rest before it lifts. */
    private void swipe(float fromX, float toX, long millis) {
        View wallpaper = activity.findViewById(R.id.wallpaperLayout);
        long t = SystemClock.uptimeMillis();
        // Down at fromX, a move halfway at half the time, up at toX: 250 pixels in 20 ms makes a
        // fast swipe, the same distance in 2000 ms a slow drag.
        wallpaper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        wallpaper.dispatchTouchEvent(MotionEvent.obtain(t, t + millis / 2, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        wallpaper.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, toX, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheFirstSoundAndItsWallpaper() {
        assertScreen("Rain", R.drawable.d1);
    }

    @Test
    public void playShowsTheNotificationAndASecondPressPauses() {
        View play = activity.findViewById(R.id.playPauseButton);
        play.performClick();
        assertTrue(service.isPlaying());
        assertTrue(player().isLooping());
        assertEquals(R.drawable.pause_icon, shown(R.id.playPauseButton));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Rain", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Four notification actions, the second labelled Pause while a sound plays.
        assertEquals(4, notification.actions.length);
        assertEquals("Pause", notification.actions[1].title.toString());

        play.performClick();
        assertFalse(service.isPlaying());
        // Pausing takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(R.drawable.play_icon, shown(R.id.playPauseButton));
    }

    @Test
    public void afterAPlaybackErrorPlayStartsAgain() {
        View play = activity.findViewById(R.id.playPauseButton);
        play.performClick();
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
        // An unknown error leaves the player in its error state; pressing play afterwards must
        // still start playback.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        play.performClick();
        assertTrue(service.isPlaying());
    }

    @Test
    public void theLoopSeeksBackShortlyBeforeEachEnd() throws InterruptedException {
        // A 700 ms clip set before play, so the loop's seek points come quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(700, 0));
        activity.findViewById(R.id.playPauseButton).performClick();
        List<Long> seeks = new ArrayList<>();
        player().setOnSeekCompleteListener(seeked -> seeks.add(System.nanoTime() / 1000000));
        // Polls the looper on the real clock, up to 3 s in 5 ms steps, until three seeks have
        // completed; times are wall-clock milliseconds and the check allows 100 ms of delay.
        for (long end = System.nanoTime() + 3_000_000_000L; seeks.size() < 3 && System.nanoTime() < end; Thread.sleep(5))
            idle(0);
        // a 700 ms clip: the first seek to 250 ms comes at 600 ms, the next ones 350 ms apart
        assertEquals(350, seeks.get(2) - seeks.get(1), 100);
    }

    @Test
    public void aMediaBrowserGetsTheBrowserBinder() {
        IBinder browser = service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE));
        // A bind with the media browser action gets another binder than the screen's LocalBinder.
        assertTrue(browser != null && !(browser instanceof SoundPlayerService.LocalBinder));
    }

    @Test
    public void nextAndPreviousWrapAndMoveAPlayingSound() {
        // Previous from the first of the five sounds wraps to the last, Wind; next wraps back to
        // Rain.
        activity.previousSound(null);
        assertScreen("Wind", R.drawable.d5);
        activity.nextSound(null);
        assertScreen("Rain", R.drawable.d1);

        activity.findViewById(R.id.playPauseButton).performClick();
        // Changing sound while playing keeps playing and moves the service to index 1.
        activity.nextSound(null);
        assertScreen("Ocean Waves", R.drawable.d2);
        assertTrue(service.isPlaying());
        assertEquals(1, service.getTrackIndex());
    }

    @Test
    public void swipesOnTheWallpaperChangeTheSoundAndOpenNoMenu() {
        // A fast swipe to the left goes to the next sound and one to the right back; the slow drag
        // changes nothing and opens no dialog.
        swipe(300, 50, 20);
        assertScreen("Ocean Waves", R.drawable.d2);
        swipe(50, 300, 20);
        assertScreen("Rain", R.drawable.d1);
        swipe(300, 50, 2000);
        assertScreen("Rain", R.drawable.d1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theInterstitialIsAskedForOnTheFirstAndEveryThirdChange() {
        idle(500);
        boolean[] shown = new boolean[6];
        for (int change = 0; change < 6; change++) {
            Object before = activity.interstitialAd;
            activity.nextSound(null);
            // A change counts as an interstitial request when the interstitialAd reference is
            // replaced; over six changes that happens at the first, third and sixth.
            shown[change] = activity.interstitialAd != before;
        }
        assertEquals("[true, false, true, false, false, true]", java.util.Arrays.toString(shown));
    }

    @Test
    public void theChooserChecksTheCurrentSoundAndSwitchesToThePickedOne() {
        activity.nextSound(null);
        activity.openButton(null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // After one next, the chooser's checked row is index 1, the current sound.
        assertEquals(1, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(3);
        assertScreen("Campfire", R.drawable.d4);
    }

    @Test
    public void repeatIsSavedByTheServiceAndReadOnTheNextStart() {
        activity.findViewById(R.id.shuffleToggleButton).performClick();
        assertFalse(service.isRepeat());
        assertEquals(R.drawable.repeat_off_icon, shown(R.id.shuffleToggleButton));
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        // Destroying the service as well as the screen shows that the next start reads repeat from
        // what the service saved, not from a live object.
        controller.pause().stop().destroy();
        service.onDestroy();

        MainActivity next = Launch.mainActivity().get();
        assertFalse(Launch.service.isRepeat());
        assertEquals(R.drawable.repeat_off_icon, Launch.background(next.findViewById(R.id.shuffleToggleButton)));
    }

    @Test
    public void theSeekBarSetsTheMusicVolume() {
        ((SeekBar) activity.findViewById(R.id.volumeSeekBar)).setProgress(5);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private TimePickerDialog openTimer() {
        // Granting the permission first matters: without it the timer item only asks for it and
        // opens no picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.timerItem));
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    private void setTimer(TimePickerDialog dialog, int hours, int minutes) {
        dialog.updateTime(hours, minutes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void theSleepTimerCountsDownThenFadesOutAndCloses() throws InterruptedException {
        activity.findViewById(R.id.playPauseButton).performClick();
        setTimer(openTimer(), 1, 2);
        // A 1 h 2 min timer already shows one second below 01:02:00 once the looper has run.
        assertEquals("Timer:  01:01:59", activity.getTitle().toString());
        // A one-minute timer replaces the first; after 61 s of looper time the test waits up to 10
        // s of real time for the screen to finish with volume 0 and playback stopped.
        setTimer(openTimer(), 0, 1);
        idle(61 * 1000);
        for (int wait = 0; wait < 100 && !activity.isFinishing(); wait++)
            Thread.sleep(100);
        assertTrue(activity.isFinishing());
        assertEquals(0, service.volume);
        assertFalse(service.isPlaying());
    }

    @Test
    public void cancelRestoresTheTitleAndZeroStopsARunningTimer() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.timerItem));
        // Without the permission the timer item only requests POST_NOTIFICATIONS and opens no
        // picker.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
        TimePickerDialog dialog = openTimer();
        setTimer(dialog, 0, 5);
        // Cancel on the picker after its 5-minute timer started puts the sound's title back.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("Rain", activity.getTitle().toString());

        setTimer(openTimer(), 0, 5);
        // A zero time while a timer runs stops it: five seconds later the title still reads
        // 00:00:00.
        setTimer(openTimer(), 0, 0);
        idle(5000);
        assertEquals("00:00:00", activity.getTitle().toString());
    }

    private void transport(java.util.function.Consumer<SoundPlayerService.SessionCallback> command) {
        // Each command goes to a new SessionCallback of this service, then 100 ms of looper time
        // let the screen follow.
        command.accept(service.new SessionCallback());
        idle(100);
    }

    @Test
    public void mediaControlsActOnTheServiceAndTheScreenFollows() {
        // Skip to previous from the first sound wraps to Wind and starts playback, and the screen
        // shows the pause icon.
        transport(controls -> controls.onSkipToPrevious());
        assertScreen("Wind", R.drawable.d5);
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.pause_icon, shown(R.id.playPauseButton));
        service.onCompletion(player()); // the last sound ends: the next one wraps to the first
        idle(100);
        assertScreen("Rain", R.drawable.d1);
        transport(controls -> controls.onSkipToNext());
        assertScreen("Ocean Waves", R.drawable.d2);
        transport(controls -> controls.onPause());
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.play_icon, shown(R.id.playPauseButton));
        transport(controls -> controls.onPlay());
        assertTrue(service.isPlaying());
        transport(controls -> controls.onStop());
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.play_icon, shown(R.id.playPauseButton));
    }

    @Test
    public void aBroadcastWithAnIndexOutOfRangeChangesNothing() {
        // Five sounds use indices 0 to 4, so position 5 is out of range and the screen stays on
        // Rain.
        activity.sendBroadcast(new Intent("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT")
                .putExtra(MainBaseActivity.wallpaperPositionKey, 5));
        idle(100);
        assertScreen("Rain", R.drawable.d1);
    }

    @Test
    public void focusLossPausesAndGainResumesOnlyWhatTheLossPaused() {
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(activity.getSystemService(AudioManager.class))
                .getLastAudioFocusRequest().listener;
        View play = activity.findViewById(R.id.playPauseButton);
        play.performClick();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        // After the user pauses, a gain does not resume, because the pause did not come from a
        // focus loss.
        play.performClick();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.isPlaying());
    }

    @Test
    public void noisyOutputPauses() {
        activity.findViewById(R.id.playPauseButton).performClick();
        // The system's becoming-noisy broadcast pauses, and the screen shows the play icon.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(100);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.play_icon, shown(R.id.playPauseButton));
    }

    @Test
    public void theCurrentSoundSurvivesARestart() {
        activity.nextSound(null);
        // The sound chosen before destroy, index 1, becomes both the new screen's title and the
        // service's track.
        controller.pause().stop().destroy();
        MainActivity next = Launch.mainActivity().get();
        assertEquals("Ocean Waves", next.getTitle().toString());
        assertEquals(1, Launch.service.getTrackIndex());
    }

    @Test
    public void playTrackWrapsAndVolumeClamps() {
        // playTrack wraps both ways over five sounds: 5 becomes 0 and -1 becomes 4.
        service.playTrack(5);
        assertEquals(0, service.getTrackIndex());
        service.stopPlayback();
        service.playTrack(-1);
        assertEquals(4, service.getTrackIndex());

        // adjustVolume clamps volume to 0 to 100: after +50 it reads 100, after -150 it reads 0.
        service.adjustVolume(50);
        assertEquals(100, service.volume);
        service.adjustVolume(-150);
        assertEquals(0, service.volume);
    }
}
