// Stand-in for the AdMob SDK's initialization types (the SDK is not served).
package com.google.android.gms.ads.initialization

class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
