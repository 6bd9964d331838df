package app.tls.platform

import tls.AlpnProtocols
import tls.ConscryptRuntime
import org.conscrypt.Conscrypt
import javax.net.ssl.SSLSocket

class ConscryptSocketAdapter : PlatformSocketAdapter {

    override fun isSupported(sslSocket: SSLSocket) = Conscrypt.isConscrypt(sslSocket)

    override fun isAvailable(): Boolean {
        return ConscryptRuntime.runtime.isAvailable()
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // Sockets from other providers always report null rather than failing.
        return if (isSupported(sslSocket)) Conscrypt.getApplicationProtocol(sslSocket) else null
    }

    override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<*>) {
        if (isSupported(sslSocket)) {
            // Session tickets are enabled together with ALPN, and only on Conscrypt sockets.
            Conscrypt.setUseSessionTickets(sslSocket, true)
            Conscrypt.setApplicationProtocols(sslSocket, AlpnProtocols.encode(protocols).toTypedArray())
        }
    }

    companion object {
        val factory: SocketAdapterFactory.Factory = object : SocketAdapterFactory.Factory {
            override fun isSupported(sslSocket: SSLSocket): Boolean {
                // The `&&` short-circuits, so `isConscrypt` is never called when the runtime is
                // unavailable.
                return ConscryptRuntime.runtime.isAvailable() && Conscrypt.isConscrypt(sslSocket)
            }

            override fun create(sslSocket: SSLSocket): PlatformSocketAdapter = ConscryptSocketAdapter()
        }
    }
}
