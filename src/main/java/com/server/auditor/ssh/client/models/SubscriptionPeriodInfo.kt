package com.server.auditor.ssh.client.models

/**
 * The length of an offered subscription period.
 */
sealed class SubscriptionPeriodInfo {
    data class Days(val count: Int) : SubscriptionPeriodInfo()
}
