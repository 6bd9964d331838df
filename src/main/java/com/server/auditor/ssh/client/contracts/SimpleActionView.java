/*
 * Three display states a presenter switches a list screen between: empty, initial and content.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface SimpleActionView extends MvpView {
    void showEmptyList();
    void showInitialState();
    void showContent();
}
