/*
 * Drives the main sound-player screen. It keeps soundIndex as the selected entry of the sounds
 * string array and shows that entry as the title and as a wallpaper drawable named "d" plus the
 * one-based index. Next, previous, swipes and the picker dialog all change soundIndex and then
 * call playSelectedSound, which restarts the bound sound service only if it was already playing.
 * Playback icons, repeat mode and audio focus are kept in step with the service, and soundIndex is
 * saved to preferences in onDestroy and restored in onCreate. At startup it also fills the
 * navigation drawer from a cached similar-apps list, and downloads that list again when it is
 * missing or too old.
 */
package com.garvevik.audiosoundsprojects;

import common.Flags;
import common.Integers;
import common.TimeDialog;
import common.Utils;

import json.JsonParser;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Registers itself as the audio focus listener in onCreate and gives focus up in onDestroy.
 */
public class MainActivity extends PlayerActivity implements AudioManager.OnAudioFocusChangeListener {

    private ConstraintLayout wallpaperLayout;

    private ImageButton playPauseButton;

    private ImageButton repeatToggleButton;

    private AudioManager audioManager;

    /**
     * Created in onCreate and kept in a field so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver noisyReceiver;

    /**
     * Counts sound changes made through playSelectedSound in this activity instance, and sets how
     * often an interstitial is shown.
     */
    private int interstitialCounter = 0;

    private String currentSoundTitle = "";

    private static String logTag = "ZDNPLX_MAIN";

    /**
     * Obtained in onCreate before loadSimilarAppsData runs, because downloadSimilarAppsJson
     * enqueues on it.
     */
    private DownloadManager downloadManager = null;

    /**
     * Set only when a focus loss pauses playback, so a later focus gain resumes only that pause
     * and not one made by the user.
     */
    private boolean pausedByFocusLoss = false;

    /**
     * Handles the wallpaper update broadcast registered in onCreate with priority 5. It switches
     * the current sound to the index in the extras and refreshes the wallpaper, title and play
     * icon, but it does not start or stop playback.
     */
    private BroadcastReceiver wallpaperReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String receivedAction = intent.getAction();
            if (receivedAction.equals("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT")) 
            {
                Bundle info = intent.getExtras();
                if (info != null)
                {
                    Log.d("ZDNPLX_MEDIA", "wallpaperReceiver");
                    int receivedIndex = info.getInt(wallpaperPositionKey);
                    // The index comes from the broadcast extras, so it is range-checked before it
                    // is kept or used to index the sound titles or build a drawable name.
                    if (receivedIndex >= 0 && receivedIndex < getResources().getStringArray(common.Arrays.sounds).length)
                    {
                        soundIndex = receivedIndex;
                        wallpaperLayout.setBackgroundResource(getResources().getIdentifier("d" + (soundIndex + 1), "drawable", getPackageName()));
                        setTitle(getResources().getStringArray(common.Arrays.sounds)[soundIndex]);
                        if (serviceBound) 
                        {
                            if (soundService.isPlaying()) 
                            {
                                Log.d("ZDNPLX_MEDIA", "wallpaperReceiver media_pause");
                                playPauseButton.setBackgroundResource(common.Drawables.pauseIcon);
                            } 
                            else 
                            {
                                Log.d("ZDNPLX_MEDIA", "wallpaperReceiver media_play");
                                playPauseButton.setBackgroundResource(common.Drawables.playIcon);
                            }
                        }
                    }
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Progress maps one to one onto the music stream volume, because onCreate sets the
            // bar's max to the stream's maximum; flags 0 changes the volume without showing the
            // system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }
    };

    private View.OnClickListener contextMenuListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Tapping the wallpaper opens its context menu; onCreate registers the layout for one.
            MainActivity.this.openContextMenu(v);
        }
    };

    private DialogInterface.OnClickListener timerCancelListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            // Acts only when a countdown exists: it cancels it and puts the current sound name
            // back as the title.
            if (countDownTimer != null)
            {
                countDownTimer.cancel();
                MainActivity.this.setTitle(getResources().getStringArray(common.Arrays.sounds)[soundIndex]);
            }
        }
    };

    /**
     * Applies soundIndex to the title and wallpaper. If the service was playing, it restarts on
     * the new track; if it was idle, it is just stopped, so the next play tap starts the new
     * soundIndex. Callers must first set soundIndex inside the sounds array.
     */
    private void playSelectedSound()
    {
        Log.d(logTag, "openSound");
        currentSoundTitle = getResources().getStringArray(common.Arrays.sounds)[soundIndex];
        setTitle(currentSoundTitle);
        wallpaperLayout.setBackgroundResource(getResources().getIdentifier("d" + (soundIndex + 1), "drawable", getPackageName()));
        if (serviceBound)
        {
            if (soundService.isPlaying())
            {
                soundService.stopPlayback();
                soundService.playTrack(soundIndex);
            }
            else
                soundService.stopPlayback();
        }
        ++interstitialCounter;
        // An interstitial shows on the first change and then on every change that is a multiple of
        // interstitialFrequency; with a frequency of 3, changes 1, 3, 6 and 9 show one.
        if (interstitialCounter == 1 || ((interstitialCounter % getResources().getInteger(Integers.interstitialFrequency)) == 0))
        {
            Log.d("ZDNPLX_ADS", "displayInterstitial counter = " + interstitialCounter);
            displayInterstitial();
        }
    }

    /**
     * Uses similarapps.json from the app's external downloads folder when it exists and is fresh;
     * otherwise it starts a new download, whose completion downloadCompleteReceiver handles.
     * Nothing happens when that folder is unavailable.
     */
    private void loadSimilarAppsData()
    {
        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (externalFilesDir != null)
        {
            File jsonFile = new File(externalFilesDir.getAbsolutePath(), "similarapps.json");
            Log.d(logTag, "jsonFile = " + jsonFile.getAbsolutePath());
            if (jsonFile.exists() && isJsonFileFresh())
                populateNavigationMenu(jsonFile);
            else
                downloadSimilarAppsJson(getString(common.Strings.similarAppsUrl));
        }
    }

    private void downloadSimilarAppsJson(String jsonUrl)
    {
        Log.d(logTag, "downloadJSONFile");
        Uri jsonUri = Uri.parse(jsonUrl);
        String cardState = Environment.getExternalStorageState();
        // The download is queued only when external storage is mounted; the file arrives later and
        // is picked up by downloadCompleteReceiver.
        if(cardState.equals(Environment.MEDIA_MOUNTED))
        {
            File externalStorage = Environment.getExternalStorageDirectory();
            externalStorage.mkdirs();
            File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (externalFilesDir != null)
            {
                File jsonFile = new File(externalFilesDir.getAbsolutePath(), "similarapps.json");
                // The old file is removed first so the new download can take the exact name that
                // loadSimilarAppsData and the completion receiver look for.
                if(jsonFile.exists())
                    jsonFile.delete();

                DownloadManager.Request jsonRequest = new DownloadManager.Request(jsonUri);
                // Allowed over Wi-Fi or mobile data, but not while roaming.
                jsonRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                jsonRequest.setAllowedOverRoaming(false);
                jsonRequest.setDestinationInExternalFilesDir(this.getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, "similarapps.json");
                downloadManager.enqueue(jsonRequest);
            }
        }
    }

    /**
     * Compares the whole days since the stored download time with similarAppsMaxAgeDays.
     */
    private boolean isJsonFileFresh()
    {
        long todayTimeMillis = Calendar.getInstance().getTimeInMillis();
        Log.d(logTag, "jsonFileIsNew today= " + todayTimeMillis);
        // With no stored time the default is now, which gives zero days, so the file counts as
        // fresh.
        long lastDownloadTimemillis = preferences.getLong(jsonFileDownloadedKey, todayTimeMillis);
        // Integer division truncates: 36 hours gives 1 day, and with a max age of 7, a file aged 7
        // days 23 hours still passes.
        long daysDelta = (todayTimeMillis - lastDownloadTimemillis) / 1000 / 60 / 60 / 24;
        Log.d(logTag, "jsonFileIsNew days= " + daysDelta);
        return daysDelta <= getResources().getInteger(Integers.similarAppsMaxAgeDays);
    }

    /**
     * Runs on every download-complete broadcast without checking which download finished. It
     * stamps the current time as the download time, then fills the drawer from the file if it is
     * there.
     */
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(logTag, "Download Manager onComplete, time = " + Calendar.getInstance().getTimeInMillis());
            File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (externalFilesDir != null)
            {
                preferences.edit().putLong(jsonFileDownloadedKey, Calendar.getInstance().getTimeInMillis()).apply();
                File jsonFile = new File(externalFilesDir.getAbsolutePath(), "similarapps.json");
                if (jsonFile.exists())
                    populateNavigationMenu(jsonFile);
            }
        }
    };

    /**
     * Fills the four similar-app drawer items from the JSON file, and all four share one randomly
     * chosen icon.
     */
    private void populateNavigationMenu(File jsonFile)
    {
        Log.d(logTag, "setupNavigationView");
        NavigationView navigationView = findViewById(common.Ids.navigationView);
        Menu menu = navigationView.getMenu();
        // From the third launch onward, the more-apps item gets a different title.
        if (launchNumber > 2)
            menu.findItem(common.Ids.moreAppsItem).setTitle(getString(common.Strings.moreAppsTitle));

        int maxRandom = 4;
        // nextInt(4) yields 0 to 3, so rand is 1 to 4 and picks one of ic_similar1 to ic_similar4.
        int rand = new Random().nextInt(maxRandom) + 1; //excludes numbers with index = maxRandom => need to add 1
        int arrowResId = getResources().getIdentifier("ic_similar" + rand, "drawable", getPackageName());

        JsonParser jsonParser = new JsonParser();
        String jsonStr = jsonParser.readFile(jsonFile);
        ArrayList<String> jsonList = jsonParser.parseList(jsonStr);
        navigationItems = jsonParser.selectItems(jsonList, 4);
        // Each menu title is the value stored under the key at the same position in this key list,
        // so the map's key order sets the menu order.
        List<String> urlList = new ArrayList<>(navigationItems.keySet());
        // With fewer than four selected items, the menu items keep their previous titles and
        // icons.
        if (navigationItems.size() >= 4)
        {
            menu.findItem(common.Ids.similarAppItem1).setTitle(navigationItems.get(urlList.get(0)));
            menu.findItem(common.Ids.similarAppItem1).setIcon(arrowResId);
            menu.findItem(common.Ids.similarAppItem2).setTitle(navigationItems.get(urlList.get(1)));
            menu.findItem(common.Ids.similarAppItem2).setIcon(arrowResId);
            menu.findItem(common.Ids.similarAppItem3).setTitle(navigationItems.get(urlList.get(2)));
            menu.findItem(common.Ids.similarAppItem3).setIcon(arrowResId);
            menu.findItem(common.Ids.similarAppItem4).setTitle(navigationItems.get(urlList.get(3)));
            menu.findItem(common.Ids.similarAppItem4).setIcon(arrowResId);
        }
    }

    @Override
    protected void updateMenuItemVisibility()
    {
        super.updateMenuItemVisibility();
        NavigationView navigationView = findViewById(common.Ids.navigationView);
        Menu menu = navigationView.getMenu();
        // The premium-only item is shown only when Utils.check on the purchase flag key returns
        // false. The check below runs last and hides it whenever expectedFlag differs from
        // Flags.expectedValue, so that check wins.
        menu.findItem(common.Ids.premiumOnlyItem).setVisible(!Utils.check(getString(common.Strings.purchaseFlagKey)));
        if (!getString(common.Strings.expectedFlag).equals(Flags.expectedValue))
            menu.findItem(common.Ids.premiumOnlyItem).setVisible(false);
    }

    /**
     * Advances to the next sound and wraps from the last entry to 0; with 5 sounds, index 4
     * becomes 0.
     */
    public void nextSound(View view)
    {
        soundIndex++;
        if (soundIndex >= getResources().getStringArray(common.Arrays.sounds).length)
            soundIndex = 0;
        playSelectedSound();
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Focus loss codes are negative and gain codes positive, so any loss may pause and any
        // gain may resume.
        if (focusChange <= 0)
        {
            if (soundService != null && soundService.isPlaying() && !pausedByFocusLoss)
            {
                Log.d(logTag, "onAudioFocusChange LOSS -> PAUSE");
                pausedByFocusLoss = true;
                // Simulates a tap on the play/pause button so the same handling as a user tap
                // runs. The flag is set first so only this pause is undone when focus returns.
                playPauseButton.performClick();
            }
        }
        else
        {
            if (soundService != null && !soundService.isPlaying() && pausedByFocusLoss)
            {
                Log.d(logTag, "onAudioFocusChange GAIN -> PLAY");
                pausedByFocusLoss = false;
                playPauseButton.performClick();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupLayout();
        // The saved index defaults to 0, which selects drawable d1 because the name is built from
        // the index plus one.
        soundIndex = preferences.getInt(soundPositionKey, 0);
        playPauseButton = findViewById(common.Ids.playPauseButton);
        repeatToggleButton = findViewById(common.Ids.shuffleToggleButton);
        wallpaperLayout = findViewById(common.Ids.wallpaperLayout);
        wallpaperLayout.setBackgroundResource(getResources().getIdentifier("d" + (soundIndex + 1), "drawable", getPackageName()));
        setTitle(getResources().getStringArray(common.Arrays.sounds)[soundIndex]);
        wallpaperLayout.setOnTouchListener(new WallpaperSwipeListener(this));
        wallpaperLayout.setOnClickListener(contextMenuListener);
        registerForContextMenu(wallpaperLayout);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested for the music stream, and its changes arrive in onAudioFocusChange.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        SeekBar volumeSeekBar = findViewById(common.Ids.volumeSeekBar);
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
        final IntentFilter wallpaperIntentFilter = new IntentFilter("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        wallpaperIntentFilter.setPriority(5);
        IntentFilter noisyIntentFilter = new IntentFilter();
        noisyIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Phone state changes also reach AudioBecomingNoisyReceiver, but it acts only on the
        // becoming-noisy action.
        noisyIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        noisyReceiver = new AudioBecomingNoisyReceiver();
        downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        // From API 33 the overload that takes an export flag is used; all three receivers are
        // unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= 33)
        {
            registerReceiver(wallpaperReceiver, wallpaperIntentFilter, Context.RECEIVER_EXPORTED);
            registerReceiver(noisyReceiver, noisyIntentFilter, Context.RECEIVER_EXPORTED);
            registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
            registerReceiver(noisyReceiver, noisyIntentFilter);
            registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        // Only the pause icon is set here; otherwise the layout's own icon stays.
        if (serviceBound && soundService.isPlaying())
        {
            playPauseButton.setBackgroundResource(common.Drawables.pauseIcon);
        }
        // Repeat counts as on when nothing has been saved yet.
        if (preferences.getBoolean(playerIsRepeatKey, true))
            repeatToggleButton.setBackgroundResource(common.Drawables.repeatOnIcon);
        else
            repeatToggleButton.setBackgroundResource(common.Drawables.repeatOffIcon);
        // Runs last, after downloadManager has been obtained.
        loadSimilarAppsData();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Only id 0 builds a dialog, the timer picker seeded with hours and minutes. The dialog
        // itself handles its positive button and timerCancelListener handles the negative one; any
        // other id returns null.
        switch (id)
        {
            // timer dialog
            case 0:
                timePickerDialog = new TimeDialog(this, timeSetListener, hours, minutes, true);
                timePickerDialog.setTitle(common.Strings.timerDialogTitle);
                timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(common.Strings.positiveLabel), timePickerDialog);
                timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(common.Strings.negativeLabel), timerCancelListener);
                timePickerDialog.setCanceledOnTouchOutside(true);
                return timePickerDialog;
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(common.Menus.main, menu);
        // The purchase item is hidden when ads should be hidden, or when expectedFlag differs from
        // Flags.expectedValue.
        if(shouldHideAds())
        {
            MenuItem itemPurchase = menu.findItem(common.Ids.purchaseItem);
            itemPurchase.setVisible(false);
        }
        if (!getString(common.Strings.expectedFlag).equals(Flags.expectedValue))
        {
            menu.findItem(common.Ids.purchaseItem).setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy()
    {
        // Saves soundIndex so onCreate can restore it, then releases the wallpaper, the service,
        // audio focus and the three receivers registered in onCreate.
        super.onDestroy();
        preferences.edit().putInt(soundPositionKey, soundIndex).apply();
        if (wallpaperLayout.getBackground() != null)
        {
            // Clearing the drawable callback stops the background from keeping a reference to the
            // layout.
            wallpaperLayout.getBackground().setCallback(null);
        }
        wallpaperLayout.removeAllViews();
        Log.d("ZDNPLX_MEDIA", "destroy Service isBound=" + serviceBound);

        // Only a bound service is stopped and unbound; serviceBound is cleared so later checks
        // skip it.
        if (serviceBound)
        {
            soundService.stopForeground(true);
            soundService.stopPlayback();
            unbindService(serviceConnection);
            serviceBound = false;
        }
        audioManager.abandonAudioFocus(this);
        unregisterReceiver(wallpaperReceiver);
        unregisterReceiver(noisyReceiver);
        unregisterReceiver(downloadCompleteReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each handled item returns true; unknown ids fall through to the parent.
        int id = item.getItemId();
        if (id == common.Ids.adsMenuItem)
        {
            showAdsDialog();
            return true;
        }
        if (id == common.Ids.alarmItem)
        {
            // Saves the current sound as an alarm or ringtone, with the matching ringtone type and
            // public folder.
            saveSoundAs(soundIndex, RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS);
            return true;
        }
        if (id == common.Ids.ringtoneItem)
        {
            saveSoundAs(soundIndex, RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES);
            return true;
        }
        if (id == common.Ids.timerItem)
        {
            // The timer dialog opens only when checkPermissions returns true, but the item counts
            // as handled either way.
            if (checkPermissions())
                showTimerDialog();
            return true;
        }
        if (id == common.Ids.purchaseItem)
        {
            openPurchaseScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses playback and shows the play icon when audio output is about to become noisy, such as
     * when headphones are disconnected.
     */
    public class AudioBecomingNoisyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            {
                //pause audio on ACTION_AUDIO_BECOMING_NOISY
                if (soundService != null)
                {
                    playPauseButton.setBackgroundResource(common.Drawables.playIcon);
                    soundService.pausePlayback();
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("ZDNPLX", "onResume");
        // Re-syncs with the service on return: the icon follows its playing state and soundIndex
        // takes its track index.
        if (serviceBound)
        {
            if (soundService.isPlaying())
                playPauseButton.setBackgroundResource(common.Drawables.pauseIcon);
            else
                playPauseButton.setBackgroundResource(common.Drawables.playIcon);
            soundIndex = soundService.getTrackIndex();
            // soundIndex keeps the service value even when it is out of range, but the title and
            // wallpaper are updated only for an index inside the sounds array.
            if (soundIndex >= 0 && soundIndex < getResources().getStringArray(common.Arrays.sounds).length)
            {
                currentSoundTitle = getResources().getStringArray(common.Arrays.sounds)[soundIndex];
                setTitle(currentSoundTitle);
                wallpaperLayout.setBackgroundResource(getResources().getIdentifier("d" + (soundIndex + 1), "drawable", getPackageName()));
            }
        }
    }

    public void openButton(View view)
    {
        // Shows the sound list with the current entry checked; picking one dismisses the dialog
        // and plays it through playSelectedSound.
        final String[] soundNames = getResources().getStringArray(common.Arrays.sounds);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(soundNames, soundIndex, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                dialog.dismiss();
                soundIndex = item;
                playSelectedSound();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void playButton(View view)
    {
        // Toggles between startPlayback and stopPlayback; taps do nothing while the service is not
        // bound.
        if (serviceBound)
        {
            if (soundService.isPlaying())
            {
                stopPlayback();
            }
            else
            {
                startPlayback();
            }
        }
    }

    public void previousSound(View view)
    {
        // Steps back and wraps from 0 to the last entry; with 5 sounds, index 0 becomes 4.
        soundIndex--;
        if (soundIndex < 0)
            soundIndex = getResources().getStringArray(common.Arrays.sounds).length - 1;
        playSelectedSound();
    }

    /**
     * Flips the service's repeat mode, updates the tapped view's icon and shows a toast; a track
     * that is playing is restarted at soundIndex.
     */
    public void shuffleButton(View view)
    {
        if (soundService.isRepeat())
        {
            soundService.setRepeat(false);
            view.setBackgroundResource(common.Drawables.repeatOffIcon);
            Toast.makeText(this, this.getResources().getString(common.Strings.repeatOffMessage), Toast.LENGTH_SHORT).show();
        }
        else
        {
            soundService.setRepeat(true);
            view.setBackgroundResource(common.Drawables.repeatOnIcon);
            Toast.makeText(this, this.getResources().getString(common.Strings.repeatOnMessage), Toast.LENGTH_SHORT).show();
        }
        if(serviceBound && soundService.isPlaying())
        {
            soundService.stopPlayback();
            soundService.playTrack(soundIndex);
        }
    }

    @Override
    public void showMainLayout()
    {
        adsEnabled = true;
        setContentView(common.Layouts.mainLayout);
    }

    protected void startPlayback()
    {
        Log.d("ZDNPLX", "Main startAudio()");
        // The pause icon is shown while audio plays, so the next tap pauses.
        playPauseButton.setBackgroundResource(common.Drawables.pauseIcon);
        soundService.playTrack(soundIndex);
    }

    protected void stopPlayback()
    {
        Log.d("ZDNPLX", "Main stopAudio()");
        playPauseButton.setBackgroundResource(common.Drawables.playIcon);
        // Pauses through pauseService, whereas the noisy receiver calls pausePlayback.
        soundService.pauseService();
    }

}
