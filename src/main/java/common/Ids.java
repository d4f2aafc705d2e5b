/*
 * Gives the app's view, menu-item and dialog ids short names for shared code. Several names are
 * aliases of one id, so code that compares a clicked item against either name reaches the same
 * branch.
 */
package common;

import com.garvevik.audiosoundsprojects.R;

/** The app's id resources under the names the code uses. */
public final class Ids {
    public static final int adsMenuItem = R.id.adsMenuItem;
    public static final int alarmItem = R.id.alarmItem;
    public static final int drawerLayout = R.id.drawerLayout;
    public static final int moreAppsItem = R.id.moreAppsItem;
    /**
     * navFirstItem to navFourthItem hold the same ids as similarAppItem1 to similarAppItem4, so
     * the drawer's four similar-app entries match under both sets of names; pointing one set
     * elsewhere would make the two disagree.
     */
    public static final int navFirstItem = R.id.similarAppItem1;
    public static final int navSecondItem = R.id.similarAppItem2;
    public static final int navThirdItem = R.id.similarAppItem3;
    public static final int navFourthItem = R.id.similarAppItem4;
    public static final int similarAppItem1 = R.id.similarAppItem1;
    public static final int similarAppItem2 = R.id.similarAppItem2;
    public static final int similarAppItem3 = R.id.similarAppItem3;
    public static final int similarAppItem4 = R.id.similarAppItem4;
    public static final int navLink = R.id.navLink;
    public static final int navRate = R.id.navRate;
    public static final int navRemoveAds = R.id.navRemoveAds;
    public static final int navShare = R.id.navShare;
    public static final int navStoreExclusive = R.id.navStoreExclusive;
    public static final int navView = R.id.navView;
    /**
     * The same id as navView; both names reach the one navigation view.
     */
    public static final int navigationView = R.id.navView;
    public static final int playPauseButton = R.id.playPauseButton;
    public static final int premiumOnlyItem = R.id.premiumOnlyItem;
    public static final int purchaseItem = R.id.purchaseItem;
    public static final int ringtoneItem = R.id.ringtoneItem;
    public static final int shuffleToggleButton = R.id.shuffleToggleButton;
    public static final int timerItem = R.id.timerItem;
    public static final int toolbar = R.id.toolbar;
    public static final int volumeSeekBar = R.id.volumeSeekBar;
    public static final int wallpaperLayout = R.id.wallpaperLayout;
    /**
     * Ids of the premium plan choices (month, year, forever), the purchase and dismiss buttons and
     * the benefit and restore texts.
     */
    public static final int radioGroupPremium = R.id.radioGroupPremium;
    public static final int radioPremiumMonth = R.id.radioPremiumMonth;
    public static final int radioPremiumYear = R.id.radioPremiumYear;
    public static final int radioPremiumForever = R.id.radioPremiumForever;
    public static final int buttonPurchase = R.id.buttonPurchase;
    public static final int buttonDismiss = R.id.buttonDismiss;
    public static final int textBenefits = R.id.textBenefits;
    public static final int textRestore = R.id.textRestore;
    /**
     * The wallpaper context menu's items; PlayerActivity.onContextItemSelected saves the sound as
     * ringtone, notification or alarm for the first three and starts a contact pick for the last.
     */
    public static final int contextRingtone = R.id.contextRingtone;
    public static final int contextNotification = R.id.contextNotification;
    public static final int contextAlarm = R.id.contextAlarm;
    public static final int contextContact = R.id.contextContact;
}
