package com.server.auditor.ssh.client.navigation

/** Price text as the offer screens show it: the currency symbol, then the amount. */
object NsdSearchView {

    @JvmStatic
    fun formatPrice(symbol: String, amount: String): String = symbol + amount
}
