/*
 * Declares what a presenter can show on a host list screen: progress and empty states, the item
 * count, one host, the selected row, rows added or removed by id, errors, and whether saving is
 * enabled.
 */
package com.server.auditor.ssh.client.contracts.views;

import com.server.auditor.ssh.client.models.Host;

import moxy.MvpView;

public interface HostListView extends MvpView {

    void showErrorMessage(int stringId);

    void showItemCount(int size);

    void showProgress();

    void hideLoading();

    void setSaveButtonEnabled(boolean enabled);

    void showEmptyState();

    void showHost(Host host);

    void showSelectedPosition(int id);

    void showItemAdded(int id);

    void showRowRemoved(int id);
}
