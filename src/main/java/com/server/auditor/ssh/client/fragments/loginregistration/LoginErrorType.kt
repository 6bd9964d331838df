/*
 * Every case is made parcelable with @Parcelize, so an error can travel in a Bundle, as
 * LoginErrorContainer does. The cases without data are data objects, so an error read back from a
 * parcel still compares equal to the object. AuthIsBlocked carries a nullable seconds count, and
 * LoginMinimalVersionError carries a MinimalVersionErrorModel instead of text.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Parcelable
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import kotlinx.parcelize.Parcelize

/**
 * The kinds of sign-in error a step reports; those with a message carry the server's text.
 */
sealed class LoginErrorType : Parcelable {

    @Parcelize
    data class AppIsOutDated(val message: String) : LoginErrorType()

    @Parcelize
    data object ClientNotAgreeServerPublicData : LoginErrorType()

    @Parcelize
    data object CannotInitializeClientSession : LoginErrorType()

    @Parcelize
    data object LoginFailed : LoginErrorType()

    @Parcelize
    data object NetworkError : LoginErrorType()

    @Parcelize
    data class KeyGenerationFail(val message: String) : LoginErrorType()

    @Parcelize
    data class SignInInvalidCredentials(val message: String) : LoginErrorType()

    @Parcelize
    data object SignInUnexpectedError : LoginErrorType()

    @Parcelize
    data class LoginMinimalVersionError(val error: MinimalVersionErrorModel) : LoginErrorType()

    @Parcelize
    data class LoginError(val message: String) : LoginErrorType()

    @Parcelize
    data class UserScheduledToDelete(val message: String) : LoginErrorType()

    @Parcelize
    data class AuthIsBlocked(val seconds: Int?) : LoginErrorType()

    @Parcelize
    data object TeamSSORequired : LoginErrorType()
}
