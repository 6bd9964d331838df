/*
 * Keeps one NeededTools answer for the page and sends the whole object to the view after every
 * change. The six check handlers go through select, which adds or removes the option's number and
 * forwards the checked state to that handler's own view call. Only the primary button saves the
 * answer to analytics; skipping clears it and marks it completed, while rejecting clears it,
 * leaves it not completed and thanks the user.
 */
package com.server.auditor.ssh.client.presenters

import analytics.Analytics
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.SurveyView2
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * The survey page on the tools needed: six options ticked on and off, continue with them, skip with none, or back
 * with the answer reset. The answer goes to the survey flow after every change.
 */
class NeededToolsSurveyPresenter : MvpPresenter<SurveyView2>() {

    private val neededTools = IntroductoryOfferSurvey.NeededTools()
    private val analytics = Analytics.getInstance()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showSurvey()
    }

    override fun attachView(view: SurveyView2?) {
        super.attachView(view)
        // Every attach, including a re-attach of a recreated view, marks the answer not completed
        // again before resending it.
        neededTools.isCompleted = false
        viewState.showNeededTools(neededTools)
    }

    /**
     * Options are numbered 1 to 6 in the order of these handlers.
     */
    fun onAccountExistsCheckedChange(isChecked: Boolean) = select(1, isChecked) { viewState.setFirstOptionChecked(it) }

    fun onNewAccountCheckedChanged(isChecked: Boolean) = select(2, isChecked) { viewState.setSecondOptionChecked(it) }

    fun onSuggestedCheckedChange(isChecked: Boolean) = select(3, isChecked) { viewState.setThirdOptionChecked(it) }

    fun onOtherCheckedChange(isChecked: Boolean) = select(4, isChecked) { viewState.setSkipVisible(it) }

    fun onDontKnowCheckedChange(isChecked: Boolean) = select(5, isChecked) { viewState.setSubmitEnabled(it) }

    fun onChannelCheckedChange(isChecked: Boolean) = select(6, isChecked) { viewState.setNextEnabled(it) }

    fun onPrimaryButtonClicked() {
        presenterScope.launch {
            neededTools.isCompleted = true
            // The answer reaches analytics with isCompleted already true.
            analytics.saveNeededToolsSurvey(neededTools)
            viewState.showNeededTools(neededTools)
        }
    }

    fun onSecondaryButtonClicked() {
        presenterScope.launch {
            neededTools.selectedOptions.clear()
            neededTools.isCompleted = true
            viewState.showNeededTools(neededTools)
        }
    }

    fun onRejectSurveyClicked() {
        presenterScope.launch {
            neededTools.selectedOptions.clear()
            neededTools.isCompleted = false
            viewState.showNeededTools(neededTools)
            viewState.showThanks()
        }
    }

    private fun select(option: Int, isChecked: Boolean, show: (Boolean) -> Unit) {
        presenterScope.launch {
            if (isChecked) neededTools.selectedOptions.add(option) else neededTools.selectedOptions.remove(option)
            show(isChecked)
            viewState.showNeededTools(neededTools)
        }
    }
}
