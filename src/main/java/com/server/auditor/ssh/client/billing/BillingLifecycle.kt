package com.server.auditor.ssh.client.billing

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Holds the connection to the store's billing service: once it is up, the products for sale are asked for and
 * kept; purchases are asked for on request, and the purchase a billing flow makes is handed to whoever waits for it.
 */
class BillingLifecycle(context: Context) {

    val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener { billingResult, purchases -> onPurchasesUpdated(billingResult, purchases.orEmpty()) }
        .enablePendingPurchases()
        .build()

    /** The subscriptions the store has for sale, as it answered last. */
    @Volatile
    var productDetails: List<ProductDetails> = emptyList()
        private set

    private var purchaseWaiter: CancellableContinuation<Pair<Int, List<Purchase>>>? = null

    /** Connects once; later calls while connected do nothing. */
    fun connect() {
        if (billingClient.isReady) {
            return
        }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun queryProductDetails() {
        val products = ProSubscriptionType.values().map { it.productId }.distinct().map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it)
                .setProductType(BillingClient.ProductType.SUBS).build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(params) { billingResult, details ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                productDetails = details
            }
        }
    }

    /** The store's answer code and the account's subscriptions. */
    suspend fun queryPurchases(): Pair<Int, List<Purchase>> = suspendCancellableCoroutine { continuation ->
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
            continuation.resume(billingResult.responseCode to purchases)
        }
    }

    /** Waits for the store to report the outcome of the billing flow it shows. */
    suspend fun awaitPurchaseUpdate(): Pair<Int, List<Purchase>> = suspendCancellableCoroutine { continuation ->
        purchaseWaiter = continuation
    }

    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>) {
        val waiter = purchaseWaiter ?: return
        purchaseWaiter = null
        waiter.resume(billingResult.responseCode to purchases)
    }
}
