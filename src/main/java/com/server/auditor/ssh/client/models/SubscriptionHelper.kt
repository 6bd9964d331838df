package com.server.auditor.ssh.client.models

import app.util.DateTimeUtils
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Checks on a plan's period. A bound that is missing or cannot be read counts against the plan.
 */
object SubscriptionHelper {

    private val YEAR_MILLIS = TimeUnit.DAYS.toMillis(365)

    /**
     * True once the period's end has passed.
     */
    fun isExpired(period: SubscriptionPeriod): Boolean {
        val end = DateTimeUtils.parseIsoUtc(period.periodEnd) ?: return true
        return !end.after(Date())
    }

    /**
     * A running period shorter than a year can still move to a longer plan; a yearly one cannot.
     */
    fun isUpgradable(period: SubscriptionPeriod): Boolean {
        val start = DateTimeUtils.parseIsoUtc(period.periodStart) ?: return false
        if (isExpired(period)) return false
        val end = DateTimeUtils.parseIsoUtc(period.periodEnd) ?: return false
        return end.time - start.time < YEAR_MILLIS
    }

    /**
     * The whole days left until the period's end; 0 once it has passed or cannot be read.
     */
    fun days(period: SubscriptionPeriod): Int = TimeUnit.MILLISECONDS.toDays(millisLeft(period)).toInt()

    /**
     * The whole hours left beyond the whole days.
     */
    fun hours(period: SubscriptionPeriod): Int = (TimeUnit.MILLISECONDS.toHours(millisLeft(period)) % 24).toInt()

    /**
     * The whole minutes left beyond the whole hours.
     */
    fun minutes(period: SubscriptionPeriod): Int = (TimeUnit.MILLISECONDS.toMinutes(millisLeft(period)) % 60).toInt()

    private fun millisLeft(period: SubscriptionPeriod): Long {
        val end = DateTimeUtils.parseIsoUtc(period.periodEnd) ?: return 0
        return (end.time - System.currentTimeMillis()).coerceAtLeast(0)
    }
}
