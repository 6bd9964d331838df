package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A sign-in error handed back from the code step to the password step (through the saved state of the back
 * stack entry).
 */
@Parcelize
data class LoginErrorContainer(val typedError: LoginErrorType) : Parcelable
