/*
 * Receives the result of a store purchase started from PaywallDialog, updates the owner activity's
 * premium flags and closes the paywall on completion.
 */
package com.garvevik.audiosoundsprojects;

import android.util.Log;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.models.StoreTransaction;

class PurchaseResultListener implements PurchaseCallback {
    final PaywallDialog dialog;
    final MainBaseActivity activity;

    PurchaseResultListener(PaywallDialog dialog, MainBaseActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * Any active entitlement sets both purchased and subscribed, none clears both; both are saved
     * and the dialog is dismissed whether or not an entitlement came back.
     */
    public void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
        if (customerInfo.getEntitlements().getActive().isEmpty()) {
            activity.purchased = false;
            activity.subscribed = false;
        } else {
            activity.purchased = true;
            activity.subscribed = true;
        }
        activity.savePremiumStatus("premiumForever", activity.purchased);
        activity.savePremiumStatus("premiumSubscription", activity.subscribed);
        Log.d("APP_REV", "purchase onCompleted");
        dialog.dismiss();
    }

    /**
     * Failures, including user cancellation, are only logged, so the dialog stays open and the
     * flags keep their values.
     */
    public void onError(PurchasesError error, boolean userCancelled) {
        Log.d("APP_REV", "purchase onError = " + error.getMessage());
    }
}
