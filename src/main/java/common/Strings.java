/*
 * Gives the app's string resources short names for shared code: store and link settings, build
 * flags, drawer and dialog texts, timer titles and the paywall's plan and benefit texts. Only
 * resource ids are held here; the texts come from the resources at run time, so a build or locale
 * can change them without touching code.
 */
package common;

import com.garvevik.audiosoundsprojects.R;

/** The app's string resources under the names the code uses. */
public final class Strings {
    public static final int appName = R.string.appName;
    public static final int adsDialogMessage = R.string.adsDialogMessage;
    public static final int adsDialogTitle = R.string.adsDialogTitle;
    public static final int drawerClose = R.string.drawerClose;
    public static final int drawerOpen = R.string.drawerOpen;
    /**
     * Its text is compared with Flags.expectedValue, which reads "purchases" in a build that
     * offers purchases.
     */
    public static final int expectedFlag = R.string.expectedFlag;
    public static final int firstItemId = R.string.firstItemId;
    public static final int secondItemId = R.string.secondItemId;
    public static final int thirdItemId = R.string.thirdItemId;
    public static final int fourthItemId = R.string.fourthItemId;
    public static final int linkUrl = R.string.linkUrl;
    public static final int marketUrl = R.string.marketUrl;
    public static final int moreAppsTitle = R.string.moreAppsTitle;
    public static final int negativeLabel = R.string.negativeLabel;
    public static final int positiveLabel = R.string.positiveLabel;
    public static final int noAdsFlag = R.string.noAdsFlag;
    public static final int purchaseFlagKey = R.string.purchaseFlagKey;
    public static final int rateMessage = R.string.rateMessage;
    public static final int rateTitle = R.string.rateTitle;
    public static final int removeAdsMessage = R.string.removeAdsMessage;
    public static final int removeAdsTitle = R.string.removeAdsTitle;
    /**
     * The repeat toggle's toasts; the tests expect "Repeat is off" after repeat is switched off.
     */
    public static final int repeatOffMessage = R.string.repeatOffMessage;
    public static final int repeatOnMessage = R.string.repeatOnMessage;
    public static final int similarAppsUrl = R.string.similarAppsUrl;
    /**
     * Read as the store the build targets; the drawer tests swap its text for the secondary
     * store's name to check which drawer items get hidden.
     */
    public static final int storeName = R.string.storeName;
    public static final int timerDialogTitle = R.string.timerDialogTitle;
    public static final int timerTitle = R.string.timerTitle;
    public static final int revenueCatApiKey = R.string.revenueCatApiKey;
    /**
     * Texts of the paywall: plan titles and units, the subscription and lifetime notes, four
     * benefit lines, a bullet and the restore dialog's title and message.
     */
    public static final int annualTitle = R.string.annualTitle;
    public static final int benefitFirst = R.string.benefitFirst;
    public static final int benefitSecond = R.string.benefitSecond;
    public static final int benefitThird = R.string.benefitThird;
    public static final int benefitFourth = R.string.benefitFourth;
    public static final int bullet = R.string.bullet;
    public static final int lifetimeNote = R.string.lifetimeNote;
    public static final int lifetimeTitle = R.string.lifetimeTitle;
    public static final int monthUnit = R.string.monthUnit;
    public static final int monthlyTitle = R.string.monthlyTitle;
    public static final int restoreMessage = R.string.restoreMessage;
    public static final int restoreTitle = R.string.restoreTitle;
    public static final int subscriptionNote = R.string.subscriptionNote;
    public static final int yearUnit = R.string.yearUnit;
}
