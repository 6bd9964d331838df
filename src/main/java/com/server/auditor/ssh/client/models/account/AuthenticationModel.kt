package com.server.auditor.ssh.client.models.account

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How the user signs in: with an e-mail (and, once asked for, a two-factor code), through the company's
 * single sign-on domain, or with a Firebase token of an outside provider.
 */
sealed class AuthenticationModel : Parcelable

@Parcelize
data class EmailAuthentication(
    val email: String,
    val code: String? = null,
    val securityToken: SecurityToken? = null,
) : AuthenticationModel()

@Parcelize
data class EnterpriseSingleSignOnAuthentication(val email: String, val domainToken: String) : AuthenticationModel()

@Parcelize
data class FirebaseSingleSignOnAuthentication(val email: String, val firebaseToken: String) : AuthenticationModel()
