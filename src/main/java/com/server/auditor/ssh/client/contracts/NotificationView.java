/*
 * View callbacks for user feedback: plain, warning and info messages, a titled confirmation with a
 * positive action label, and a loading state.
 */
package com.server.auditor.ssh.client.contracts;

public interface NotificationView extends SimpleContractView {
    void showMessage(String message);

    void showWarning(String message);

    void showConfirmation(String title,String message, String positiveActionTitle);

    void hideProgress();

    void showInfo(String message);
    void showLoading();
}
