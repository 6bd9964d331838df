/*
 * Runs a two-step screen that first verifies a student account through a GitHub-linked check and
 * can instead request a free trial. Each action launches in presenterScope, puts the skip and link
 * buttons into a busy state, calls a use case and, from its result, routes the view to
 * congratulations, an error screen or an external page, or closes the flow with a code. It then
 * restores the buttons. The state field records which step last started, so onContinueClicked can
 * rerun it. While job is set, further trial requests are ignored.
 */
package com.server.auditor.ssh.client.presenters

import analytics.Analytics
import analytics.AnalyticsScreen
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.contracts.LinkGitHubAccountView
import com.server.auditor.ssh.client.widget.ProgressButton
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.sync3.StudentCheckUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import offer.IntroductoryOfferInteractor
import app.history.IntroductoryOfferPrefs
import offer.StudentOfferUseCase
import app.subscription.IndividualTrialRepository

class IntroductoryOfferFreeForStudentsPresenter : MvpPresenter<LinkGitHubAccountView>() {
    /**
     * Set while a trial-request coroutine runs and cleared at its end; obtainFreeTrial returns
     * early while it is set.
     */
    private var job: Job? = null

    private val termiusStorage = TermiusStorage.getInstance()
    /**
     * Read once when the presenter is built; if there is no API key it is null, and it is passed
     * as-is to analytics and to the GitHub link page.
     */
    private val username = termiusStorage.apiKey?.username

    /**
     * Starts at student verification, so Continue verifies unless a trial request has begun since.
     */
    private var state: FlowStep = FlowStep.LinkGitHubStudentAccount

    private val analytics = Analytics.getInstance()
    private val introductoryOfferPrefs = IntroductoryOfferPrefs(termiusStorage)

    private val syncServiceHelper = DependencyContainer.getInstance().syncServiceHelper

    /**
     * Shared by verifyStudent and obtainEducationOffer, which map the same result cases to
     * different outcomes.
     */
    private val studentOfferUseCase: StudentOfferUseCase = StudentOfferUseCase(
        StudentCheckUseCase(
            ServiceLocator.primarySyncClientFactory,
            ServiceLocator.ioExecutor
        )
    )

    private val freeTrialUseCase =
        IntroductoryOfferInteractor(
            IndividualTrialRepository(
                ServiceLocator.primarySyncClientFactory,
                ServiceLocator.ioExecutor
            )
        )

    private fun obtainFreeTrial() {
        // Ignore the request while a previous one is still running
        if (job != null) {
            return
        }

        job = presenterScope.launch {
            // Set first, so a Continue tap after any trial outcome retries the trial rather than
            // verification.
            state = FlowStep.ObtainFreeTrialSubscription

            viewState.setLinkGitHubAccountButtonEnabled(false)
            viewState.setSkipButtonState(ProgressButton.ButtonState.Indeterminate)

            val result = freeTrialUseCase.requestOffer()
            // Any result not matched below leaves the screen in place; only the buttons are
            // restored.
            if (result == IntroductoryOfferInteractor.Result.Granted) {
                syncServiceHelper.startProfileAndBulkSync()
                analytics.trackOfferGranted(
                    username, AnalyticsScreen.ScreenType.STUDENT_SCREEN,
                    AnalyticsScreen.AuthMethodType.EMAIL, false,
                    "14"
                )
                viewState.navigateToCongratulationsScreen(IntroductoryOfferGranted.FreeTrial)
            } else if (result == IntroductoryOfferInteractor.Result.Declined) {
                // A declined offer marks the introductory flow as no longer needed before the flow
                // closes.
                introductoryOfferPrefs.setIntroductoryOfferFlowNeeded(false)
                viewState.closeFlowWithResult(103)
            } else if (result == IntroductoryOfferInteractor.Result.Finished) {
                viewState.navigateToErrorScreen()
            } else if (result == IntroductoryOfferInteractor.Result.Skipped) {
                viewState.navigateToNetworkErrorScreen()
            }

            // Reached after every result branch, including those that navigate away.
            viewState.setLinkGitHubAccountButtonEnabled(true)
            viewState.setSkipButtonState(ProgressButton.ButtonState.Default)

            // Clearing the reference lets the next tap start a new request.
            job = null
        }
    }

    /**
     * Suspends inside the caller's coroutine and, unlike obtainFreeTrial, has no job guard, so
     * repeated taps can run checks side by side.
     */
    private suspend fun verifyStudent() {
        state = FlowStep.LinkGitHubStudentAccount

        viewState.setSkipButtonEnabled(false)
        viewState.setLinkGitHubAccountButtonState(ProgressButton.ButtonState.Indeterminate)

        when (val result = studentOfferUseCase.execute()) {
            is StudentOfferUseCase.Result.Success -> {
                introductoryOfferPrefs.setIntroductoryOfferFlowNeeded(false)
                viewState.closeFlowWithResult(102)
            }
            StudentOfferUseCase.Result.NeedsGitHubLink -> {
                // The page opens while the buttons are restored below; onGitHubAccessDenied and
                // onUnknownError also reset them later.
                viewState.openLinkGitHubAccountSitePage(username)
            }
            StudentOfferUseCase.Result.GenericError -> {
                viewState.navigateToErrorScreen()
            }
            StudentOfferUseCase.Result.NetworkError -> {
                viewState.navigateToNetworkErrorScreen()
            }
            is StudentOfferUseCase.Result.OtherError -> {
                // OtherError is shown the same way as a network failure.
                viewState.navigateToNetworkErrorScreen()
            }
        }

        viewState.setSkipButtonEnabled(true)
        viewState.setLinkGitHubAccountButtonState(ProgressButton.ButtonState.Default)
    }

    fun onBackPressed() {

    }

    fun onGitHubAccessDenied() {
        presenterScope.launch {
            viewState.setSkipButtonEnabled(true)
            viewState.setLinkGitHubAccountButtonState(ProgressButton.ButtonState.Default)
            viewState.showLinkGitHubAccountAccessDeniedErrorMessage()
        }
    }

    /**
     * Logs a flow start on every tap, then runs verification.
     */
    fun onLinkGitHubAccountClicked() {
        presenterScope.launch {
            analytics.trackFlowStarted()
            verifyStudent()
        }
    }

    /**
     * Runs synchronously on the caller's thread, without launching a coroutine.
     */
    fun resetButtons() {
        viewState.setSkipButtonEnabled(true)
        viewState.setLinkGitHubAccountButtonState(ProgressButton.ButtonState.Default)
    }

    /**
     * Runs the same student check as verifyStudent, but success starts a sync and shows the
     * education congratulations instead of closing the flow; state is left unchanged.
     */
    fun obtainEducationOffer() {
        presenterScope.launch {
            viewState.setSkipButtonEnabled(false)
            viewState.setLinkGitHubAccountButtonState(ProgressButton.ButtonState.Indeterminate)

            when (val result = studentOfferUseCase.execute()) {
                is StudentOfferUseCase.Result.Success -> {
                    syncServiceHelper.startProfileAndBulkSync()
                    viewState.navigateToCongratulationsScreen(IntroductoryOfferGranted.Education)
                }
                // No navigation on this result; only the button reset below runs.
                StudentOfferUseCase.Result.NeedsGitHubLink -> {

                }
                StudentOfferUseCase.Result.GenericError -> {
                    viewState.navigateToErrorScreen()
                }
                StudentOfferUseCase.Result.NetworkError -> {
                    viewState.navigateToNetworkErrorScreen()
                }
                is StudentOfferUseCase.Result.OtherError -> {
                    viewState.navigateToNetworkErrorScreen()
                }
            }

            viewState.setSkipButtonEnabled(true)
            viewState.setLinkGitHubAccountButtonState(ProgressButton.ButtonState.Default)
        }
    }

    fun onUnknownError() {
        presenterScope.launch {
            viewState.setSkipButtonEnabled(true)
            viewState.setLinkGitHubAccountButtonState(ProgressButton.ButtonState.Default)
            viewState.showUnknownErrorMessage()
        }
    }

    fun onObtainFreeTrialClicked() {
        presenterScope.launch {
            // obtainFreeTrial starts its own coroutine, so this outer one only delays its start.
            obtainFreeTrial()
        }
    }

    fun onContinueClicked() {
        presenterScope.launch {
            // Reruns whichever step last started; state holds only the two FlowStep objects, so
            // exactly one branch runs.
            if (state == FlowStep.LinkGitHubStudentAccount) {
                verifyStudent()
            } else if (state == FlowStep.ObtainFreeTrialSubscription) {
                obtainFreeTrial()
            }
        }
    }

    /**
     * Moxy calls this once per presenter, on the first view attach, to set up the view and log the
     * screen opening.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        analytics.trackScreenOpened()
    }

    /**
     * Private step markers; state is compared by equality against these singleton objects.
     */
    private sealed class FlowStep {
        data object LinkGitHubStudentAccount : FlowStep()
        data object ObtainFreeTrialSubscription : FlowStep()
    }
}
