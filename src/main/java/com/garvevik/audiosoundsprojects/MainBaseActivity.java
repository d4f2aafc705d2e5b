/*
 * Base activity for the app's main screens. It sets up the toolbar, the navigation drawer and
 * drawer entries that depend on the store build, and shows rate and remove-ads prompts driven by
 * launch counts and elapsed days. It also runs a sleep timer that fades out the sound service and
 * then closes the activity. onCreate restores the timer length and then calls checkLaunchPrompt,
 * showRemoveAdsSuggestion and configureNavigationMenu in that order. onDestroy increments the
 * launch count and saves it with the control number and timer length. Subclasses supply
 * openPurchaseScreen and can attach SwipeListener to views to get fling gestures.
 */
package com.garvevik.audiosoundsprojects;

import common.Flags;
import common.Integers;
import common.StoreLinks;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MainBaseActivity extends AdSupportActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Preference keys for saved state. The sound service also reads soundPositionKey and reads and
     * writes playerIsRepeatKey, and it uses wallpaperPositionKey as the extra name in its track
     * broadcast.
     */
    public static String timerMinuteKey = "TIMER_MINUTE";
    public static String timerHourKey = "TIMER_HOUR";
    public static String wallpaperPositionKey = "WALLPAPER_POSITION";
    public static String playerIsRepeatKey = "PLAYER_IS_REPEAT";
    public static String soundPositionKey = "SOUND_POSITION";
    public static String jsonFileDownloadedKey = "JSON_FILE_DOWNLOADED";
    public static String firstLaunchDateKey = "FIRST_LAUNCH_DATE";
    public static String lastSuggestionRemoveAdsDateKey = "LAST_SUGGESTION_REMOVE_ADS_DATE";
    /**
     * The rate prompt shows on the launch whose stored count equals the stored control number. The
     * control number defaults to 5 and moves 30 launches further each time the prompt is declined
     * or cancelled.
     */
    protected static String launchNumberKey = "LAUNCH_NUMBER";
    protected static String controlLaunchNumberKey = "CONTROL_LAUNCH_NUMBER";

    protected TimePickerDialog timePickerDialog;
    protected ShutdownTimer  countDownTimer;
    /**
     * The timer length last picked; onCreate restores it and onDestroy saves it. updateTitle also
     * reads seconds.
     */
    protected int hours, minutes, seconds;
    protected int launchNumber = 1,controlLaunchNumber;
    /**
     * When the map holds at least four keys, its first four keys become the store ids of the four
     * item entries in the drawer. They are taken in the map's iteration order, not the order in
     * which they were added.
     */
    protected HashMap<String, String> navigationItems = new HashMap<>();
    /**
     * If either flag is true, shouldHideAds returns true.
     */
    protected boolean purchased = false, subscribed = false;
    protected String logTag = "SNDAPP_MAIN";

    /**
     * Runs when the user confirms the picker. Any countdown this listener started is cancelled
     * first, so only one ShutdownTimer from here runs at a time.
     */
    protected TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            hours = hourOfDay;
            minutes = minute;

            timePickerDialog.setTitle(common.Strings.timerTitle);

            // countdown time in millisec.
            long millisInFuture = hoursMinutesToMillis(hours, minutes);

            if(countDownTimer != null) {
                countDownTimer.cancel();
            }

            // Picking 0:00 gives 0 ms, so the old countdown is cancelled and nothing replaces it;
            // choosing zero turns the timer off.
            if (millisInFuture != 0) {
                // The timer ticks every 1000 ms, so the title counts down once per second.
                countDownTimer = new ShutdownTimer(millisInFuture, 1000);
                countDownTimer.start();
            }

            // method to display the countdown on title
            updateTitle();
        }
    };

    /**
     * An inner, non-static class, so its callbacks can set this activity's title, reach the sound
     * service fields and finish the activity.
     */
    public class ShutdownTimer extends CountDownTimer {
        ShutdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
                // With 5 400 000 ms left, the title reads "Timer:  01:30:00".
                setTitle("Timer:  " + formatDuration(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            // A daemon Timer, so its thread does not keep the process alive. The fade task below
            // runs on that thread, not on the main thread.
            final Timer timer = new Timer(true);

            // Fades out rather than cutting off. Every 200 ms the volume drops by 5, so from 100
            // it reaches 0 after 20 steps, about 4 seconds, and then playback stops and the
            // activity finishes. If there is no player, adjustVolume forces the volume to 0, so
            // the first step ends the fade. If the service is not bound, the activity finishes on
            // the first run.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (serviceBound) {
                        soundService.adjustVolume(-5);
                        if (soundService.volume == 0) {
                            soundService.stopPlayback();

                            timer.cancel();
                            timer.purge();

                            finish();
                        }
                    } else {
                        timer.cancel();
                        timer.purge();

                        finish();
                    }
                }
            }, 200, 200);
        }
    }

    private long hoursMinutesToMillis(int hours, int minutes) {
        // For 1 h 30 min this gives 60000 × (30 + 60) = 5 400 000 ms. The picker's largest value,
        // 23:59, gives 86 340 000, well within int range.
        return 60000 * (minutes + (hours * 60)); // countdown time in milliseconds
    }

    /**
     * Drops the part below one second, then splits the rest into hours, minutes and seconds. For
     * example, 3 725 400 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as "01:02:05". Hours
     * do not wrap at 24.
     */
    private String formatDuration(long millis) {
        int seconds = (int) (millis / 1000);
        int hours = seconds / 3600;
        seconds = seconds - hours * 3600;
        int minutes = seconds / 60;
        seconds = seconds - minutes * 60;

        return zero_pad(hours) +":"+zero_pad(minutes)+":"+zero_pad(seconds);
    }

    /**
     * Shows the picked length from the fields, not the live time left; the ShutdownTimer ticks
     * then replace it with the remaining time.
     */
    private void updateTitle() {
        setTitle(zero_pad(hours) + ":" + zero_pad(minutes) + ":" + zero_pad(seconds));
    }

    /**
     * Pads only values below 10, so 5 becomes "05" while 12 and 125 stay as they are.
     */
    private static String zero_pad(int num) {
        String padded;
        if (num < 10) {
            padded = "0" + String.valueOf(num);
        } else {
            padded = String.valueOf(num);
        }
        return padded;
    }

    /**
     * The store URL is the marketUrl string with this app's package name appended.
     */
    private void openRatePage(DialogInterface dialog, int id) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(getString(common.Strings.marketUrl) + getPackageName()));
        startActivity(goToMarket);
    }

    /**
     * Cancelling works like tapping No: the next prompt moves 30 launches on, so a prompt declined
     * at launch 5 returns at launch 35. Tapping Yes leaves the control number alone, and once
     * onDestroy moves the count past it the two never match again.
     */
    private void onPromptCancelled(DialogInterface dialog) {
        controlLaunchNumber += 30;
    }

    /**
     * The new control number is stored only when onDestroy runs.
     */
    private void onPromptDismissed(DialogInterface dialog, int id) {
        controlLaunchNumber += 30;
    }

    private void onOfferPurchase(DialogInterface dialog, int id) {
        openPurchaseScreen();
    }

    /**
     * Compares with the stored value before writing, so the rate check runs again only when this
     * product's status actually changes. isPurchased must not be null, because the comparison
     * unboxes it.
     */
    protected void savePremiumStatus(String productId, Boolean isPurchased) {
        Log.d(logTag,"savePremiumStatus");
        if(isPurchased != preferences.getBoolean(productId, false)) {
            checkLaunchPrompt();
        }
        preferences.edit().putBoolean(productId, isPurchased).apply();
    }

    public abstract void openPurchaseScreen();

    /**
     * Reloads both counters from preferences, replacing the in-memory values, and shows the prompt
     * only on an exact match, such as launch 35 with control 35.
     */
    public void checkLaunchPrompt() {
        launchNumber = preferences.getInt(launchNumberKey, 1);
        controlLaunchNumber = preferences.getInt(controlLaunchNumberKey, 5);
        Log.d(logTag, "launchNumber = " + launchNumber);
        if (launchNumber == controlLaunchNumber) {
            new AlertDialog.Builder(this, common.Styles.dialogTheme)
                    .setTitle(common.Strings.rateTitle)
                    .setMessage(common.Strings.rateMessage)
                    .setNegativeButton(android.R.string.no, (dialog, id) -> onPromptDismissed(dialog, id))
                    .setPositiveButton(android.R.string.yes, (dialog, id) -> openRatePage(dialog, id))
                    .setOnCancelListener(dialog -> onPromptCancelled(dialog))
                    .create()
                    .show();
        }
    }

    /**
     * Called from onCreate after checkLaunchPrompt and uses the counters that method loaded, so
     * this dialog is kept off the launch that shows the rate prompt.
     */
    public void showRemoveAdsSuggestion() {
        long lastSuggestionDate, firstLaunchDate;
        long daysSinceRemoveAdsSuggestion;
        long currentDate = Calendar.getInstance().getTimeInMillis();

        Log.d(logTag, "showSuggestionToRemoveAdsDialog isRemoveAds" + shouldHideAds());

        // initialize or get firstLaunchDate
        if (preferences.getLong(firstLaunchDateKey, -1) == -1) {
            // A value of -1 means no first-launch date is stored yet. apply updates the in-memory
            // preferences immediately, so the read below already sees the new date.
            preferences.edit().putLong(firstLaunchDateKey, Calendar.getInstance().getTimeInMillis()).apply();
        }
        firstLaunchDate = preferences.getLong(firstLaunchDateKey, currentDate);

        if (!shouldHideAds()) {
            lastSuggestionDate = preferences.getLong(lastSuggestionRemoveAdsDateKey, -1);

            if (lastSuggestionDate != -1) {
                Log.d(logTag, "showSuggestionToRemoveAdsDialog lastSuggestionDate" + lastSuggestionDate);
                // Whole days elapsed, counted from the last suggestion or, if none, from the first
                // launch.
                daysSinceRemoveAdsSuggestion = (currentDate - lastSuggestionDate) / 1000 /60 /60 /24;
            } else {
                Log.d(logTag, "showSuggestionToRemoveAdsDialog firstLaunchDate" + firstLaunchDate);
                daysSinceRemoveAdsSuggestion = (currentDate - firstLaunchDate) / 1000 /60 /60 /24;
            }

            // Days are whole numbers from integer division, so 3 days 20 hours counts as 3; with a
            // configured limit of 3, the dialog waits until day 4.
            if (daysSinceRemoveAdsSuggestion > getResources().getInteger(Integers.removeAdsSuggestionDays) && launchNumber != controlLaunchNumber) {
                Log.d(logTag, "showSuggestionToRemoveAdsDialog");
                Toast.makeText(this, "Would you like to remove ads for additional money?",
                        Toast.LENGTH_SHORT).show();
                // Save current date
                preferences.edit().putLong(lastSuggestionRemoveAdsDateKey, currentDate).apply();

                // The date is saved just before this dialog opens, so the day count restarts
                // whether or not the user accepts.
                new AlertDialog.Builder(this, common.Styles.dialogTheme)
                        .setTitle(common.Strings.removeAdsTitle)
                        .setMessage(common.Strings.removeAdsMessage)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                openPurchaseScreen();
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Offers the purchase only while ads are shown and the build names the main store; in every
     * other case it calls showDialog(0).
     */
    public void showAdsDialog() {
        if (!shouldHideAds() && getString(common.Strings.storeName).equals(StoreLinks.mainStore)) {

            new AlertDialog.Builder(this, common.Styles.dialogTheme)
                    .setTitle(common.Strings.adsDialogTitle)
                    .setMessage(common.Strings.adsDialogMessage)
                    .setPositiveButton(android.R.string.yes, (dialog, id) -> onOfferPurchase(dialog, id))
                    .create()
                    .show();
        } else {
            showDialog(0);
        }
    }

    /**
     * Only hides entries and never shows them. Remove-ads is hidden when ads are hidden. The link,
     * remove-ads and exclusive entries are hidden on any store other than the main one. Rate is
     * also hidden on the secondary store.
     */
    protected void configureNavigationMenu() {
        NavigationView navigationView = findViewById(common.Ids.navView);
        Menu navigationMenu = navigationView.getMenu();

        if (shouldHideAds()) {
            navigationMenu.findItem(common.Ids.navRemoveAds).setVisible(false);
        }

        if (!getString(common.Strings.storeName).equals(StoreLinks.mainStore)) {
            navigationMenu.findItem(common.Ids.navLink).setVisible(false);
            navigationMenu.findItem(common.Ids.navRemoveAds).setVisible(false);
            navigationMenu.findItem(common.Ids.navStoreExclusive).setVisible(false);
        }

        if (getString(common.Strings.storeName).equals(StoreLinks.secondaryStore)) {
            navigationMenu.findItem(common.Ids.navRate).setVisible(false);
        }
    }

    /**
     * Every selection closes the drawer and returns true, which tells NavigationView to mark the
     * item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        List<String> itemsList = new ArrayList<>(navigationItems.keySet());
        Log.d(logTag, "onNavigationItemSelected = " + navigationItems.keySet());

        if (id == common.Ids.navFirstItem) {
            // With only three keys, for example, all four item entries fall back to their string
            // resources instead of mixing the two sources.
            String itemMarketId =  itemsList.size() >= 4 ? itemsList.get(0) : getString(common.Strings.firstItemId);
            StoreLinks.openItem(this, getString(common.Strings.storeName), itemMarketId);
        } else if (id == common.Ids.navSecondItem) {
            String itemMarketId =  itemsList.size() >= 4 ? itemsList.get(1) : getString(common.Strings.secondItemId);
            StoreLinks.openItem(this, getString(common.Strings.storeName), itemMarketId);
        } else if (id == common.Ids.navThirdItem) {
            String itemMarketId =  itemsList.size() >= 4 ? itemsList.get(2) : getString(common.Strings.thirdItemId);
            StoreLinks.openItem(this, getString(common.Strings.storeName), itemMarketId);
        } else if (id == common.Ids.navFourthItem) {
            String itemMarketId =  itemsList.size() >= 4 ? itemsList.get(3) : getString(common.Strings.fourthItemId);
            StoreLinks.openItem(this, getString(common.Strings.storeName), itemMarketId);
        } else if (id == common.Ids.navRemoveAds) {
            openPurchaseScreen();
        } else if (id == common.Ids.navRate) {
            StoreLinks.rateApp(this, getString(common.Strings.storeName), getPackageName());
        } else if (id == common.Ids.navShare) {
            StoreLinks.shareApp(this, getString(common.Strings.storeName), getPackageName());
        } else if (id == common.Ids.navLink) {
            StoreLinks.openLink(this, getString(common.Strings.linkUrl));
        }

        DrawerLayout drawer = findViewById(common.Ids.drawerLayout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate because a theme has to be in place before any
        // views are inflated.
        setTheme(common.Styles.appTheme);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(common.Ids.toolbar);
        setSupportActionBar(toolbar);

        // Defaults to a 20-minute timer when nothing has been saved.
        minutes = preferences.getInt(timerMinuteKey, 20);
        hours = preferences.getInt(timerHourKey, 0);

        DrawerLayout drawer = findViewById(common.Ids.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, common.Strings.drawerOpen, common.Strings.drawerClose);
        drawer.setDrawerListener(toggle);
        // Matches the toolbar's drawer indicator to the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(common.Ids.navView);
        navigationView.setNavigationItemSelectedListener(this);

        // The order matters: checkLaunchPrompt loads the counters that showRemoveAdsSuggestion
        // then compares.
        checkLaunchPrompt();
        showRemoveAdsSuggestion();
        configureNavigationMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each time this activity is destroyed counts as one launch.
        launchNumber++;
        preferences.edit()
                .putInt(launchNumberKey, launchNumber)
                .putInt(controlLaunchNumberKey, controlLaunchNumber)
                .putInt(timerMinuteKey, minutes)
                .putInt(timerHourKey, hours)
                .apply();
    }

    @Override
    public boolean shouldHideAds() {
        // The no-ads flag is looked up by a name taken from a string resource.
        return purchased || subscribed || Flags.isEnabled(getString(common.Strings.noAdsFlag));
    }

    /**
     * Subclasses must handle left and right swipes; up and down do nothing unless overridden.
     * Attach an instance to a view as its touch listener.
     */
    public abstract class SwipeListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;

        public SwipeListener(){
            gestureDetector = new GestureDetector(getApplicationContext(), new FlingListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean handled = gestureDetector.onTouchEvent(event);
            // The detector takes every press, so a tap (reported by onSingleTapUp) is the view's click.
            if (handled && event.getActionMasked() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return handled;
        }

        abstract public void onSwipeLeft();

        abstract public void onSwipeRight();

        void onSwipeUp(){};

        void onSwipeDown(){};

        private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * A fling must go further than this many pixels and faster than this many pixels per
             * second along its main axis.
             */
            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouch return true, so the view keeps receiving
                // the rest of the gesture and a fling can be detected.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Marks a tap as handled, so onTouch turns its ACTION_UP into performClick.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                        }
                    }
                    else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return false;
            }
        }
    }
}
