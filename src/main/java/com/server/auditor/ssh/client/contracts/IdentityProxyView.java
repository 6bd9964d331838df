/*
 * A Moxy view contract that a presenter drives through its methods, with no return values back: it
 * shows connection items in several forms, an identity with a connected flag, a selected proxy, a
 * notice dialog, counts, positions and messages, and toggles loading.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;

import moxy.MvpView;

import proxy.Notice;

public interface IdentityProxyView extends MvpView {

    void setLoading(boolean loading);

    void showItem(ConnectionInfo item);

    void selectProxy(Proxy proxy);

    void updateIdentity(Long id, boolean connected);

    void showEmptyState();

    void hideProgress();

    void showDialog(Notice notice);

    void showGroup(ConnectionInfo item);

    void showSnippet(ConnectionInfo item);

    void showTerminal(ConnectionInfo item);

    void showIdentity(Identity identity, boolean connected);

    void close();

    void showCount(Integer count);

    void showMessage(String message);

    void showPosition(int position);

    void showSuccess();

}
