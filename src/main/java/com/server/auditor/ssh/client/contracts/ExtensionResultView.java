/*
 * Moxy view contract for an extension request's outcome: finishing progress, a not-allowed
 * message, and success, rejected or error screens.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.Calendar;

import moxy.MvpView;

public interface ExtensionResultView extends MvpView {

    void showExtensionNotAllowedMessage();

    void initView();

    void completeProgressView();

    void closeFlow();

    void navigateToErrorScreen();

    void navigateToSuccessScreen(Calendar calendar);

    void navigateToExtensionRejectedScreen();
}
