/*
 * Lets OkHttp configure Conscrypt sockets and read back the negotiated ALPN protocol through
 * Conscrypt's static helpers. The companion factory creates an adapter only for Conscrypt sockets,
 * and only when the Conscrypt platform is supported.
 */
package app.tls.platform

import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter
import org.conscrypt.Conscrypt
import javax.net.ssl.SSLSocket

class ConscryptSocketAdapter : SocketAdapter {

    override fun matchesSocket(sslSocket: SSLSocket) = Conscrypt.isConscrypt(sslSocket)

    override fun isSupported(): Boolean {
        return ConscryptPlatform.isSupported
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // Returns null for sockets that Conscrypt does not own, rather than failing.
        return if (matchesSocket(sslSocket)) Conscrypt.getApplicationProtocol(sslSocket) else null
    }

    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        if (matchesSocket(sslSocket)) {
            // Besides setting ALPN, this switches session tickets on; neither call is made for
            // other sockets.
            Conscrypt.setUseSessionTickets(sslSocket, true)
            Conscrypt.setApplicationProtocols(sslSocket, Platform.alpnProtocolNames(protocols).toTypedArray())
        }
    }

    companion object {
        val factory: DeferredSocketAdapter.Factory = object : DeferredSocketAdapter.Factory {
            override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                return ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)
            }

            override fun create(sslSocket: SSLSocket): SocketAdapter = ConscryptSocketAdapter()
        }
    }
}
