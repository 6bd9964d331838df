package com.server.auditor.ssh.client.models.account

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The proof of a human that an e-mail sign-up sends along: a reCAPTCHA or a Play Integrity token.
 */
sealed class SecurityToken : Parcelable {

    @Parcelize
    data class ReCaptchaToken(val token: String) : SecurityToken()

    @Parcelize
    data class PlayIntegrityToken(val token: String) : SecurityToken()
}
