package app.util

import com.server.auditor.ssh.client.models.Identity

/**
 * Small conversions of the config editors' fields.
 */
object CoroutineUtils {

    @JvmStatic
    fun orDefault(value: String?, default: String): String = if (value.isNullOrEmpty()) default else value

    @JvmStatic
    fun getText(text: CharSequence?): String = text?.toString().orEmpty()

    /**
     * An identity that names no one: hidden, with no user name, password or key.
     */
    @JvmStatic
    fun isEmpty(identity: Identity?): Boolean = identity != null && !identity.isVisible &&
        identity.username.isNullOrEmpty() && identity.password.isNullOrEmpty() && identity.sshKey == null
}
