/*
 * Moxy view contract that a presenter drives to enable the link and skip buttons, set their
 * progress states, open the linking page, show errors, and close the flow or move it forward.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.widget.ProgressButton;

import moxy.MvpView;

public interface LinkGitHubAccountView  extends MvpView {

    void setSkipButtonEnabled(boolean enabled);

    void navigateToNetworkErrorScreen();

    void showUnknownErrorMessage();

    void closeFlowWithResult(int resultCode);

    void openLinkGitHubAccountSitePage(String url);

    void showLinkGitHubAccountAccessDeniedErrorMessage();

    void initView();

    void setLinkGitHubAccountButtonEnabled(boolean enabled);

    void navigateToCongratulationsScreen(IntroductoryOfferGranted offer);

    void navigateToErrorScreen();

    void setLinkGitHubAccountButtonState(ProgressButton.ButtonState state);

    void setSkipButtonState(ProgressButton.ButtonState state);
}
