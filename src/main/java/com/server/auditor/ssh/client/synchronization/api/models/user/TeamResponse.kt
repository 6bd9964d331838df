package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The account's team.
 */
@Parcelize
@Serializable
data class TeamResponse(
    @SerialName("is_owner")
    val isOwner: Boolean = false,
    @SerialName("customer_id")
    val customerId: String? = null,
    @SerialName("create_time")
    val createTime: String? = null,
    @SerialName("private_key")
    val privateKey: String? = null,
    @SerialName("update_time")
    val updateTime: String? = null,
    @SerialName("name")
    val name: String? = null,
    @SerialName("member_id")
    val memberId: Int? = null,
    @SerialName("owner_id")
    val ownerId: Int? = null,
    @SerialName("status")
    val status: String? = null,
    @SerialName("user_role")
    val userRole: String? = null,
    @SerialName("owner")
    val owner: String = "",
    @SerialName("slots_count")
    val slotsCount: Int = 0,
    @SerialName("encryption_schema")
    val encryptionSchema: String? = null,
    @SerialName("two_factor_auth")
    val twoFactorAuth: Boolean = false,
    @SerialName("id")
    val id: Int = 0,
    @SerialName("members_count")
    val membersCount: Int = 0,
    @SerialName("team_permissions")
    val teamPermissions: List<String> = emptyList(),
) : Parcelable
