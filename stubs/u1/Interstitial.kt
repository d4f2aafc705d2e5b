// Stand-in for the AdMob SDK's interstitial under the names this app calls (the SDK is not served).
// A load succeeds at once; showing reports the ad shown and then closed, as no screen is drawn.
@file:Suppress("ClassName")

package u1

import android.app.Activity
import android.content.Context
import h1.g_2
import h1.l_2
import h1.m_2

/** Interstitial load events: failed, loaded. */
abstract class b_2 {
    open fun a(error: m_2) {}
    open fun b(ad: Any) {}
}

/** An interstitial. */
class a_2 {
    private var callback: l_2? = null

    /** Sets the full-screen events' callback. */
    fun c(callback: l_2) {
        this.callback = callback
    }

    /** Shows the ad. */
    fun e(activity: Activity) {
        callback?.e()
        callback?.b()
    }

    companion object {
        /** Loads an interstitial for the ad unit. */
        @JvmStatic
        fun b(context: Context, adUnitId: String, request: g_2, callback: b_2) {
            callback.b(a_2())
        }
    }
}
