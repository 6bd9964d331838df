package com.server.auditor.ssh.client.billing

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A plan the store sells: its product and the offer of it. */
sealed class BillingSubscriptionType(val productId: String, val offerId: String) : Parcelable {
    @Parcelize
    data class Pro(val type: ProSubscriptionType) : BillingSubscriptionType(type.productId, type.offerId)
}

enum class ProSubscriptionType(val productId: String, val offerId: String) {
    AnnualFreeTrial("pro_annual", "free-trial"),
    MonthlyFreeTrial("pro_monthly", "free-trial"),
}

/** A purchase the store made, to be acknowledged with the store and the account server. */
@Parcelize
data class AcknowledgeSubscriptionInfo(
    val purchaseToken: String,
    val products: List<String>,
    val isAcknowledged: Boolean,
) : Parcelable
