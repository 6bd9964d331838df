/*
 * Returns a fragment's arguments Bundle on each call, throwing IllegalStateException when the
 * fragment has none.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.os.Bundle
import androidx.fragment.app.Fragment

class ArgumentsSupplier(private val fragment: Fragment) : () -> Bundle {
    override fun invoke() = fragment.arguments ?: throw IllegalStateException(
        "Fragment $fragment has null arguments"
    )
}
