package com.server.auditor.ssh.client.billing

import analytics.Analytics
import android.app.Activity
import app.sync2.TrialPromoShowedInteractor
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import pin.PinRepository
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The store's side of a plan: the offers for sale, buying one, acknowledging a purchase with the store once the
 * account server has confirmed it, and where the account stands with the store.
 */
class BillingManager(
    private val billingLifecycle: BillingLifecycle,
    private val billingRepository: BillingRepository,
    private val store: PinRepository,
    private val trialPromoShowedInteractor: TrialPromoShowedInteractor,
    private val analytics: Analytics,
) {

    /** Where the account stands with the store, from the store's answer to a purchase query. */
    enum class PurchaseState {
        Pending, Purchased, NotPurchased, Unknown, Error, Cancelled, Failed, NotFound, Unavailable, Retry, NoNetwork,
        Expired
    }

    sealed class PurchaseResult {
        data class Purchased(val info: AcknowledgeSubscriptionInfo) : PurchaseResult()
        data object Cancelled : PurchaseResult()
        data class Error(val responseCode: Int) : PurchaseResult()
    }

    /** The offer of the type among the products the store has for sale, or null when it sells none. */
    fun getSubscriptionDetails(type: BillingSubscriptionType): ProductDetails.SubscriptionOfferDetails? =
        productOf(type)?.subscriptionOfferDetails?.firstOrNull { it.offerId == type.offerId }

    fun isTrialUsed(): Boolean = store.isTrialUsed

    /** Runs the store's billing flow for the offer and waits for the purchase it reports. */
    suspend fun purchaseSubscription(
        activity: Activity,
        type: BillingSubscriptionType,
        screen: String,
    ): PurchaseResult {
        val product = productOf(type)
        val offer = getSubscriptionDetails(type)
        if (product == null || offer == null) {
            analytics.trackPurchaseUnavailable(screen)
            return PurchaseResult.Error(BillingResponseCode.ITEM_UNAVAILABLE)
        }
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product).setOfferToken(offer.offerToken).build()
            )
        ).build()
        val launched = billingLifecycle.billingClient.launchBillingFlow(activity, params)
        if (launched.responseCode != BillingResponseCode.OK) {
            return resultOf(launched.responseCode, emptyList())
        }
        val (code, purchases) = billingLifecycle.awaitPurchaseUpdate()
        return resultOf(code, purchases)
    }

    /** Confirms the purchase with the account server, then acknowledges it with the store; true when both took it. */
    suspend fun acknowledgePurchase(info: AcknowledgeSubscriptionInfo): Boolean {
        if (!billingRepository.verifyPurchase(info.purchaseToken, info.products)) {
            return false
        }
        if (!info.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(info.purchaseToken).build()
            val code = suspendCancellableCoroutine { continuation ->
                billingLifecycle.billingClient.acknowledgePurchase(params) { continuation.resume(it.responseCode) }
            }
            if (code != BillingResponseCode.OK) {
                return false
            }
        }
        store.add(info.purchaseToken)
        store.markTrialUsed()
        trialPromoShowedInteractor.markShown()
        analytics.reportPurchaseVerified()
        return true
    }

    /** Asks the store for the account's subscriptions. */
    suspend fun getPurchaseState(): PurchaseState {
        val (code, purchases) = billingLifecycle.queryPurchases()
        return stateOf(code, purchases.map { store.contains(it.purchaseToken) })
    }

    private fun productOf(type: BillingSubscriptionType): ProductDetails? =
        billingLifecycle.productDetails.firstOrNull { it.productId == type.productId }

    companion object {

        @JvmStatic
        fun resultOf(responseCode: Int, purchases: List<Purchase>): PurchaseResult = when (responseCode) {
            BillingResponseCode.OK -> purchases.firstOrNull()?.let {
                PurchaseResult.Purchased(AcknowledgeSubscriptionInfo(it.purchaseToken, it.products, it.isAcknowledged))
            } ?: PurchaseResult.Cancelled
            BillingResponseCode.USER_CANCELED -> PurchaseResult.Cancelled
            else -> PurchaseResult.Error(responseCode)
        }

        /** The state from the store's answer code and, for each purchase it holds, whether the server confirmed it. */
        @JvmStatic
        fun stateOf(responseCode: Int, confirmed: List<Boolean>): PurchaseState = when (responseCode) {
            BillingResponseCode.OK -> when {
                confirmed.isEmpty() -> PurchaseState.NotFound
                confirmed.any { it } -> PurchaseState.Purchased
                else -> PurchaseState.Pending
            }
            BillingResponseCode.USER_CANCELED -> PurchaseState.Cancelled
            BillingResponseCode.SERVICE_DISCONNECTED -> PurchaseState.Retry
            BillingResponseCode.NETWORK_ERROR, BillingResponseCode.SERVICE_UNAVAILABLE -> PurchaseState.NoNetwork
            BillingResponseCode.BILLING_UNAVAILABLE, BillingResponseCode.ITEM_UNAVAILABLE -> PurchaseState.Unavailable
            BillingResponseCode.ITEM_NOT_OWNED -> PurchaseState.NotPurchased
            BillingResponseCode.ERROR -> PurchaseState.Failed
            else -> PurchaseState.Error
        }
    }
}
