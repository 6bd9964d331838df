/*
 * Drives the app usage survey screen. Checkbox callbacks store one usage type in a shared
 * AppUsageType object, report it to analytics and enable submit. Completing or skipping marks that
 * object completed and shows submit progress. Each view call passes the same mutable object, so
 * the view sees its current selection and flag.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyAppUsageType
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyView
import analytics.Analytics
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class AppUsageSurveyPresenter : MvpPresenter<IntroductoryOfferSurveyView>() {

    private val appUsageType = IntroductoryOfferSurvey.AppUsageType()
    private val surveyRepository = Analytics.getInstance()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    /**
     * Runs on every attach, re-attaches included, so the completion flag is reset and the current
     * selection is re-sent.
     */
    override fun attachView(view: IntroductoryOfferSurveyView?) {
        super.attachView(view)

        appUsageType.isCompleted = false
        viewState.onAppUsageSelected(appUsageType)
        viewState.onAppUsageDeselected(appUsageType)
    }

    /**
     * Unchecking is ignored, so the last checked type stays selected until another box is checked.
     */
    fun onWorkChecked(isChecked: Boolean) {
        presenterScope.launch {
            if (isChecked) applySelectedType(IntroductoryOfferSurveyAppUsageType.Work)
        }
    }

    fun onPersonalChecked(isChecked: Boolean) {
        presenterScope.launch {
            if (isChecked) applySelectedType(IntroductoryOfferSurveyAppUsageType.Personal)
        }
    }

    fun onEducationChecked(isChecked: Boolean) {
        presenterScope.launch {
            if (isChecked) applySelectedType(IntroductoryOfferSurveyAppUsageType.Education)
        }
    }

    fun completeSurvey() {
        presenterScope.launch {
            appUsageType.isCompleted = true
            viewState.onAppUsageDeselected(appUsageType)
            viewState.showSubmitProgress()
        }
    }

    fun skipSurvey() {
        presenterScope.launch {
            appUsageType.isCompleted = true
            appUsageType.selectedType = null
            viewState.onAppUsageDeselected(appUsageType)
            // Only skipping reports to analytics at the end; completeSurvey leaves the last type
            // passed to putAppUsageType.
            surveyRepository.skipAppUsageSurvey()
            viewState.showSubmitProgress()
        }
    }

    private fun applySelectedType(type: IntroductoryOfferSurveyAppUsageType) {
        appUsageType.selectedType = type
        surveyRepository.putAppUsageType(appUsageType.selectedType)
        // The type was just assigned, so this path always enables submit.
        viewState.setSubmitEnabled(appUsageType.selectedType != null)
        viewState.onAppUsageDeselected(appUsageType)
    }
}
