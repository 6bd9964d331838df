package events

import analytics.AnalyticsScreen

/**
 * Analytics record of a copy or move of keychain entities that has finished; wizardId ties it to
 * its start event.
 */
data class EntityActionFinishEvent(
    val actionFlow: AnalyticsScreen.ActionFlow,
    val wizardId: String,
    val entityPayload: AnalyticsScreen.EntityPayload,
    val origin: AnalyticsScreen.Origin
)
