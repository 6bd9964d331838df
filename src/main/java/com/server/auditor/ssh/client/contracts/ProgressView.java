/*
 * A Moxy view contract that only reports a save and closes.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface ProgressView extends MvpView {

    void showSaved();

    void close();

}
