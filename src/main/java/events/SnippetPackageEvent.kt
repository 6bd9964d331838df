package events

import analytics.AnalyticsScreen

/**
 * Analytics record of a package picked for an item in an editor form.
 */
data class SnippetPackageEvent(
    val formAction: AnalyticsScreen.FormAction,
    val flowId: String,
    val entityType: AnalyticsScreen.EntityType,
    val formType: AnalyticsScreen.FormType
)
