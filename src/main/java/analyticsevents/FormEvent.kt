package analyticsevents

import analytics.AnalyticsScreen

/**
 * Analytics record of an action taken in an editor form, such as moving the edited item to
 * another vault.
 */
data class FormEvent(
    val formAction: AnalyticsScreen.FormAction,
    val formType: AnalyticsScreen.FormType,
    val entityType: AnalyticsScreen.EntityType,
    val flowId: String,
    val targetVaultType: AnalyticsScreen.TargetVaultType,
    val sourceVaultType: AnalyticsScreen.SourceVaultType
)
