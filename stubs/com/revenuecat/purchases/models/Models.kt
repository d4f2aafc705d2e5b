// Stand-in for the RevenueCat SDK's store models (not served).
package com.revenuecat.purchases.models

class Price(val formatted: String)

class StoreProduct(val price: Price)

class StoreTransaction(val product: StoreProduct)
