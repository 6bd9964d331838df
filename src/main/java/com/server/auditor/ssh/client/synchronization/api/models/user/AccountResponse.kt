package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The signed-in account; email is null when the server sends none, and then the e-mail signed in with stands.
 */
@Parcelize
@Serializable
data class AccountResponse(
    @SerialName("user_id")
    val userId: Int? = null,
    @SerialName("login")
    val login: String? = null,
    @SerialName("is_active")
    val isActive: Boolean = false,
    @SerialName("is_verified")
    val isVerified: Boolean = false,
    @SerialName("is_admin")
    val isAdmin: Boolean = false,
    @SerialName("is_account_admin")
    val isAccountAdmin: Boolean = false,
    @SerialName("feature_toggles")
    val featureToggles: FeatureTogglesResponse? = null,
    @SerialName("authorized_features")
    val authorizedFeatures: AuthorizedFeaturesResponse? = null,
    @SerialName("name")
    val name: String? = null,
    @SerialName("access_key")
    val accessKey: String? = null,
    @SerialName("class_name")
    val className: String? = null,
    @SerialName("external_id")
    val externalId: String? = null,
    @SerialName("current_period")
    val currentPeriod: CurrentPeriodResponse? = null,
    @SerialName("invite_to_team")
    val inviteToTeam: Boolean? = null,
    @SerialName("promotions")
    val promotions: PromotionsResponse? = null,
    @SerialName("email")
    val email: String? = null,
    @SerialName("pro_mode")
    val proMode: Boolean = false,
    @SerialName("plan_type")
    val planType: String? = null,
    @SerialName("has_sso")
    val hasSSO: Boolean = false,
    @SerialName("now")
    val now: String? = null,
    @SerialName("user_type")
    val userType: String? = null,
    @SerialName("team")
    val team: Boolean = false,
    @SerialName("expired_screen_type")
    val expiredScreenType: String? = null,
    @SerialName("two_factor_auth")
    val twoFactorAuth: Boolean = false,
) : Parcelable
