/*
 * Supplies a fragment's arguments Bundle on demand, throwing IllegalStateException when the
 * fragment has no arguments set.
 */
package com.server.auditor.ssh.client.fragments.snippets

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class ArgumentsBundleProvider(private val fragment: Fragment) :
    Function0<Bundle> {
    override fun invoke(): Bundle {
        return fragment.getArguments() ?: throw IllegalStateException("Fragment " + fragment + " has null arguments")
    }
}
