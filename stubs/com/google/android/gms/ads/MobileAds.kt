// Stand-in for the AdMob SDK's entry points that this app calls (the SDK is not served).
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import h1.t_2

object MobileAds {
    var enabled = false
    var requestConfiguration: t_2? = null

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // Calls back synchronously; AdMob calls back later.
        listener.onInitializationComplete(InitializationStatus())
    }

    /** The setup flag that the app passes in. */
    @JvmStatic
    fun b(enabled: Boolean) {
        this.enabled = enabled
    }

    /** Sets the request configuration. */
    @JvmStatic
    fun c(configuration: t_2) {
        requestConfiguration = configuration
    }
}
