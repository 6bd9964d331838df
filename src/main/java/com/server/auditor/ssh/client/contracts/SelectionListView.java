/*
 * Moxy view contract for a host and group selection list: it removes items by id, shows lists and
 * messages, ends loading, and shows an empty state.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.ArrayList;

import moxy.MvpView;

public interface SelectionListView extends MvpView {

    void removeHost(long id);

    void removeGroup(long id);

    void initView();

    void showHosts(ArrayList hosts);

    void showGroups(ArrayList groups);

    void hideLoading();

    void showMessage(String message);

    void showEmptyState();

}
