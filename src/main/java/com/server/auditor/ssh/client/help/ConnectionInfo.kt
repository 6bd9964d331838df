package com.server.auditor.ssh.client.help

import android.content.Context

/**
 * A message for the user: a string resource, or a text as it came (from the server, say).
 */
sealed class ConnectionInfo {

    abstract fun getString(context: Context): String

    /**
     * A string resource, formatted with the given arguments when it has placeholders.
     */
    class MessageResId(val resId: Int, vararg val formatArgs: Any) : ConnectionInfo() {
        override fun getString(context: Context): String = context.getString(resId, *formatArgs)
    }

    class ErrorMessage(val message: String) : ConnectionInfo() {
        override fun getString(context: Context): String = message
    }
}
