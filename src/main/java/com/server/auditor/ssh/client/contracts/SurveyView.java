/*
 * Declares the view calls for a survey step in which the user picks the kinds of devices they
 * manage. Each category button has its own state update, and the picked set is handed back as
 * IntroductoryOfferSurvey.ManageDevices before moving to the next stage.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface SurveyView extends MvpView {
    void initView();

    void navigateBack();

    void updateOnPremiseServersButtonState(boolean enabled);

    void updateCloudInfrastructureButtonState(boolean enabled);

    void updateNetworkDevicesButtonState(boolean enabled);

    void updateIoTDevicesButtonState(boolean enabled);

    void updateHardwareButtonState(boolean enabled);

    void updateOtherButtonState(boolean enabled);

    void updateContinueButtonState(boolean enabled);

    void sendCheckedManageDevicesInfo(IntroductoryOfferSurvey.ManageDevices devices);

    void navigateToNextSurveyStage();
}
