package com.server.auditor.ssh.client.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A nullable id passed as a navigation argument.
 */
@Parcelize
data class NavigationLong(val value: Long?) : Parcelable
