/*
 * Carries the features the server grants the account, read from the "authorized_features" object
 * of an AccountResponse, and parcelable so it can travel inside that response.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The six plain flags become false when their key is missing. The other flags stay null in that
 * case, so null marks a value the server did not send rather than false. serviceIds is also null
 * when absent, not an empty list.
 */
@Parcelize
@Serializable
data class AuthorizedFeaturesResponse(
    @SerialName("automation")
    val automation: Boolean = false,
    @SerialName("mosh")
    val mosh: Boolean = false,
    @SerialName("port")
    val port: Boolean = false,
    @SerialName("hostname")
    val hostname: Boolean = false,
    @SerialName("snippets")
    val snippets: Boolean = false,
    @SerialName("identity")
    val identity: Boolean = false,
    @SerialName("service_ids")
    val serviceIds: List<String>? = null,
    @SerialName("is_eligible_for_trial_extend")
    val isEligibleForTrialExtend: Boolean? = null,
    @SerialName("show_multikey_promotion")
    val showMultiKeyPromotion: Boolean? = null,
    @SerialName("show_presence_effect")
    val showPresenceEffect: Boolean? = null,
    @SerialName("generate_multi_key_pair")
    val generateMultiKeyPair: Boolean? = null,
    @SerialName("show_create_team_promotions")
    val showCreateTeamPromotions: Boolean? = null,
    @SerialName("show_bell")
    val showBell: Boolean? = null,
    @SerialName("multiple_vaults")
    val multipleVaults: Boolean? = null,
) : Parcelable
