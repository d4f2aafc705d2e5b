/*
 * Plays numbered raw sound resources one at a time through a single MediaPlayer and publishes them
 * as a media session with a foreground media notification. App screens bind through LocalBinder
 * and call playTrack, pausePlayback, stopPlayback, adjustVolume and setRepeat directly; media
 * buttons and controllers reach the same methods through SessionCallback. playTrack wraps the
 * index, reuses or creates the player, and in repeat mode starts a Timer that seeks back before
 * each clip ends. With repeat off, onCompletion releases the player and plays the next index.
 * Track changes go out as an ordered broadcast carrying the index, and onCreate reads the repeat
 * flag and starting index from the default shared preferences.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SoundPlayerService extends MediaBrowserServiceCompat implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Returned by onBind to the app's own clients so they can call this service's methods
     * directly.
     */
    private final IBinder binder = new LocalBinder();

    private MediaSessionCompat mediaSession;

    /**
     * How many milliseconds before a clip's end the repeat task first seeks back.
     */
    private final long loopInterval = 100L;

    private SharedPreferences prefs;
    private MediaPlayer mediaPlayer;

    /**
     * A new Timer replaces this one for each repeating playTrack, because a cancelled Timer
     * accepts no further tasks.
     */
    private Timer timer = new Timer();
    /**
     * Zero-based index into the soundTitles array. For index i, the raw sound and the large-icon
     * drawable are named "s" and "d" followed by i + 1.
     */
    private int trackIndex = 0;
    private boolean repeat = true;
    public final int maxVolume = 100;
    public final int minVolume = 0;
    /**
     * Volume on a 0 to 100 scale; adjustVolume maps it to the player's gain.
     */
    public int volume = maxVolume;

    private NotificationCompat.Action playAction;
    private NotificationCompat.Action pauseAction;
    private NotificationCompat.Action stopAction;
    private NotificationCompat.Action nextAction;
    private NotificationCompat.Action previousAction;

    public SoundPlayerService() {}

    // Media Notification Builders
    private Notification buildNotification() {
        // Built afresh on each call, so the metadata, title, icon and play/pause button reflect
        // the current track and player state. For example, trackIndex 2 uses the third title and
        // drawable "d3".
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, this.getResources().getStringArray(common.Arrays.soundTitles)[trackIndex])
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, this.getString(common.Strings.appName))
                .build());

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        // opens MainActivity when the notification is tapped
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // The compact view shows actions 0, 1 and 2 in addAction order (previous, play or pause,
        // next), so stop appears only in the expanded view.
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(getSessionToken())
                //Indices of Notification Actions that appear in Compat View
                .setShowActionsInCompactView(0, 1, 2)
                .setShowCancelButton(true)
                .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));

        // The channel id must match the one created in createNotificationChannel.
        return new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_1")
                //MediaStyle settings
                .setStyle(mediaStyle)
                .setContentTitle(this.getResources().getStringArray(common.Arrays.soundTitles)[trackIndex])
                .setSmallIcon(common.Drawables.notificationIcon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        getResources().getIdentifier("d" + (trackIndex + 1), "drawable", getPackageName())))
                .setContentIntent(pendingIntent)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(previousAction)
                .addAction(isPlaying() ? pauseAction : playAction)
                .addAction(nextAction)
                .addAction(stopAction)
                .build();
    }

    /**
     * Wraps the index the same way playTrack does (with 10 titles, 10 becomes 0 and −1 becomes 9)
     * and sends it without changing trackIndex.
     */
    private void broadcastTrackUpdate(int index) {
        Log.d("SNDAPP_MEDIA", "sendTaskUpdateInformation");
        if (index >= getResources().getStringArray(common.Arrays.soundTitles).length) { index = 0; }
        if (index < 0) { index = getResources().getStringArray(common.Arrays.soundTitles).length - 1; }

        Intent intent = new Intent("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        intent.putExtra(MainBaseActivity.wallpaperPositionKey, index);

        // An ordered broadcast reaches receivers one at a time in priority order; the null
        // permission means receivers need no permission.
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Always reports position 0 and speed 1.0, with the same action set that onCreate installs.
     */
    private void setPlaybackState(int state) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setState(state, 0L, 1.0f);
        stateBuilder.setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Index 0 loads raw "s1". MediaPlayer.create returns null when it cannot create a player,
     * which is why the setup below and later callers check for null.
     */
    private void prepareMediaPlayer(int index) {
        int soundFileId = getResources().getIdentifier("s" + (index + 1), "raw", getPackageName());

        // An active session receives media buttons and transport controls.
        mediaSession.setActive(true);

        // An existing player is reused as is, so the sound for that index is loaded only when no
        // player exists; skipping tracks therefore relies on stopPlayback or onCompletion nulling
        // the player first.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), soundFileId);
        }

        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeat);
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    /**
     * Out-of-range indices wrap, so callers can pass trackIndex ± 1 freely. If no player can be
     * created, trackIndex still changes and the loop timer is still cancelled, but nothing starts
     * and the session state stays as it was.
     */
    public void playTrack(int index) {
        if (index >= getResources().getStringArray(common.Arrays.soundTitles).length) { index = 0; }
        if (index < 0) { index = getResources().getStringArray(common.Arrays.soundTitles).length - 1; }

        trackIndex = index;

        prepareMediaPlayer(index);
        // The timer is cancelled before starting so a loop task from the previous track cannot
        // seek the new one.
        timer.cancel();
        timer.purge();

        if (mediaPlayer != null) {
            mediaPlayer.start();

            // jump back to 250 ms shortly before the end of each loop
            if (repeat) {
                TimerTask loopTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The field is read once into a local so the null check and the seek use
                        // the same player. This task runs on the Timer's thread.
                        MediaPlayer player = mediaPlayer;
                        if (player != null) {
                            player.seekTo(250); Log.d("SNDAPP_MEDIA Sound", "loopTask seekTo(250)");
                        }
                    }
                };

                // The first run comes at the track length minus 100 ms, so each seek lands just
                // before the player would hit the end and fire onCompletion; after a seek the
                // clip plays on from 250 ms, so the next runs come 250 ms sooner. For a 10 000 ms
                // clip the task first runs at 9 900 ms and every 9 650 ms after. A clip of 350 ms
                // or less gives a delay or period of zero or less, which Timer.schedule rejects.
                long delay = (mediaPlayer.getDuration() - loopInterval);

                timer = new Timer();

                timer.schedule(loopTask, delay, delay - 250);
            }

            // The three-argument startForeground with the media-playback type is used only above
            // API 33; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                startForeground(1, buildNotification(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(1, buildNotification());
            }

            setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    public boolean isPlaying() {
        // There is no player after stopPlayback, after an error, or before the first playTrack.
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    /**
     * Clamps the volume to 0..100, then applies gain = 1 − ln(100 − volume) / ln(100) to both
     * channels. At 100, ln 0 is −∞, so the gain is capped at 1. At 95 the gain is about 0.65, at
     * 50 about 0.15, and at 0 exactly 0.
     */
    public void adjustVolume(int delta) {
        volume += delta;

        if (volume < minVolume) {
            volume = minVolume;
        } else if (volume > maxVolume) {
            volume = maxVolume;
        }

        float log1=(float)Math.log(maxVolume-volume)/(float)Math.log(maxVolume);
        float gain = 0f;
        if (1-log1 < 0) {
            // do nothing
        } else if (1-log1 > 1) {
            gain = 1f;
        } else {
            gain = 1-log1;
        }

        if (mediaPlayer != null) {
            mediaPlayer.setVolume(gain, gain);
        } else {
            // Without a player the volume reads as 0, so the fade in MainBaseActivity ends on its
            // first step.
            volume = 0;
        }
    }

    public boolean isRepeat() {
        return repeat;
    }

    /**
     * Returns the running service instance itself, which only works for clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public SoundPlayerService getService() {
            return SoundPlayerService.this;
        }
    }

    /**
     * Each command ends by broadcasting the current, already wrapped index, so screens follow
     * changes made from the notification or other controllers.
     */
    public class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() { Log.d("SNDAPP_MEDIA", "MediaSessionCallback onPlay");
            // After a pause the player still exists, so prepareMediaPlayer reuses it and start
            // resumes from the paused position.
            playTrack(getTrackIndex());
            broadcastTrackUpdate(trackIndex);
        }

        @Override
        public void onPause() { Log.d("SNDAPP_MEDIA", "MediaSessionCallback onPause");
            pausePlayback();
            broadcastTrackUpdate(trackIndex);
        }

        @Override
        public void onStop() { Log.d("SNDAPP_MEDIA", "MediaSessionCallback onStop");
            stopPlayback();
            broadcastTrackUpdate(trackIndex);
        }

        @Override
        public void onSkipToNext() { Log.d("SNDAPP_MEDIA", "MediaSessionCallback onSkipToNext");
            // From the last index, trackIndex + 1 wraps to 0 inside playTrack.
            stopPlayback();
            playTrack(trackIndex + 1);
            broadcastTrackUpdate(trackIndex);
        }

        @Override
        public void onSkipToPrevious() { Log.d("SNDAPP_MEDIA", "MediaSessionCallback onSkipToPrevious");
            stopPlayback();
            playTrack(trackIndex - 1);
            broadcastTrackUpdate(trackIndex);
        }
    }

    public int getTrackIndex () {
        return trackIndex;
    }

    /**
     * Takes effect at the next playTrack, where setLooping and the loop task are set up.
     */
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * The notification is posted again even without a player, so its button switches to Play once
     * isPlaying is false.
     */
    public void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }

        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, buildNotification());
    }

    public void pauseService() {
        pausePlayback();
        // stopForeground(true) also removes the notification that pausePlayback has just posted.
        stopForeground(true);
    }

    /**
     * Releasing and nulling the player makes the next playTrack create a new one; the loop task's
     * null check covers the time until playTrack cancels the timer.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        }

        stopForeground(true);
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, and onLoadChildren answers with an empty list, so there
        // is nothing to browse.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Media browsers (controllers) get the browser service's binder; the app's screens bind
        // with a plain intent and get the local binder.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Fires only when looping is off, that is, when repeat was false at the last playTrack.
        // With 3 titles at index 2, it broadcasts 0 and plays track 0. The field is accessed
        // through this because the parameter shadows it.
        Log.d("SNDAPP_MEDIA Sound", "onCompletion play NEXT");

        broadcastTrackUpdate(trackIndex + 1);

        this.mediaPlayer.release();
        this.mediaPlayer = null;
        playTrack(trackIndex + 1);
    }

    // Method starts when the MusicService is called the first time ONLY.
    @Override
    public void onCreate() {
        super.onCreate();

        // Making the instance of the MediaSession.
        // This handles callback methods from the track player.
        Log.d("SNDAPP_MEDIA", "onCreate");

        // The channel must exist before onStartCommand posts a notification to it.
        createNotificationChannel();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Repeat defaults to on and the start index to 0. The stored index is used as read and
        // wraps only when playTrack runs.
        repeat = prefs.getBoolean(MainBaseActivity.playerIsRepeatKey, true);
        trackIndex = prefs.getInt(MainBaseActivity.soundPositionKey, 0);


        // Making a new mediaSession every time creates a new session id.
        mediaSession = new MediaSessionCompat(this, "MusicService");

        mediaSession.setCallback(new SessionCallback());

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        // Publishing the token lets media browser clients connect to this session.
        setSessionToken(mediaSession.getSessionToken());

        // Building the actions for the notification
        playAction = new NotificationCompat.Action(common.Drawables.playIcon,
                "Play", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new NotificationCompat.Action(common.Drawables.pauseIcon,
                "Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE));
        stopAction = new NotificationCompat.Action(common.Drawables.stopIcon,
                "Stop", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        nextAction = new NotificationCompat.Action(common.Drawables.nextIcon,
                "Next", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        previousAction = new NotificationCompat.Action(common.Drawables.previousIcon,
                "Previous", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        // Initial playback state
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0L, 1.0f);
        stateBuilder.setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        mediaSession.setPlaybackState(stateBuilder.build());

        Log.d("SNDAPP_MEDIA", "onCreate: MusicService creating MediaSession, and MediaNotificationManager");
    }

    @Override
    public void onDestroy() {
        // Only the repeat flag is saved here; the player is released and the session closed.
        prefs.edit().putBoolean(MainBaseActivity.playerIsRepeatKey, repeat).apply();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Ends the loop timer's thread with the service.
        timer.cancel();

        mediaSession.release();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d("SNDAPP_MEDIA", "MediaPlayer onError what=" + what + " extra=" + extra);
        // Returning true marks the error handled, so onCompletion is not called afterwards; the
        // player is released and nulled so the next playTrack creates and prepares a new one.
        mediaPlayer.reset();
        mediaPlayer.release();
        this.mediaPlayer = null;
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SNDAPP_MEDIA", "onStartCommand");
        // Goes foreground immediately with the current track's notification. Any media button in
        // the intent is then passed to the session, which calls SessionCallback. START_STICKY asks
        // the system to recreate the service if it is killed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            startForeground(1, buildNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(1, buildNotification());
        }
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return START_STICKY;
    }

    public void createNotificationChannel() {
        // Uses the fixed id "CHANNEL_1" that buildNotification posts to, and low importance keeps
        // the notification silent. NotificationChannel requires API 26 or later.
        CharSequence name = getResources().getString(common.Strings.appName) + " Notification Chanel";
        String id = "CHANNEL_1";
        String description = "Chanel for Playback notifications";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
}
