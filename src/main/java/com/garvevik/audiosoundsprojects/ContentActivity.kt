/*
 * An abstract activity built on RingtoneActivity that adds ad setup, a premium-status refresh, an
 * exit paywall and custom back-button handling. initAds builds the AdsManager that onBackPressed
 * later uses to show an exit interstitial. setupPremiumStatus sets the inherited purchased and
 * subscribed flags from the user's active entitlements and saves them through savePremiumStatus.
 */
package com.garvevik.audiosoundsprojects

import ads.AdProvider
import ads.AdsManager

import android.util.Log

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.SyncPurchasesCallback

import common.Bools
import common.Ids

abstract class ContentActivity : RingtoneActivity() {

    /**
     * Stays null until initAds runs; onBackPressed checks for null and falls back to the default
     * back behavior.
     */
    private var adsManager: AdsManager? = null

    override fun initAds() {
        super.initAds()
        adsManager = AdsManager.create()
            .setProvider(AdProvider.MAIN)
            .setActivity(this)
            .init(this)
    }

    fun onExitRequested() {
        showExitDialog()
    }

    fun setupPremiumStatus() {
        // Only the first launch syncs store purchases; this callback and getCustomerInfo below are
        // both asynchronous and write the same flags, so whichever returns last decides the saved
        // values.
        if(launchNumber == 1) {
            Log.d("SNDAPP_REV", "ContentActivity First launch: make sync purchases ")
            Purchases.sharedInstance.syncPurchases(object : SyncPurchasesCallback {
                override fun onError(purchasesError: PurchasesError) {
                    Log.d("SNDAPP_REV", "Paywall syncPurchases onError = " + purchasesError.message)
                }

                override fun onSuccess(customerInfo: CustomerInfo) {
                    Log.d("SNDAPP_REV", "ContentActivity syncPurchases customerInfo.entitlements.getActive.isEmpty = " + customerInfo.entitlements.active.isEmpty())
                    Log.d("SNDAPP_REV", "ContentActivity syncPurchases customerInfo.entitlements = " + customerInfo.entitlements.all)

                    // Any active entitlement sets both flags to true, so the two saved keys always
                    // get the same value.
                    if (customerInfo.entitlements.active.isEmpty()) {
                        Log.d("SNDAPP_REV", "ContentActivity syncPurchases customerInfo.getEntitlements().getActive().isEmpty() = true")
                        purchased = false
                        subscribed = false
                    } else {
                        Log.d("SNDAPP_REV", "ContentActivity syncPurchases customerInfo.getEntitlements().getActive().isEmpty() = false")
                        purchased = true
                        subscribed = true
                    }

                    savePremiumStatus("premiumForever", purchased)
                    savePremiumStatus("premiumSubscription", subscribed)
                }
            }) //end make sync purchases
        }


        // Runs on every call, including the first launch, alongside the sync above.
        Purchases.sharedInstance.getCustomerInfo(object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) {
                Log.d("SNDAPP_REV", "ContentActivity setupPremiumStatus customerInfo.entitlements.getActive.isEmpty = " + customerInfo.entitlements.active.isEmpty())
                Log.d("SNDAPP_REV", "ContentActivity setupPremiumStatus customerInfo.entitlements.all = " + customerInfo.entitlements.all)
                if (customerInfo.entitlements.active.isEmpty()) { // if user do not have any ACTIVE subscriptions or other not consumable purchases
                    purchased = false
                    subscribed = false
                } else {
                    purchased = true
                    subscribed = true
                }
                savePremiumStatus("premiumForever", purchased)
                savePremiumStatus("premiumSubscription", subscribed)
            }

            // On error the flags are left unchanged, so the last saved status stays in place.
            override fun onError(error: PurchasesError) {
                Log.d("SNDAPP_REV", "getCustomerInfo purchasesError = " + error.message)
            }
        })
    }

    /**
     * Declared open so subclasses can replace the paywall shown on exit; onExitRequested routes
     * here.
     */
    open fun showExitDialog() {
        val dialog = PaywallDialog(this)
        dialog.show()
    }


    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(Ids.drawerLayout)
        // Checks run in order: an open drawer is closed first, then an exit interstitial is tried
        // if ads are not hidden and the resource flag is on, and otherwise the default back
        // behavior runs.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else if (!shouldHideAds() && resources.getBoolean(Bools.exitInterstitialEnabled)) {
            if (adsManager != null) {
                Log.d("SNDAPP_ADS", "abrainInterstitialExit")
                // A false result means no ad was shown, so the activity goes back right away; when
                // the ad shows, this back press is used up and super is not called here.
                if (!adsManager!!.showInterstitial(this)) {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        }
        else {
            super.onBackPressed()
        }

    }

}
