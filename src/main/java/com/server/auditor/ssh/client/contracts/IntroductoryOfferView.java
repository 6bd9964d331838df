/*
 * Defines what a presenter can drive on a multi-step offer screen: intro and navigation
 * visibility, step index and title, progress, answer options, skip or finish buttons, and the
 * final granted offer or error code.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface IntroductoryOfferView extends MvpView {
    void hideIntro();

    void hideNavigation();

    void showAnswerIndex(int index);

    void showErrorCode(int code);

    void showFinishButton();

    void showGrantedOffer(IntroductoryOfferGranted offer);

    void showIntro();

    void showNavigation();

    void showOfferDetails();

    void showOptionCount(int count);

    void showProgressValue(int value);

    void showSkipButton();

    void showStepIndex(int index);

    /**
     * Takes a resource id rather than text, so the view resolves the string itself.
     */
    void showStepTitle(int titleResId);

    void showSurveyEnd();
}
