/*
 * Declares the survey view's calls: checking each of three options, showing needed tools,
 * switching between the survey and the thanks screen, enabling submit and next, and showing skip.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface SurveyView2 extends MvpView {
    void setFirstOptionChecked(boolean checked);

    void setSecondOptionChecked(boolean checked);

    void setThirdOptionChecked(boolean checked);

    void showNeededTools(IntroductoryOfferSurvey.NeededTools neededTools);

    void showSurvey();

    void showThanks();

    void setSubmitEnabled(boolean enabled);

    void setSkipVisible(boolean visible);

    void setNextEnabled(boolean enabled);
}
