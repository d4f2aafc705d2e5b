/*
 * Configures the purchases library with an API key from string resources and starts mobile ads
 * initialization when the process starts, before any activity runs. It then creates a
 * StartupHelper and keeps it in a static field.
 */
package com.garvevik.audiosoundsprojects;

import common.StartupHelper;
import common.Strings;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.revenuecat.purchases.LogLevel;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;

public class MyApplication extends Application
{
    private static StartupHelper startupHelper;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d("ZDNPLX_REV", "Purchases.configure");
        Purchases.setLogLevel(LogLevel.DEBUG);
        Purchases.configure(new PurchasesConfiguration.Builder(this, getString(Strings.revenueCatApiKey)).build());
        MobileAds.initialize(this, MyApplication::onAdsInitialized);
        MobileAds.b(getResources().getBoolean(common.Bools.adsInitEnabled));
        startupHelper = new StartupHelper(this);
    }

    /**
     * Completion callback for ad initialization; it takes no action on the result.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus)
    {

    }
}
