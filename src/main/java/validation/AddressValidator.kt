package validation

import app.history.PortValidator
import app.history.ProxyAddressValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetAddress

/**
 * Checks what the steps of the port forwarding wizard take in: an address must be a host name or
 * IP address that resolves (looked up off the main thread), a port a number from 1 to 65535. The
 * listener hears how each check goes. Its callbacks do nothing unless overridden; the wizard's
 * presenters also take their screen's cancel, back, done and field-ready through them.
 */
class AddressValidator(private val listener: ResolveListener) {

    interface ResolveListener {
        fun onResolveStarted() = Unit

        fun onResolveSucceeded() = Unit

        /** The address did not resolve or the port is not a port. */
        fun onResolveFailed() = Unit

        fun onResolveFinished() = Unit

        fun showProgress() = Unit

        fun hideProgress() = Unit

        /** Same as onResolveFailed, for the steps that disable going on. */
        fun onHostInvalid() = Unit

        fun onFirstTextFieldReady() = Unit

        fun onDone() = Unit

        fun onCancel() = Unit

        fun onBackPressed() = Unit
    }

    /**
     * True when the address has the form of a host and resolves; progress shows meanwhile.
     */
    suspend fun resolveAddress(address: CharSequence): Boolean {
        listener.showProgress()
        listener.onResolveStarted()
        val text = address.toString().trim()
        val resolved = ProxyAddressValidator().validateProxyAddress(text).isValid &&
            withContext(Dispatchers.IO) { runCatching { InetAddress.getByName(text) }.isSuccess }
        report(resolved)
        listener.hideProgress()
        listener.onResolveFinished()
        return resolved
    }

    /**
     * True when the text is a port from 1 to 65535.
     */
    fun validate(port: CharSequence): Boolean {
        listener.onResolveStarted()
        val valid = isPort(port)
        report(valid)
        listener.onResolveFinished()
        return valid
    }

    private fun report(isValid: Boolean) {
        if (isValid) {
            listener.onResolveSucceeded()
        } else {
            listener.onResolveFailed()
            listener.onHostInvalid()
        }
    }

    companion object {
        /**
         * A port a forward can listen on or connect to: PortValidator's range without 0, which
         * would only ask for any free port.
         */
        @JvmStatic
        fun isPort(text: CharSequence?): Boolean {
            val port = text?.toString()?.trim()?.toIntOrNull() ?: return false
            return port != 0 && PortValidator().validatePort(port).isValid
        }
    }
}
