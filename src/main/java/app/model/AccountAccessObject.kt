package app.model

import kotlinx.serialization.Serializable

/**
 * One of the account's access objects as the account sync stores it: its title and, when it has
 * one, the term of its plan.
 */
@Serializable
data class AccountAccessObject(
    val title: String,
    val term: SubscriptionTerm? = null
)
