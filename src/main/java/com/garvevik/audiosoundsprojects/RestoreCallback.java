/*
 * Handles the result of a restore request from PaywallDialog, setting the owner activity's premium
 * flags from the returned customer info and saving them.
 */
package com.garvevik.audiosoundsprojects;

import android.util.Log;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

class RestoreCallback implements ReceiveCustomerInfoCallback {
    final PaywallDialog dialog;
    final MainBaseActivity activity;

    RestoreCallback(PaywallDialog dialog, MainBaseActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * A failed restore is only logged, so the flags and saved status stay as they were.
     */
    public void onError(PurchasesError error) {
        Log.d("APP_REV", "Paywall restore onError = " + error.getMessage());
    }

    /**
     * Any active entitlement sets both flags true and none sets both false, after which both are
     * saved. Unlike PurchaseResultListener, it leaves the dialog open.
     */
    public void onReceived(CustomerInfo customerInfo) {
        Log.d("APP_REV", "Paywall restore customerInfo.entitlements = " +
                customerInfo.getEntitlements().getAll());
        if (customerInfo.getEntitlements().getActive().isEmpty()) {
            Log.d("APP_REV", "Paywall restore customerInfo.getEntitlements().getActive()" +
                    ".isEmpty() = true");
            activity.purchased = false;
            activity.subscribed = false;
        } else {
            Log.d("APP_REV", "Paywall restore customerInfo.getEntitlements().getActive()" +
                    ".isEmpty() = false");
            activity.purchased = true;
            activity.subscribed = true;
        }
        activity.savePremiumStatus("premiumForever", activity.purchased);
        activity.savePremiumStatus("premiumSubscription", activity.subscribed);
    }
}
