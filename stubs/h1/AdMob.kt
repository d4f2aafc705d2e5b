// Stand-in for the AdMob SDK's classes under the names this app calls (the SDK is not served).
// Nothing is fetched: a request "loads" at once and the banner is a plain grey view.
@file:Suppress("ClassName")

package h1

import android.content.Context
import android.graphics.Color
import android.view.View

/** An ad error. */
open class b_2(private val message: String) {
    /** The error's message. */
    fun c(): String = message
}

/** A failed load. */
class m_2(message: String) : b_2(message)

/** Banner events: loaded, failed. */
abstract class d_2 {
    open fun k() {}
    open fun f(error: m_2) {}
}

/** Full-screen ad events: dismissed, failed to show, shown. */
abstract class l_2 {
    open fun b() {}
    open fun c(error: b_2) {}
    open fun e() {}
}

/** An ad request. */
class g_2 {
    class a_2 {
        fun g() = g_2()
    }
}

/** Request settings: the test devices. */
class t_2(val testDeviceIds: List<String>) {
    class a_2 {
        private var ids: List<String> = emptyList()
        fun b(ids: List<String>) = apply { this.ids = ids }
        fun a() = t_2(ids)
    }
}

/** A banner size: the given width in dp, 50 dp high. */
class h_2(val widthDp: Int) {
    fun c(context: Context): Int = (50 * context.resources.displayMetrics.density).toInt()

    companion object {
        @JvmStatic
        fun a(context: Context, widthDp: Int) = h_2(widthDp)
    }
}

/** The banner view; it shows as a grey bar of its size once loaded. */
class i_2(context: Context) : View(context) {
    var adUnitId: String? = null
    var adListener: d_2? = null
    var adSize: h_2? = null

    /** Loads the request. */
    fun b(request: g_2) {
        setBackgroundColor(Color.GRAY)
        adListener?.k()
    }

    /** Destroys the banner. */
    fun a() {
        adListener = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = adSize ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension((size.widthDp * resources.displayMetrics.density).toInt(), size.c(context))
    }
}
