/*
 * Holds the promotion flags from an AccountResponse's "promotions" object.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * facebook and srcFacebook fall back to false when absent. The other two stay null, so a value the
 * server did not send stays distinct from false.
 */
@Parcelize
@Serializable
data class PromotionsResponse(
    @SerialName("facebook")
    val facebook: Boolean = false,
    @SerialName("src_facebook")
    val srcFacebook: Boolean = false,
    @SerialName("has_desktop_device")
    val hasDesktopDevice: Boolean? = null,
    @SerialName("is_upgrade_to_business_via_vaults_available")
    val isUpgradeToBusinessViaVaultsAvailable: Boolean? = null,
) : Parcelable
