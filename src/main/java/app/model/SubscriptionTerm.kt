package app.model

import kotlinx.serialization.Serializable

/**
 * Start and end of an access object's plan, kept as the server sends them.
 */
@Serializable
data class SubscriptionTerm(
    val start: String,
    val end: String
)
