/*
 * Presenter for the screen shown after a team trial ends, holding the target action chosen before
 * it opened. The first attach shows that action, and onDoneClick applies it and then closes the
 * screen in the same coroutine, so the close happens only after applyTargetAction returns. Only
 * DowngradeToStarterPlan changes stored state, by marking the trial promo as shown.
 */
package com.server.auditor.ssh.client.presenters.team

import com.server.auditor.ssh.client.app.TermiusStorage
import app.sync2.TrialPromoShowedInteractor
import com.server.auditor.ssh.client.contracts.teamtrial.TeamSuccessfullyDeactivatedView
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

@Suppress("unused")
class TeamSuccessfullyDeactivatedScreenPresenter(
    private val teamTrialTargetAction: EndOfTeamTrialTargetAction
) : MvpPresenter<TeamSuccessfullyDeactivatedView>() {

    private val trialRepository = TrialPromoShowedInteractor(
        TermiusStorage
            .getInstance()
            .insensitiveKeyValueRepository
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.showTargetAction(action = teamTrialTargetAction)
    }

    fun onContinueClick() {
    }

    fun onDoneClick() {
        presenterScope.launch {
            applyTargetAction()
            viewState.closeScreen()
        }
    }

    private suspend fun applyTargetAction() {
        // The two Buy actions are matched with is, so any instance of those types takes the no-op
        // branch.
        when (teamTrialTargetAction) {
            EndOfTeamTrialTargetAction.DowngradeToStarterPlan -> {
                // Recording the promo as shown in the key-value repository means it is not treated
                // as unshown afterwards.
                trialRepository.markShown()
            }
            EndOfTeamTrialTargetAction.DowngradeToProPlan,
            is EndOfTeamTrialTargetAction.BuyProMonthlyPlan,
            is EndOfTeamTrialTargetAction.BuyProYearlyPlan -> {
                /**
                 * Do nothing here
                 */
            }
        }
    }
}
