/*
 * Base activity that sets up the screen, binds to SoundPlayerService, and half a second after
 * creation loads a banner and an interstitial ad, with subclasses deciding through shouldHideAds
 * whether ads may appear. onCreate calls setupContent before anything that looks up R.id.adView,
 * so a subclass must set a layout containing that container there. The delayed initAds runs
 * initializeAdLibs, loadAds and initViews in that order; loadAds creates the single adRequest that
 * setupBanner and loadInterstitial both pass to the ad library. interstitialAd holds at most one
 * loaded interstitial, and a new one is requested after each dismissal while ads are shown.
 */
package com.garvevik.audiosoundsprojects;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

import h1.h_2;
import h1.l_2;
import h1.m_2;
import h1.t_2;

import java.util.Arrays;
import java.util.List;

public abstract class AdSupportActivity extends AppCompatActivity
{
    protected SharedPreferences preferences;
    /**
     * soundService is null and serviceBound false until onServiceConnected runs, which happens
     * asynchronously after bindService in onCreate.
     */
    protected SoundPlayerService soundService;
    protected boolean serviceBound;
    /**
     * While this stays false, initializeAdLibs only logs; a subclass must set it before initAds
     * runs, 500 ms after onCreate.
     */
    protected boolean adsEnabled = false;

    /**
     * Null until loadAds builds it, so loadInterstitial must not be called before loadAds.
     */
    private h1.g_2 adRequest;
    private h1.i_2 bannerAd;
    /**
     * Null whenever no interstitial is ready: before the first load, after a failed load, and once
     * one has been shown or dismissed.
     */
    protected u1.a_2 interstitialAd;

    protected Handler handler = new Handler();
    /**
     * Kept in a field so onDestroy can cancel the delayed initialisation.
     */
    private Runnable initRunnable;

    protected abstract void initViews();

    public abstract void setupContent();

    public abstract boolean shouldHideAds();

    /**
     * Reserves the banner's height in the adView container before any banner exists, so the layout
     * does not jump when the ad arrives.
     */
    protected void adjustBannerHeight()
    {
        RelativeLayout relativeLayout = findViewById(R.id.adView);
        ViewGroup.LayoutParams relativeLayoutParams = relativeLayout.getLayoutParams();
        relativeLayoutParams.height = buildAdSize().c(this);
        relativeLayout.requestLayout();
        Log.d("ZDNPLX_ADS", "SMART_BANNER height = " + buildAdSize().c(this));
    }

    private h_2 buildAdSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Converts the screen width to density-independent units, for example 1080 px at density
        // 2.625 gives 411.4, truncated to 411.
        float widthDP = outMetrics.widthPixels / outMetrics.density;
        int adWidth = (int) widthDP;
        return h_2.a(this, adWidth);
    }

    /**
     * Shared by every banner created in setupBanner; on load the visibility is recomputed because
     * shouldHideAds may change while the request is pending, and a failed load only logs.
     */
    h1.d_2 bannerListener = new h1.d_2()
    {
        @Override
        public void k()
        {
            Log.d("ZDNPLX_ADS", "AdMob banner onAdLoaded");
            // GONE here also releases the container's space, unlike the INVISIBLE used in
            // hideBannerIfNeeded and setupBanner.
            bannerAd.setVisibility(shouldHideAds() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void f(m_2 errorCode)
        {
            Log.d("ZDNPLX_ADS", "AdMob banner onAdFailedToLoad - " + errorCode.c());
        }
    };

    /**
     * Asynchronous: returns at once and the callback later fills or clears interstitialAd,
     * replacing any earlier reference.
     */
    public void loadInterstitial()
    {
        u1.a_2.b(this, getString(R.string.interstitial_id), adRequest,
            new u1.b_2()
            {
                @Override
                public void a(m_2 adError)
                {
                    Log.d("ZDNPLX_ADS", "AdMob interstitial onAdFailedToLoad - " + adError.c());
                    interstitialAd = null;
                }

                @Override
                public void b(Object ad)
                {
                    onInterstitialLoaded((u1.a_2)ad);
                }

                public void onInterstitialLoaded(@NonNull u1.a_2  interstitial)
                {
                    interstitialAd = interstitial;
                    Log.d("ZDNPLX_ADS", "AdMob interstitial onAdLoaded");
                    interstitialAd.c(new l_2()
                    {
                        @Override
                        public void b()
                        {
                            Log.d("ZDNPLX_ADS", "AdMob interstitial was dismissed.");
                            // Don't forget to set the ad reference to null so you
                            // don't show the ad a second time.
                            interstitialAd = null;
                            // Only a dismissal triggers the next request, and only while ads are
                            // allowed.
                            if (!shouldHideAds())
                            {
                                // Request the next interstitial.
                                loadInterstitial();
                            }
                        }

                        @Override
                        public void c(h1.b_2 error)
                        {
                            Log.d("ZDNPLX_ADS", "AdMob interstitial failed to show.");
                        }

                        @Override
                        public void e()
                        {
                            // Cleared once shown, so displayInterstitial does nothing until a
                            // later load completes.
                            interstitialAd = null;
                            Log.d("ZDNPLX_ADS", "AdMob interstitial was shown.");
                        }
                    });
                }
            });
    }

    /**
     * initViews runs after the ad setup, so view initialisation in subclasses happens only after
     * the 500 ms delay.
     */
    protected void initAds()
    {
        initializeAdLibs();
        loadAds();
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupContent();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        adjustBannerHeight();

        // initialize the ads after a short delay
        initRunnable = () -> initAds();
        // Defers ad loading by 500 ms so onCreate returns before the ad library work starts.
        handler.postDelayed(initRunnable, 500);

        Intent playIntent = new Intent(this, SoundPlayerService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // serviceConnection.
        bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy()
    {
        // Drops the pending initAds if the activity is destroyed within the delay.
        handler.removeCallbacks(initRunnable);
        // bannerAd exists only if setupBanner ran, which needs ads to have been allowed when
        // loadAds ran.
        if(bannerAd != null)
        {
            bannerAd.a();
        }
        super.onDestroy();
    }

    protected ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name,
                                    IBinder service)
        {
            SoundPlayerService.LocalBinder binder = (SoundPlayerService.LocalBinder)service;
            // Get service object
            soundService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onResume()
    {
        super.onResume();

        hideBannerIfNeeded();
    }

    protected void hideBannerIfNeeded()
    {
        // INVISIBLE keeps the reserved banner height in place.
        if (shouldHideAds() && bannerAd != null)
        {
            bannerAd.setVisibility(View.INVISIBLE);
        }
    }

    public void displayInterstitial()
    {

        Log.d("ZDNPLX_ADS", "displayInterstitial");
        // Nothing is queued: if ads are hidden or no interstitial is loaded yet, the call is
        // simply dropped.
        if (!shouldHideAds())
        {
            if (interstitialAd != null)
            {
                Log.d("ZDNPLX_ADS", "showAdmobInterstitial");
                interstitialAd.e(this);
            }
        }
    }

    protected void initializeAdLibs()
    {
        Log.d("ZDNPLX_ADS", "inside initializeAdLibs");
        if (adsEnabled)
        {
            Log.d("ZDNPLX_ADS", "START initializeAdLibs");

            // Two test device ids come from string resources and the third is a literal.
            List<String> testDeviceIds = Arrays.asList(getString(R.string.test_device_id1),
                                                   getString(R.string.test_device_id2),
                                                   "B3EEABB8EE11C2BE770B684D95219ECB");
            MobileAds.c(
                    new t_2.a_2()
                    .b(testDeviceIds)
                    .a());
        }
    }

    protected void loadAds()
    {
        // A fresh request object is built on each loadAds call and reused by the banner and the
        // interstitial.
        adRequest = new h1.g_2.a_2().g();
        if (!shouldHideAds())
        {
            setupBanner();
            loadInterstitial();
        }
    }

    private void setupBanner()
    {
        // The banner is created in code and added to the adView container sized earlier by
        // adjustBannerHeight.
        bannerAd = new h1.i_2(this);
        bannerAd.setAdUnitId(getString(R.string.banner_id));

        RelativeLayout layout = findViewById(R.id.adView);
        layout.addView(bannerAd);
        if (shouldHideAds())
        {
            bannerAd.setVisibility(View.INVISIBLE);
        }
        else
        {
            bannerAd.setVisibility(View.VISIBLE);
        }

        // Listener and size are set before the load call so the load uses this width and its
        // result reaches bannerListener.
        bannerAd.setAdListener(bannerListener);

        h_2 adSize = buildAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.b(adRequest);
    }
}
