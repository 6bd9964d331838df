package events

import analytics.AnalyticsScreen

/**
 * Analytics record of a copy or move of keychain entities that has just started.
 */
data class EntityActionStartEvent(
    val actionFlow: AnalyticsScreen.ActionFlow,
    val origin: AnalyticsScreen.Origin,
    val entityPayload: AnalyticsScreen.EntityPayload,
    val wizardId: String,
    val vaultSelectionKind: AnalyticsScreen.VaultSelectionKind,
    val targetVault: AnalyticsScreen.TargetVault
)
