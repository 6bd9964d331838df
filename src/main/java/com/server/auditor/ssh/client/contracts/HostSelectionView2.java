/*
 * Moxy view contract for choosing hosts: presenter calls add a host to a chain, change the shown
 * path and host list, switch search mode, open sorting, and navigate back or up a path.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.presenters.HostSelectionPresenter;

import java.util.List;

import app.hosts.ListItem;
import moxy.MvpView;

/**
 * Host selection view 2.
 */
public interface HostSelectionView2 extends MvpView {

    void addHostToChain(long hostId);

    void updatePathView(Long id);

    void updateHostList(List<? extends ListItem> hosts);

    void showSortMenu();

    void initView();

    void navigateBack();

    void updateSearchMode(HostSelectionPresenter.SearchState searchMode);

    void navigatePathUp();

}
