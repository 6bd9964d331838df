/*
 * Contract for a host-bucket picker: show a host list, navigate up, or finish with a selected
 * wrapper.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

import app.hosts.ListItem;
import moxy.MvpView;

public interface HostBucketSelectionView extends MvpView {

    void initView(List<? extends ListItem> hosts);

    void navigateUp();

    void finishSelection(HostBucketWrapper wrapper);
}
