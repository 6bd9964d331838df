/*
 * Callbacks a Moxy survey screen gets from its presenter: setup, selecting and deselecting usage
 * types, enabling submit and showing submit progress.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface IntroductoryOfferSurveyView extends MvpView {
    void initView();

    void onAppUsageSelected(IntroductoryOfferSurvey.AppUsageType appUsageType);

    void showSubmitProgress();

    void onAppUsageDeselected(IntroductoryOfferSurvey.AppUsageType appUsageType);

    void setSubmitEnabled(boolean isSubmitEnabled);

}
