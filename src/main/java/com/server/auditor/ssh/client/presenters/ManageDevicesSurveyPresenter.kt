/*
 * Keeps the user's answers to a survey about which kinds of devices they manage and drives a Moxy
 * view from them. Each toggle method first updates its own button and then the shared survey
 * object. The view then learns whether Continue should be enabled and receives the updated survey
 * after every change. Completing, skipping and resetting set the completed flag and selection,
 * send the survey to the view and then navigate. Completing and skipping also record the outcome
 * through Analytics, while every attached view is redrawn from the stored selection.
 */
package com.server.auditor.ssh.client.presenters

import analytics.Analytics
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyManageDeviceType
import com.server.auditor.ssh.client.contracts.SurveyView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ManageDevicesSurveyPresenter : MvpPresenter<SurveyView>() {

    /**
     * Lives as long as the presenter, so selections survive view recreation; attachView replays
     * them into each new view.
     */
    private val manageDevicesSurvey = IntroductoryOfferSurvey.ManageDevices()
    private val repository = Analytics.getInstance()

    /**
     * Continue is enabled only while the selection is non-empty; for example, checking Hardware
     * and then unchecking it empties the selection and disables Continue again.
     */
    private fun updateSelectedTypes(manageDeviceType: IntroductoryOfferSurveyManageDeviceType,  selected: Boolean) {
        if (selected) {
            manageDevicesSurvey.selectedTypes.add(manageDeviceType)
        } else {
            manageDevicesSurvey.selectedTypes.remove(manageDeviceType)
        }
        viewState.updateContinueButtonState(manageDevicesSurvey.selectedTypes.isNotEmpty())
        viewState.sendCheckedManageDevicesInfo(manageDevicesSurvey)
    }

    fun setOnPremiseServers(checked: Boolean) {
        // Runs on presenterScope, so the work is cancelled with the presenter, and the button is
        // updated before the selection changes.
        presenterScope.launch {
            viewState.updateOnPremiseServersButtonState(checked)
            updateSelectedTypes(IntroductoryOfferSurveyManageDeviceType.OnPremiseServers, checked)
        }
    }

    fun setNetworkDevices(checked: Boolean) {
        presenterScope.launch {
            viewState.updateNetworkDevicesButtonState(checked)
            updateSelectedTypes(IntroductoryOfferSurveyManageDeviceType.NetworkDevices, checked)
        }
    }

    fun setIoTDevices(checked: Boolean) {
        presenterScope.launch {
            viewState.updateIoTDevicesButtonState(checked)
            updateSelectedTypes(IntroductoryOfferSurveyManageDeviceType.IoTDevices, checked)
        }
    }

    fun setCloudInfrastructure(checked: Boolean) {
        presenterScope.launch {
            viewState.updateCloudInfrastructureButtonState(checked)
            updateSelectedTypes(IntroductoryOfferSurveyManageDeviceType.CloudInfrastructure, checked)
        }
    }

    fun setHardware(checked: Boolean) {
        presenterScope.launch {
            viewState.updateHardwareButtonState(checked)
            updateSelectedTypes(IntroductoryOfferSurveyManageDeviceType.Hardware, checked)
        }
    }

    fun setOther(checked: Boolean) {
        presenterScope.launch {
            viewState.updateOtherButtonState(checked)
            updateSelectedTypes(IntroductoryOfferSurveyManageDeviceType.Other, checked)
        }
    }

    /**
     * Clears both the answers and the completed flag before leaving, so a later attach shows every
     * button unchecked.
     */
    fun resetSurvey() {
        presenterScope.launch {
            manageDevicesSurvey.completed = false
            manageDevicesSurvey.selectedTypes.clear()
            viewState.sendCheckedManageDevicesInfo(manageDevicesSurvey)
            viewState.navigateBack()
        }
    }

    /**
     * Order matters: the view gets the survey with completed set to true before it is saved and
     * the next stage opens.
     */
    fun completeSurvey() {
        presenterScope.launch {
            manageDevicesSurvey.completed = true
            viewState.sendCheckedManageDevicesInfo(manageDevicesSurvey)
            repository.saveManageDevicesSurvey(manageDevicesSurvey)
            viewState.navigateToNextSurveyStage()
        }
    }

    /**
     * A skip counts as completed but with an empty selection, and it is recorded as a skip rather
     * than saved.
     */
    fun skipSurvey() {
        presenterScope.launch {
            manageDevicesSurvey.completed = true
            manageDevicesSurvey.selectedTypes.clear()
            viewState.sendCheckedManageDevicesInfo(manageDevicesSurvey)
            repository.skipManageDevicesSurvey()
            viewState.navigateToNextSurveyStage()
        }
    }


    /**
     * initView runs once per presenter, while button state is restored in attachView, which runs
     * on every attach.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    override fun attachView(view: SurveyView) {
        super.attachView(view)

        // Reset on each attach, so coming back after completing reopens the survey as unfinished
        // and still shows any kept selection.
        manageDevicesSurvey.completed = false

        viewState.updateOnPremiseServersButtonState(manageDevicesSurvey.selectedTypes.contains(IntroductoryOfferSurveyManageDeviceType.OnPremiseServers))
        viewState.updateNetworkDevicesButtonState(manageDevicesSurvey.selectedTypes.contains(IntroductoryOfferSurveyManageDeviceType.NetworkDevices))
        viewState.updateIoTDevicesButtonState(manageDevicesSurvey.selectedTypes.contains(IntroductoryOfferSurveyManageDeviceType.IoTDevices))
        viewState.updateCloudInfrastructureButtonState(manageDevicesSurvey.selectedTypes.contains(IntroductoryOfferSurveyManageDeviceType.CloudInfrastructure))
        viewState.updateHardwareButtonState(manageDevicesSurvey.selectedTypes.contains(IntroductoryOfferSurveyManageDeviceType.Hardware))
        viewState.updateOtherButtonState(manageDevicesSurvey.selectedTypes.contains(IntroductoryOfferSurveyManageDeviceType.Other))

        viewState.sendCheckedManageDevicesInfo(manageDevicesSurvey)
    }
}
