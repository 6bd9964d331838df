package requests

import analytics.AnalyticsScreen

/**
 * What an analytics report of a copy to another vault carries.
 */
data class CopyRequest(
    val vaultRef: AnalyticsScreen.VaultRef,
    val flowId: String,
    val itemsRef: AnalyticsScreen.ItemsRef,
    val entryPoint: AnalyticsScreen.EntryPoint
)
