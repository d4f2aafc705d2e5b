/*
 * Robolectric tests of the main screen's drawer and launch prompts: the similar-apps list read
 * from a JSON file or downloaded when missing or stale, store links for each store, items hidden
 * by store or premium status, and the rating and remove-ads dialogs. Each test sets the default
 * preferences and the JSON file first, because the launch through Launch reads them, then inspects
 * the drawer menu, started intents, download requests and the latest dialog.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The navigation drawer, the store links, the similar apps and the launch prompts. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The list file in the app's external downloads folder; the launch reads it from here and a
     * finished download replaces it, so the tests write it at this path.
     */
    private final File json = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "similarapps.json");

    /**
     * Writes a JSON array of count objects with ids com.example.app1 to com.example.appN and
     * titles App 1 to App N; with count 2 the text is [{"id": "com.example.app1", "title": "App
     * 1"},{"id": "com.example.app2", "title": "App 2"}].
     */
    private void writeApps(int count) throws IOException {
        StringBuilder apps = new StringBuilder("[");
        for (int i = 1; i <= count; i++)
            apps.append(i > 1 ? "," : "").append("{\"id\": \"com.example.app").append(i).append("\", \"title\": \"App ").append(i).append("\"}");
        try (FileWriter writer = new FileWriter(json)) {
            writer.write(apps.append("]").toString());
        }
    }

    /**
     * Stores the list's download time as now less the given days and hours; commit writes
     * synchronously, so the launch that follows already sees it.
     */
    private void downloadedDaysAgo(long days, long hours) {
        preferences.edit().putLong(MainBaseActivity.jsonFileDownloadedKey,
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours)).commit();
    }

    private static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navView)).getMenu();
    }

    private static String title(MainActivity activity, int item) {
        return drawer(activity).findItem(item).getTitle().toString();
    }

    /**
     * Counts the DownloadManager requests made so far, which shows whether a launch fetched the
     * list.
     */
    private int downloads() {
        return shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount();
    }

    @Test
    public void aFreshListFillsTheSimilarAppsAfterTheThirdLaunch() throws IOException {
        // Five apps and a launch counter of 3: nothing is downloaded, the four similar items take
        // App titles and icons, the more-apps entry is retitled, and navigationItems keeps four of
        // the five apps, since at most four are picked.
        writeApps(5);
        preferences.edit().putInt("LAUNCH_NUMBER", 3).commit();
        MainActivity activity = Launch.mainActivity().get();
        assertEquals(0, downloads());
        assertEquals("More apps", title(activity, R.id.moreAppsItem));
        assertTrue(title(activity, R.id.similarAppItem1).startsWith("App "));
        assertNotNull(drawer(activity).findItem(R.id.similarAppItem4).getIcon());
        assertEquals(4, activity.navigationItems.size());
    }

    @Test
    public void noListOrAStaleOneIsDownloadedAndTheCompletionFillsTheItems() throws IOException {
        // With no file one download is queued and the first item keeps its default title; once a
        // list is written and the completion broadcast has run on the main looper, the items take
        // the list's titles and the download time is stored as now, within a minute.
        MainActivity activity = Launch.mainActivity().get();
        assertEquals(1, downloads());
        assertEquals("Sounds one", title(activity, R.id.similarAppItem1));
        writeApps(4);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(title(activity, R.id.similarAppItem1).startsWith("App "));
        assertTrue(System.currentTimeMillis() - preferences.getLong(MainBaseActivity.jsonFileDownloadedKey, 0) < 60000);
    }

    @Test
    public void freshnessCountsWholeDays() throws IOException {
        writeApps(4);
        // 7 days 23 hours counts as 7 whole days and stays fresh; 8 days 0 hours counts as 8, so a
        // download is queued and the old file is gone.
        downloadedDaysAgo(7, 23);
        Launch.mainActivity();
        assertEquals(0, downloads());
        downloadedDaysAgo(8, 0);
        Launch.mainActivity();
        assertEquals(1, downloads());
        assertFalse(json.exists());
    }

    @Test
    public void fewerThanFourAppsLeaveTheDefaultItems() throws IOException {
        // Three apps are fewer than the four items, so the defaults stay and the second item still
        // opens its fixed store page.
        writeApps(3);
        MainActivity activity = Launch.mainActivity().get();
        assertEquals("Sounds one", title(activity, R.id.similarAppItem1));
        activity.onNavigationItemSelected(drawer(activity).findItem(R.id.similarAppItem2));
        assertEquals("market://details?id=com.example.sounds.second", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void drawerItemsOpenTheStoreAndCloseTheDrawer() throws IOException {
        writeApps(4);
        MainActivity activity = Launch.mainActivity().get();
        DrawerLayout layout = activity.findViewById(R.id.drawerLayout);
        Menu menu = drawer(activity);
        // Takes the first id of navigationItems and expects the first drawer item to open that
        // id's page under that id's title, so the map's iteration order must follow the item
        // order.
        String id = activity.navigationItems.keySet().iterator().next();
        layout.openDrawer(Gravity.START, false);
        activity.onNavigationItemSelected(menu.findItem(R.id.similarAppItem1));
        assertEquals("market://details?id=" + id, shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(activity.navigationItems.get(id), title(activity, R.id.similarAppItem1));
        // The close is animated; running the slide frames lets it finish before the check.
        Launch.slide(layout);
        assertFalse(layout.isDrawerOpen(Gravity.START));

        activity.onNavigationItemSelected(menu.findItem(R.id.navRate));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        activity.onNavigationItemSelected(menu.findItem(R.id.navShare));
        // Sharing starts a chooser, so the ACTION_SEND intent sits inside its EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        activity.onNavigationItemSelected(menu.findItem(R.id.navLink));
        assertEquals(activity.getString(R.string.linkUrl), shadowOf(app).getNextStartedActivity().getDataString());
        activity.onNavigationItemSelected(menu.findItem(R.id.navRemoveAds));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaywallDialog);
    }

    /** The same screen built for the secondary store. */
    public static class SecondaryStoreActivity extends MainActivity {
        /**
         * Made on the first call and reused afterwards, so every caller of getResources sees one
         * wrapped Resources object.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (resources == null)
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only storeName reads as the secondary store's name; every other string
                        // comes from the real resources.
                        return id == R.string.storeName ? "amazon" : super.getString(id);
                    }
                };
            return resources;
        }
    }

    @Test
    public void itemsFollowTheStoreAndThePremiumStatus() {
        // In the secondary store's build the drawer hides the link, remove-ads, store-exclusive
        // and rate items and keeps share.
        Menu menu = drawer(Launch.activity(SecondaryStoreActivity.class).get());
        for (int item : new int[] { R.id.navLink, R.id.navRemoveAds, R.id.navStoreExclusive, R.id.navRate })
            assertFalse(menu.findItem(item).isVisible());
        assertTrue(menu.findItem(R.id.navShare).isVisible());

        // A premium entitlement in the purchases library's shared customer info makes the main
        // store's drawer hide remove-ads while rate stays visible.
        Purchases.getSharedInstance().setCustomerInfo(new CustomerInfo(new EntitlementInfos(Collections.singletonMap("premium", true))));
        menu = drawer(Launch.mainActivity().get());
        assertFalse(menu.findItem(R.id.navRemoveAds).isVisible());
        assertTrue(menu.findItem(R.id.navRate).isVisible());
    }

    /**
     * The launch counter is reset to 5 before every launch, and the rating dialog must be the one
     * showing.
     */
    private ActivityController<MainActivity> ratingLaunch() {
        preferences.edit().putInt("LAUNCH_NUMBER", 5).commit();
        ActivityController<MainActivity> controller = Launch.mainActivity();
        assertEquals(app.getString(R.string.rateMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        return controller;
    }

    @Test
    public void theRatingPromptOpensTheMarketOrMovesThirtyLaunchesOn() {
        ratingLaunch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        // Declining at launch 5: once the activity is destroyed the counter reads 6 and the
        // control counter 35, that is 5 plus 30 launches.
        ActivityController<MainActivity> controller = ratingLaunch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        assertEquals(6, preferences.getInt("LAUNCH_NUMBER", 0));
        assertEquals(35, preferences.getInt("CONTROL_LAUNCH_NUMBER", 0));

        // Cancelling must leave the control counter at 35; the preferences still hold that value
        // from the decline above.
        controller = ratingLaunch();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        assertEquals(35, preferences.getInt("CONTROL_LAUNCH_NUMBER", 0));
    }

    @Test
    public void theRemoveAdsSuggestionOffersThePaywallAndSavesTheDate() {
        // A first launch four days back makes the launch show the remove-ads toast, save now as
        // the last suggestion date and open the suggestion dialog, whose positive button opens the
        // paywall.
        preferences.edit().putLong(MainBaseActivity.firstLaunchDateKey, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit();
        Launch.mainActivity();
        assertEquals("Would you like to remove ads for additional money?", ShadowToast.getTextOfLatestToast());
        assertTrue(System.currentTimeMillis() - preferences.getLong(MainBaseActivity.lastSuggestionRemoveAdsDateKey, 0) < 60000);
        AlertDialog suggestion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.removeAdsMessage), shadowOf(suggestion).getMessage().toString());
        suggestion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaywallDialog);
    }

    @Test
    public void theAdsItemOffersThePaywallUnlessPremium() {
        MainActivity activity = Launch.mainActivity().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.adsMenuItem));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaywallDialog);

        // With purchased set, the same menu item opens the timer picker instead of the remove-ads
        // offer.
        activity.purchased = true;
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.adsMenuItem));
        assertTrue(ShadowDialog.getLatestDialog() instanceof common.TimeDialog);
    }
}
