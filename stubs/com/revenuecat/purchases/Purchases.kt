// Stand-in for the RevenueCat billing SDK (not served; billing is not rebuilt). It answers unpaid:
// no active entitlement, no current offering, and a purchase ends in onError. Only a test's own
// call sets customerInfo, offerings or purchaseResult otherwise.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.interfaces.SyncPurchasesCallback
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction

enum class LogLevel { DEBUG }

class PurchasesConfiguration(val apiKey: String) {
    class Builder(context: Context, private val apiKey: String) {
        fun build() = PurchasesConfiguration(apiKey)
    }
}

class PurchasesError(val message: String)

/** Entitlement identifiers, each with whether it is active. */
class EntitlementInfos(val all: Map<String, Boolean>) {
    val active: Map<String, Boolean> get() = all.filterValues { it }
}

class CustomerInfo(val entitlements: EntitlementInfos)

class Package(val product: StoreProduct)

class Offering(val monthly: Package?, val annual: Package?, val lifetime: Package?)

class Offerings(val current: Offering?)

class PurchaseParams(val packageToPurchase: Package) {
    class Builder(activity: Activity, private val packageToPurchase: Package) {
        fun build() = PurchaseParams(packageToPurchase)
    }
}

class Purchases private constructor() {
    var customerInfo = CustomerInfo(EntitlementInfos(emptyMap()))
    var offerings = Offerings(null)
    /** What the next purchase leaves; null makes it fail. */
    var purchaseResult: CustomerInfo? = null

    /**
     * These callbacks run synchronously, unlike RevenueCat, which answers asynchronously.
     */
    fun syncPurchases(callback: SyncPurchasesCallback) = callback.onSuccess(customerInfo)

    fun getCustomerInfo(callback: ReceiveCustomerInfoCallback) = callback.onReceived(customerInfo)

    fun restorePurchases(callback: ReceiveCustomerInfoCallback) = callback.onReceived(customerInfo)

    fun getOfferings(callback: ReceiveOfferingsCallback) = callback.onReceived(offerings)

    /**
     * Never opens a store purchase flow, unlike RevenueCat; it only reads purchaseResult.
     */
    fun purchase(params: PurchaseParams, callback: PurchaseCallback) {
        val result = purchaseResult
        if (result == null) {
            callback.onError(PurchasesError("The store is not available"), false)
        } else {
            customerInfo = result
            callback.onCompleted(StoreTransaction(params.packageToPurchase.product), result)
        }
    }

    companion object {
        @JvmStatic
        var logLevel = LogLevel.DEBUG

        @JvmStatic
        lateinit var sharedInstance: Purchases
            private set

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases {
            sharedInstance = Purchases()
            return sharedInstance
        }
    }
}
