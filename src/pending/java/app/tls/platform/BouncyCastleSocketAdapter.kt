package app.tls.platform

import tls.AlpnProtocols
import tls.BouncyCastleRuntime
import org.bouncycastle.jsse.BCSSLSocket
import javax.net.ssl.SSLSocket

class BouncyCastleSocketAdapter : PlatformSocketAdapter {

    override fun isSupported(sslSocket: SSLSocket) = sslSocket is BCSSLSocket

    override fun isAvailable(): Boolean = BouncyCastleRuntime.runtime.isAvailable()

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // An empty ALPN result means no protocol was negotiated, so it is reported as null.
        return (sslSocket as BCSSLSocket).applicationProtocol.takeIf { it != "" }
    }

    override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<*>) {
        if (isSupported(sslSocket)) {
            sslSocket as BCSSLSocket
            sslSocket.apply {
                // Other parameters on the socket are written back unchanged, along with the new
                // ALPN list.
                val params = parameters
                params.applicationProtocols = AlpnProtocols.Companion.encode(protocols).toTypedArray()
                parameters = params
            }
        }
    }

    companion object {
        val factory: SocketAdapterFactory.Factory = object : SocketAdapterFactory.Factory {
            override fun isSupported(sslSocket: SSLSocket): Boolean {
                // The `&&` short-circuits, so the socket type is not checked when the runtime is
                // unavailable.
                return BouncyCastleRuntime.runtime.isAvailable() && sslSocket is BCSSLSocket
            }

            override fun create(sslSocket: SSLSocket): PlatformSocketAdapter = BouncyCastleSocketAdapter()
        }
    }
}
