/*
 * Checks how MainActivity reacts to premium status. Each test seeds the shared Purchases instance
 * with customer info, offerings or a purchase result, launches the activity through Launch and
 * advances the main looper. It then inspects the ad slot, the interstitial field, the toolbar and
 * drawer items, the paywall dialog and the two stored preference flags. The helpers build an
 * entitlement map with a single "premium" key, idle the looper for a set span, test an item's
 * visibility in either menu and read both saved flags at once.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.gms.ads.MobileAds;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/** Premium status, the paywall and the ads, through the billing and ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences of the application, where the tests expect the premiumForever and
     * premiumSubscription flags and the LAUNCH_NUMBER counter.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Some tests configure this instance after launch, such as changing offerings, and then reopen
     * the paywall so the new values are read.
     */
    private final Purchases purchases = Purchases.getSharedInstance();

    /**
     * Builds customer info whose entitlements hold one "premium" entry set to the given flag, so
     * customer(true) means an active premium entitlement and customer(false) means none.
     */
    private static CustomerInfo customer(boolean premium) {
        return new CustomerInfo(new EntitlementInfos(Collections.singletonMap("premium", premium)));
    }

    /**
     * Runs every main-looper task due within the given span, so work the activity posts with a
     * delay up to that long has run before the assertions; the tests use 1000 ms.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * True when the item shows in either the toolbar menu or the drawer menu, so asserting false
     * needs both hidden while asserting true needs only one.
     */
    private static boolean visible(MainActivity activity, int toolbarItem, int drawerItem) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(toolbarItem).isVisible()
                || ((NavigationView) activity.findViewById(R.id.navView)).getMenu().findItem(drawerItem).isVisible();
    }

    /**
     * True only when both flags are stored as true; a missing key reads as false, so before
     * anything is saved this gives false.
     */
    private boolean saved() {
        return preferences.getBoolean("premiumForever", false) && preferences.getBoolean("premiumSubscription", false);
    }

    @Test
    public void aStoredPurchaseHidesTheAdsAndThePurchaseItems() {
        // Premium info is set before launch, so the checks below cover the startup path: after a
        // second both flags are saved, the ad slot has no child, no interstitial exists and the
        // purchase and premium entries are hidden.
        purchases.setCustomerInfo(customer(true));
        MainActivity activity = Launch.mainActivity().get();
        idle(1000);
        assertTrue(saved());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adView)).getChildCount());
        assertNull(activity.interstitialAd);
        assertFalse(visible(activity, R.id.purchaseItem, R.id.navRemoveAds));
        assertFalse(visible(activity, R.id.purchaseItem, R.id.premiumOnlyItem));
    }

    @Test
    public void withoutPremiumTheAdsLoadAndTheItemsShow() {
        ActivityController<MainActivity> controller = Launch.mainActivity();
        MainActivity activity = controller.get();
        // Ads are expected to be enabled already right after launch, before any idling.
        assertTrue(MobileAds.INSTANCE.getEnabled());
        idle(1000);
        assertFalse(saved());
        // The test device list is expected to hold this id only after the delayed setup has had
        // its second to run.
        assertTrue(MobileAds.INSTANCE.getRequestConfiguration().getTestDeviceIds().contains("TEST_DEVICE_1"));
        ViewGroup slot = activity.findViewById(R.id.adView);
        View banner = slot.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner fills the slot's width, and the slot height is 50 dp in pixels: at density
        // 1.0 that is 50, at 2.0 it is 100.
        assertEquals(slot.getWidth(), banner.getWidth());
        assertEquals((int) (50 * app.getResources().getDisplayMetrics().density), slot.getLayoutParams().height);
        assertNotNull(activity.interstitialAd);
        // adsManager is not reachable as a field from the test, so it is read by reflection.
        assertNotNull(ReflectionHelpers.getField(activity, "adsManager"));
        assertTrue(visible(activity, R.id.purchaseItem, R.id.navRemoveAds));
        assertTrue(((NavigationView) activity.findViewById(R.id.navView)).getMenu().findItem(R.id.premiumOnlyItem).isVisible());

        // Setting purchased directly and cycling pause and resume checks that resume re-reads the
        // flag and hides the banner as INVISIBLE, keeping its space rather than removing it.
        activity.purchased = true;
        controller.pause().resume();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    /**
     * Opens the paywall as the toolbar purchase item would and returns the newest dialog, which
     * the cast requires to be the paywall; each call builds a new dialog that reads the current
     * offerings.
     */
    private PaywallDialog openPaywall(MainActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.purchaseItem));
        return (PaywallDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A package whose store product carries only the given formatted price.
     */
    private static Package plan(String price) {
        return new Package(new StoreProduct(new Price(price)));
    }

    @Test
    public void thePaywallShowsTheBenefitsAndThePlans() {
        MainActivity activity = Launch.mainActivity().get();
        PaywallDialog paywall = openPaywall(activity);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the paywall window spans the full width.
        assertEquals(-1, paywall.getWindow().getAttributes().width);
        assertEquals(4, ((TextView) paywall.findViewById(R.id.textBenefits)).getText().toString().split("\n").length);
        // Without offerings the year plan is preselected and the month button shows its plain
        // label, with no price.
        assertEquals(R.id.radioPremiumYear, ((RadioGroup) paywall.findViewById(R.id.radioGroupPremium)).getCheckedRadioButtonId());
        assertEquals("Monthly", ((RadioButton) paywall.findViewById(R.id.radioPremiumMonth)).getText().toString());

        // Packages are given in month, year, lifetime order, as the expected labels show: $1.99
        // ends up in the monthly text and $29.99 in the lifetime text.
        purchases.setOfferings(new Offerings(new Offering(plan("$1.99"), plan("$9.99"), plan("$29.99"))));
        paywall = openPaywall(activity);
        // The monthly label is the price plus "/month*", a newline and the subscription note
        // string.
        assertEquals("Monthly: $1.99/month*\n" + activity.getString(R.string.subscriptionNote),
                ((RadioButton) paywall.findViewById(R.id.radioPremiumMonth)).getText().toString());
        assertTrue(((RadioButton) paywall.findViewById(R.id.radioPremiumForever)).getText().toString().startsWith("Lifetime: $29.99\n"));
    }

    @Test
    public void aPurchaseSavesTheStatusAndClosesThePaywallAndAFailureLeavesItOpen() {
        MainActivity activity = Launch.mainActivity().get();
        PaywallDialog paywall = openPaywall(activity);
        // With no offerings loaded, tapping purchase leaves the paywall open.
        paywall.findViewById(R.id.buttonPurchase).performClick();
        assertTrue(paywall.isShowing());

        purchases.setOfferings(new Offerings(new Offering(plan("$1.99"), plan("$9.99"), plan("$29.99"))));
        paywall = openPaywall(activity);
        // With offerings but no purchase result set, the purchase does not complete: the dialog
        // stays open and nothing is saved.
        paywall.findViewById(R.id.buttonPurchase).performClick();
        assertTrue(paywall.isShowing());
        assertFalse(saved());

        // Once a premium purchase result is set, the same tap closes the dialog, saves both flags
        // and makes shouldHideAds true.
        purchases.setPurchaseResult(customer(true));
        paywall.findViewById(R.id.buttonPurchase).performClick();
        assertFalse(paywall.isShowing());
        assertTrue(saved());
        assertTrue(activity.shouldHideAds());
    }

    @Test
    public void restoreSetsOrClearsBothFlagsAndShowsTheInfo() {
        MainActivity activity = Launch.mainActivity().get();
        PaywallDialog paywall = openPaywall(activity);
        // Restoring with premium info must set both the purchased and subscribed fields and both
        // stored flags, then show an alert with the restore message.
        purchases.setCustomerInfo(customer(true));
        paywall.findViewById(R.id.textRestore).performClick();
        assertTrue(activity.purchased && activity.subscribed && saved());
        assertEquals(app.getString(R.string.restoreMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        purchases.setCustomerInfo(customer(false));
        paywall.findViewById(R.id.textRestore).performClick();
        // The read defaults to true, so this passes only if premiumForever is actually stored as
        // false, not merely absent.
        assertFalse(activity.purchased || activity.subscribed || preferences.getBoolean("premiumForever", true));
    }

    @Test
    public void theLaunchPromptIsCheckedOnlyWhenTheStoredStatusChanges() {
        // The launch counter is seeded before launch; commit writes synchronously, so the value is
        // in place when the activity reads it.
        preferences.edit().putInt("LAUNCH_NUMBER", 5).commit();
        MainActivity activity = Launch.mainActivity().get();
        // Dialogs shown during launch are counted as the baseline.
        int prompts = ShadowDialog.getShownDialogs().size();
        // Saving false matches the stored default and adds no dialog; saving true changes the
        // value and adds exactly one.
        activity.savePremiumStatus("premiumForever", false);
        assertEquals(prompts, ShadowDialog.getShownDialogs().size());
        activity.savePremiumStatus("premiumForever", true);
        assertEquals(prompts + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backClosesTheDrawerThenShowsTheExitInterstitialThenCloses() {
        MainActivity activity = Launch.mainActivity().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // The drawer is opened without animation; the first back press must only close it, leaving
        // the activity running.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        Launch.slide(drawer);
        assertFalse(activity.isFinishing());
        // Idling lets the ad setup run, so the next press shows the exit interstitial instead of
        // finishing, and the press after that finishes.
        idle(1000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAtOnceForPremiumOrBeforeTheAdsAreSetUp() {
        MainActivity early = Launch.mainActivity().get();
        // Pressing back right after launch, before any idling, finishes at once because the ads
        // are not set up yet.
        early.onBackPressed();
        assertTrue(early.isFinishing());
        // A premium user finishes on the first back press even after the one-second setup span has
        // passed.
        purchases.setCustomerInfo(customer(true));
        MainActivity premium = Launch.mainActivity().get();
        idle(1000);
        premium.onBackPressed();
        assertTrue(premium.isFinishing());
    }
}
