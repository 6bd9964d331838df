package requests

import analytics.AnalyticsScreen

/**
 * What an analytics report of a move to another vault carries.
 */
data class MoveRequest(
    val vaultRef: AnalyticsScreen.VaultRef,
    val entryPoint: AnalyticsScreen.EntryPoint,
    val itemsRef: AnalyticsScreen.ItemsRef,
    val flowId: String,
    val vaultFlag: AnalyticsScreen.VaultFlag,
    val vaultKey: AnalyticsScreen.VaultKey
)
