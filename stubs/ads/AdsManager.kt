// Stand-in for the app's external ad manager (not served): after init it holds one exit
// interstitial, which showInterstitial shows once.
package ads

import android.app.Activity
import android.content.Context

enum class AdProvider { MAIN }

class AdsManager private constructor() {
    private var provider: AdProvider? = null
    private var activity: Activity? = null
    private var ready = false

    fun setProvider(provider: AdProvider) = apply { this.provider = provider }

    fun setActivity(activity: Activity) = apply { this.activity = activity }

    fun init(context: Context) = apply { ready = true }

    /** True when an interstitial was shown. */
    fun showInterstitial(activity: Activity): Boolean {
        val shown = ready
        ready = false
        return shown
    }

    companion object {
        @JvmStatic
        fun create() = AdsManager()
    }
}
