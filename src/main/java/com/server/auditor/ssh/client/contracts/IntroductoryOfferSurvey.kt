package com.server.auditor.ssh.client.contracts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The offer survey's answers, one a page; a page is completed when answered or skipped. */
sealed class IntroductoryOfferSurvey : Parcelable {

    @Parcelize
    data class AppUsageType(
        var selectedType: IntroductoryOfferSurveyAppUsageType? = null,
        var isCompleted: Boolean = false,
    ) : IntroductoryOfferSurvey()

    @Parcelize
    data class ManageDevices(
        val selectedTypes: MutableSet<IntroductoryOfferSurveyManageDeviceType> = mutableSetOf(),
        var completed: Boolean = false,
    ) : IntroductoryOfferSurvey() {
        val isCompleted: Boolean get() = completed
    }

    /** The needed-tools page's options ticked, by their place on the page (1 to 6). */
    @Parcelize
    data class NeededTools(
        val selectedOptions: MutableSet<Int> = mutableSetOf(),
        var isCompleted: Boolean = false,
    ) : IntroductoryOfferSurvey()
}

sealed class IntroductoryOfferSurveyAppUsageType : Parcelable {
    @Parcelize
    data object Work : IntroductoryOfferSurveyAppUsageType()

    @Parcelize
    data object Personal : IntroductoryOfferSurveyAppUsageType()

    @Parcelize
    data object Education : IntroductoryOfferSurveyAppUsageType()
}

enum class IntroductoryOfferSurveyManageDeviceType {
    OnPremiseServers, CloudInfrastructure, NetworkDevices, IoTDevices, Hardware, Other
}
