package app.history

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The stored form of ForcedActionIdsStore's list: {"ids": [...]}.
 */
@Serializable
data class ForcedActionIdsPayload(
    @SerialName("ids")
    val ids: List<Int>? = null,
)
