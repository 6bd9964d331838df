/*
 * Runs a multi-step survey screen that ends by deciding whether to request an introductory offer.
 * Each selection callback stores its answer in a mutable stage object and pushes a progress value
 * to the view. When the needed-tools answer is complete, the presenter loads the user type and
 * then ends the flow, shows a finish button, or requests an offer. The offerJob field keeps offer
 * requests from overlapping, and the interactor result is mapped onto view commands. All work runs
 * in presenterScope.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyAppUsageType
import com.server.auditor.ssh.client.contracts.IntroductoryOfferView
import com.server.auditor.ssh.client.models.UserType

import app.di.DependencyContainer
import app.di.ServiceLocator

import app.history.BulkAccountAccessStore
import offer.IntroductoryOfferInteractor
import app.history.IntroductoryOfferPrefs

import app.sync2.TrialPromoShowedInteractor

import app.subscription.IndividualTrialRepository
import app.subscription.UserTypeProvider

import analytics.Analytics
import analytics.AnalyticsScreen

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import moxy.MvpPresenter
import moxy.presenterScope

class IntroductoryOfferSurveyScreenPresenter : MvpPresenter<IntroductoryOfferView>() {
    companion object

    /**
     * Holds the current survey answers. Each field starts from a default-constructed answer and is
     * replaced whole by the matching select method.
     */
    data class IntroductoryOfferSurveyStage(
        var appUsage: IntroductoryOfferSurvey.AppUsageType = IntroductoryOfferSurvey.AppUsageType(),
        var manageDevices: IntroductoryOfferSurvey.ManageDevices = IntroductoryOfferSurvey.ManageDevices(),
        var neededTools: IntroductoryOfferSurvey.NeededTools = IntroductoryOfferSurvey.NeededTools(),
    )

    /**
     * Non-null while an offer request coroutine is running. It is cleared at the end of that
     * coroutine so that a later request can start.
     */
    private var offerJob: Job? = null

    private val stage = IntroductoryOfferSurveyStage()
    private val termiusStorage = TermiusStorage.getInstance()
    private val analytics = Analytics.getInstance()

    private val syncServiceHelper = DependencyContainer.getInstance().syncServiceHelper

    /**
     * Builds the offer interactor on an individual-trial repository that uses the sync client
     * factory and the IO executor from ServiceLocator.
     */
    private val introductoryOfferInteractor = ServiceLocator.let { serviceLocator ->
        val repo = IndividualTrialRepository(
            serviceLocator.primarySyncClientFactory,
            serviceLocator.ioExecutor,
        )

        IntroductoryOfferInteractor(repo)
    }

    private val offerStorage = IntroductoryOfferPrefs(termiusStorage)
    private val userTypeProvider = ServiceLocator.let { serviceLocator ->
        UserTypeProvider(
            termiusStorage,
            serviceLocator.preferencesStore,
            TrialPromoShowedInteractor(termiusStorage.insensitiveKeyValueRepository),
            BulkAccountAccessStore(serviceLocator.preferencesStore)
        )
    }

    /**
     * Unlike onFirstViewAttach, this runs on every attach, so the three fixed values are sent
     * again each time a view reattaches.
     */
    override fun attachView(view: IntroductoryOfferView) {
        super.attachView(view)
        viewState.showErrorCode(100)
        viewState.showStepTitle(100)
        viewState.showStepIndex(100)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showIntro()
    }

    private fun requestOffer() {
        // A second call while a request is in flight returns at once, so pressing skip twice
        // cannot start two offer requests.
        if (offerJob != null) return

        offerJob = presenterScope.launch {
            viewState.showNavigation()

            // Whichever result comes back, showOfferDetails runs after the branch.
            when (introductoryOfferInteractor.requestOffer()) {
                IntroductoryOfferInteractor.Result.Finished -> {
                    viewState.showSurveyEnd()
                }

                IntroductoryOfferInteractor.Result.Skipped -> {
                    viewState.showSkipButton()
                }

                IntroductoryOfferInteractor.Result.Granted -> {
                    // On a grant, the profile and bulk sync starts before the analytics event and
                    // the granted-offer screen.
                    syncServiceHelper.startProfileAndBulkSync()
                    analytics.logScreenEvent(
                        termiusStorage.apiKey?.username,
                        AnalyticsScreen.ScreenCategory.SEGMENTATION_ONBOARDING,
                        AnalyticsScreen.AuthMethodType.EMAIL,
                        false,
                        "14"
                    )

                    viewState.showGrantedOffer(IntroductoryOfferGranted.FreeTrial)
                }

                IntroductoryOfferInteractor.Result.Declined -> {
                    // Clears the stored flag so the offer flow is not marked as needed again.
                    offerStorage.setIntroductoryOfferFlowNeeded(false)
                    viewState.hideNavigation()
                }
            }

            viewState.showOfferDetails()

            offerJob = null
        }
    }

    /**
     * Shows the option count, waits 700 ms, and then branches on the loaded user type. For
     * example, a Starter who chose Education gets the finish button, while a Starter with any
     * other usage type gets an offer request. Every other type ends the flow.
     */
    private suspend fun resolveUserType() {
        viewState.showOptionCount(100)
        delay(700L)

        val isEducationSelected =
            stage.appUsage.selectedType is IntroductoryOfferSurveyAppUsageType.Education

        when (userTypeProvider.loadUserType()) {
            UserType.Undefined -> {
                offerStorage.setIntroductoryOfferFlowNeeded(false)
                viewState.hideNavigation()
            }

            is UserType.TeamMember,
            is UserType.TeamOwner,
            is UserType.BusinessTeamOwner,
            is UserType.BusinessTeamMember,
            is UserType.TeamTrialOwner,
            is UserType.TeamTrialWithPro,
            is UserType.Pro,
            is UserType.ProTrial,
            is UserType.GitHubStudent,
            is UserType.GitHubTeacher -> {
                offerStorage.setIntroductoryOfferFlowNeeded(false)
                viewState.hideNavigation()
            }

            is UserType.Starter -> {
                if (isEducationSelected) {
                    viewState.showFinishButton()
                } else {
                    requestOffer()
                }
            }
        }
    }

    /**
     * The answer index is 100 for a completed answer and 0 otherwise.
     */
    fun selectAppUsageType(selectedAppUsageType: IntroductoryOfferSurvey.AppUsageType) {
        presenterScope.launch {
            stage.appUsage = selectedAppUsageType
            viewState.showAnswerIndex(
                if (selectedAppUsageType.isCompleted) {
                    100
                } else 0
            )
        }
    }

    fun onGetStarted() {
        presenterScope.launch {
            viewState.hideIntro()
        }
    }

    fun selectManageDevices(selectedManageDevices: IntroductoryOfferSurvey.ManageDevices) {
        presenterScope.launch {
            stage.manageDevices = selectedManageDevices
            viewState.showProgressValue(
                if (selectedManageDevices.isCompleted) {
                    100
                } else 0
            )
        }
    }

    /**
     * An incomplete answer resets the option count to 0 and stops. A complete one calls
     * resolveUserType inside the same coroutine, so the 700 ms delay suspends only this launch.
     */
    fun selectNeededTools(selectedNeededTools: IntroductoryOfferSurvey.NeededTools) {
        presenterScope.launch {
            stage.neededTools = selectedNeededTools

            if (!selectedNeededTools.isCompleted) {
                viewState.showOptionCount(0)
                return@launch
            }

            resolveUserType()
        }
    }

    /**
     * Requests the offer directly, bypassing the survey answers and the user-type check. The
     * offerJob guard still applies.
     */
    fun onSkip() {
        presenterScope.launch {
            requestOffer()
        }
    }
}
