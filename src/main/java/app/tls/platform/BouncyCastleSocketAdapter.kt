/*
 * Lets OkHttp set ALPN on Bouncy Castle JSSE sockets and read back the negotiated protocol. The
 * companion factory matches only when the Bouncy Castle platform is supported and the socket is a
 * BCSSLSocket, and then creates an adapter.
 */
package app.tls.platform

import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.BouncyCastlePlatform
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter
import org.bouncycastle.jsse.BCSSLSocket
import javax.net.ssl.SSLSocket

class BouncyCastleSocketAdapter : SocketAdapter {

    override fun matchesSocket(sslSocket: SSLSocket) = sslSocket is BCSSLSocket

    override fun isSupported(): Boolean = BouncyCastlePlatform.isSupported

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // The cast is unchecked, so callers must pass a socket that matchesSocket accepts; an
        // empty protocol name is returned as null.
        return (sslSocket as BCSSLSocket).applicationProtocol.takeIf { it != "" }
    }

    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        if (matchesSocket(sslSocket)) {
            sslSocket as BCSSLSocket
            sslSocket.apply {
                // The parameters are changed through a local reference and assigned back through
                // the setter, so the socket receives the new ALPN list.
                val params = parameters
                params.applicationProtocols = Platform.alpnProtocolNames(protocols).toTypedArray()
                parameters = params
            }
        }
    }

    companion object {
        val factory: DeferredSocketAdapter.Factory = object : DeferredSocketAdapter.Factory {
            override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                return BouncyCastlePlatform.isSupported && sslSocket is BCSSLSocket
            }

            override fun create(sslSocket: SSLSocket): SocketAdapter = BouncyCastleSocketAdapter()
        }
    }
}
