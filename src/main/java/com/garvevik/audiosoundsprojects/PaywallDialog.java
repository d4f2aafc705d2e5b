/*
 * Shows a full-screen premium paywall where the user picks a monthly, annual or lifetime plan,
 * buys it, restores earlier purchases or closes the dialog. On creation it fills in the benefit
 * list, asks the shared Purchases instance to sync purchases, and loads the current offering,
 * whose three packages are kept in fields and whose prices become the radio labels. Purchase and
 * restore results go to PurchaseResultListener and RestoreCallback. Like the sync callback, these
 * set the owner MainBaseActivity's purchased and subscribed flags from whether any entitlement is
 * active, then save both.
 */
package com.garvevik.audiosoundsprojects;

import common.Drawables;
import common.Ids;
import common.Layouts;
import common.Strings;
import common.Styles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.interfaces.SyncPurchasesCallback;
import com.revenuecat.purchases.models.StoreProduct;

public class PaywallDialog extends Dialog {
    /**
     * These are filled only by a successful getOfferings call that has a current offering; until
     * then they stay null and a purchase tap does nothing.
     */
    private Package monthlyPackage = null;
    private Package annualPackage = null;
    private Package lifetimePackage = null;

    public PaywallDialog(Context context) {
        super(context);
        // Only an Activity context becomes the owner; with any other context getOwnerActivity
        // returns null, and the purchase and restore handlers then skip their store calls.
        if (context instanceof Activity activity) {
            this.setOwnerActivity(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Layouts.paywallDialog);
        // MATCH_PARENT for both width and height, so the dialog fills the screen. This only works
        // after setContentView has attached the window decor.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        RadioGroup radioGroupPremium = findViewById(Ids.radioGroupPremium);
        RadioButton radioPremiumMonth = findViewById(Ids.radioPremiumMonth);
        RadioButton radioPremiumYear = findViewById(Ids.radioPremiumYear);
        RadioButton radioPremiumForever = findViewById(Ids.radioPremiumForever);

        Button buttonPurchase = findViewById(Ids.buttonPurchase);
        ImageView buttonDismiss = findViewById(Ids.buttonDismiss);
        TextView textBenefits = findViewById(Ids.textBenefits);
        TextView textRestore = findViewById(Ids.textRestore);

        // Builds four lines, each a bullet string followed by one benefit string, joined by
        // newlines with no trailing newline.
        textBenefits.setText(
                getContext().getString(Strings.bullet) + getContext().getString(Strings.benefitFirst)
                        + "\n" +
                        getContext().getString(Strings.bullet) + getContext().getString(Strings.benefitSecond)
                        + "\n" +
                        getContext().getString(Strings.bullet) + getContext().getString(Strings.benefitThird)
                        + "\n" +
                        getContext().getString(Strings.bullet) + getContext().getString(Strings.benefitFourth));

        // The annual plan is the default choice. It is checked before the change listener is set,
        // so updateRadioStyles does not run for this first check.
        radioPremiumYear.setChecked(true);

        radioGroupPremium.setOnCheckedChangeListener((group, checkedId) -> {
            updateRadioStyles(radioPremiumMonth, radioPremiumYear, radioPremiumForever,
                    group, checkedId);
        });

        // The cast throws ClassCastException if the owner is another Activity type, while a null
        // owner passes through as null.
        MainBaseActivity activity = (MainBaseActivity) getOwnerActivity();

        // The sync runs each time the dialog is created, independent of any button press, and its
        // result only updates activity flags, not the views.
        Purchases.getSharedInstance().syncPurchases(new SyncPurchasesCallback() {
            public void onError(PurchasesError error) {
                Log.d("APP_REV", "Paywall syncPurchases onError = " + error.getMessage());
            }

            public void onSuccess(CustomerInfo customerInfo) {
                Log.d("APP_REV", "Paywall syncPurchases customerInfo.entitlements = " +
                        customerInfo.getEntitlements().getAll());
                // Any active entitlement counts as both purchased and subscribed, and none clears
                // both, so after a sync the two flags are always equal.
                if (customerInfo.getEntitlements().getActive().isEmpty()) {
                    Log.d("APP_REV", "Paywall syncPurchases customerInfo.getEntitlements()" +
                            ".getActive().isEmpty() = true");
                    activity.purchased = false;
                    activity.subscribed = false;
                } else {
                    Log.d("APP_REV", "Paywall syncPurchases customerInfo.getEntitlements()" +
                            ".getActive().isEmpty() = false");
                    activity.purchased = true;
                    activity.subscribed = true;
                }
                // Both flags are persisted under separate keys after every successful sync.
                activity.savePremiumStatus("premiumForever", activity.purchased);
                activity.savePremiumStatus("premiumSubscription", activity.subscribed);
            }
        });

        // The result arrives asynchronously, so until it does the labels keep their layout text
        // and the package fields stay null.
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            public void onError(PurchasesError error) {
                Log.d("APP_REV", "getOfferings error = " + error.getMessage());
            }

            public void onReceived(Offerings offerings) {
                // With no current offering nothing changes. Each subscription label reads title,
                // colon, formatted price, slash, unit and an asterisk, then a newline and the
                // subscription note.
                if (offerings.getCurrent() != null) {
                    monthlyPackage = offerings.getCurrent().getMonthly();
                    StoreProduct product = offerings.getCurrent().getMonthly().getProduct();
                    radioPremiumMonth.setText(getContext().getString(Strings.monthlyTitle) + ": " +
                            product.getPrice().getFormatted() + "/" +
                            getContext().getString(Strings.monthUnit) + "*" + "\n" +
                            getContext().getString(Strings.subscriptionNote));

                    annualPackage = offerings.getCurrent().getAnnual();
                    product = offerings.getCurrent().getAnnual().getProduct();
                    radioPremiumYear.setText(getContext().getString(Strings.annualTitle) + ": " +
                            product.getPrice().getFormatted() + "/" +
                            getContext().getString(Strings.yearUnit) + "*" + "\n" +
                            getContext().getString(Strings.subscriptionNote));

                    lifetimePackage = offerings.getCurrent().getLifetime();
                    product = offerings.getCurrent().getLifetime().getProduct();
                    // The lifetime label has no per-unit part and uses its own note text.
                    radioPremiumForever.setText(getContext().getString(Strings.lifetimeTitle) + ": " +
                            product.getPrice().getFormatted() + "\n" +
                            getContext().getString(Strings.lifetimeNote));
                }
            }
        });

        textRestore.setOnClickListener(v -> onRestoreClicked(activity, v));
        buttonPurchase.setOnClickListener(v -> onPurchaseClicked(radioGroupPremium, activity, v));
        buttonDismiss.setOnClickListener(v -> onDismissClicked(v));
    }

    /**
     * Closes the dialog without touching any premium state.
     */
    private void onDismissClicked(View unusedView) {
        this.dismiss();
    }

    // Resets all three plan buttons to the same background drawable.
    private void updateRadioStyles(RadioButton radioButton1, RadioButton radioButton2,
                                   RadioButton radioButton3,
                                   RadioGroup group, int checkedId) {
        radioButton1.setBackground(
                ContextCompat.getDrawable(getContext(), Drawables.radioBackground));
        radioButton2.setBackground(
                ContextCompat.getDrawable(getContext(), Drawables.radioBackground));
        radioButton3.setBackground(
                ContextCompat.getDrawable(getContext(), Drawables.radioBackground));
    }

    private void onPurchaseClicked(RadioGroup radioGroupPremium,
                                   MainBaseActivity activity,
                                   View unusedView) {
        Package packageSelected = null;

        // Maps the checked radio id to the matching package field; an unmatched id, such as the -1
        // RadioGroup reports when nothing is checked, leaves packageSelected null.
        int checkedId = radioGroupPremium.getCheckedRadioButtonId();
        if (checkedId == Ids.radioPremiumMonth) {
            packageSelected = monthlyPackage;
            Log.d("APP_REV", "monthly selected");
        } else if (checkedId == Ids.radioPremiumYear) {
            packageSelected = annualPackage;
            Log.d("APP_REV", "annual selected");
        } else if (checkedId == Ids.radioPremiumForever) {
            packageSelected = lifetimePackage;
            Log.d("APP_REV", "forever selected");
        }
        // Does nothing when there is no activity or the chosen package has not loaded yet, for
        // example on a tap before offerings arrive.
        if (activity != null && packageSelected != null) {
            Purchases.getSharedInstance().purchase(
                    new PurchaseParams.Builder(activity, packageSelected).build(),
                    new PurchaseResultListener(this, activity));
        }
    }

    private void onRestoreClicked(MainBaseActivity activity, View unusedView) {
        if (activity != null) {
            Purchases.getSharedInstance().restorePurchases(
                    new RestoreCallback(this, activity));
        }
        // This alert appears on every tap, before any restore result arrives and even when no
        // restore call was made; its positive button has no listener and only closes it.
        new AlertDialog.Builder(getContext(), Styles.alertDialog)
                .setTitle(getContext().getString(Strings.restoreTitle))
                .setMessage(getContext().getString(Strings.restoreMessage))
                .setPositiveButton(android.R.string.yes, null)
                .create()
                .show();
    }
}
