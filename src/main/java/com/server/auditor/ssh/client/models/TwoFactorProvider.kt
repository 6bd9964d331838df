package com.server.auditor.ssh.client.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A way to get two-factor codes, as the provider picker lists it.
 */
data class TwoFactorProvider(
    val id: Long,
    @DrawableRes val icon: Int,
    @StringRes val name: Int,
    @StringRes val description: Int
)
