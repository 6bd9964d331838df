/*
 * Moxy view contract for one action with progress, error, success and cancel outcomes.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface SimpleActionsView extends MvpView {

    void showProgress();

    void hideProgress();

    void showError(String error);

    void onSuccess();

    void onCancel();

    void initView();

}
