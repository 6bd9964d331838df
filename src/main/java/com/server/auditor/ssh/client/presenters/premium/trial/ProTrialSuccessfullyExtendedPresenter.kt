/*
 * Shows a date picker screen. On the first view attach it logs an analytics event, hands the view
 * the stored date and shows the picker. showSuccess later hides the picker.
 */
package com.server.auditor.ssh.client.presenters.premium.trial

import analytics.Analytics
import com.server.auditor.ssh.client.contracts.DatePickerView
import java.util.Calendar
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ProTrialSuccessfullyExtendedPresenter(private val extendedUntilDate: Calendar) : MvpPresenter<DatePickerView>() {

    private val trialInteractor = Analytics.getInstance()

    fun onClose() {
        // nothing to do here
    }

    fun showSuccess() {
        presenterScope.launch {
            viewState.hideDatePicker()
        }
    }

    /**
     * Moxy calls this only on the first view attach, so the screen-shown event is logged once per
     * presenter instance.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            trialInteractor.trackTrialExtendedScreenShown()
            viewState.showSelectedDate(extendedUntilDate)
            viewState.showDatePicker()
        }
    }

}
