package uf

import android.net.nsd.NsdServiceInfo
import suggestions.SuggestionItem

/**
 * A service found on the local network and resolved to its host address and port.
 */
class NsdSuggestionItem(private val serviceInfo: NsdServiceInfo, val priority: Int) : SuggestionItem {

    override val title: String
        get() = serviceInfo.serviceName

    override val address: String
        get() = serviceInfo.host?.hostAddress.orEmpty()

    override val port: Int
        get() = serviceInfo.port

    override fun key(): Any = "$address:$port"
}
