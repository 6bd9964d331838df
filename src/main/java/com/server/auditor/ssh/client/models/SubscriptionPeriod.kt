package com.server.auditor.ssh.client.models

/**
 * Start and end of a plan's current period, as the server sends them.
 */
data class SubscriptionPeriod(val periodStart: String?, val periodEnd: String?)
