package com.server.auditor.ssh.client.contracts

import android.os.Parcelable
import java.util.Calendar
import kotlinx.parcelize.Parcelize

/** What the offer flow ended in: a bought trial with its first charge, the server's free trial, or the student pack. */
sealed class IntroductoryOfferGranted : Parcelable {
    @Parcelize
    data class Purchased(val firstPaymentChargeDate: Calendar) : IntroductoryOfferGranted()

    @Parcelize
    data object FreeTrial : IntroductoryOfferGranted()

    @Parcelize
    data object Education : IntroductoryOfferGranted()
}
