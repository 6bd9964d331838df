package com.server.auditor.ssh.client.contracts.sshkey;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.util.List;

import app.hosts.ListItem;
import moxy.MvpView;

/**
 * View of the host picker of an SSH key: the groups and hosts of the open group, the group path
 * above them, and where the picked host goes.
 */
public interface SshKeyHostSelectorContract extends MvpView {

    void setupViews();

    /**
     * Shows the path of the open group, whose entries open the group they name.
     */
    void initPopup();

    /**
     * The path leads to the group with this local id; -1 for the top level.
     */
    void highlightHost(long groupId);

    void setContainers(List<ListItem> containersList);

    void showGetDataError();

    /**
     * Sends the key to the picked host.
     */
    void openExportScreen(SshKeyDBModel sshKeyDBModel, long hostId);

    /**
     * Hands the picked host's local id back to the caller.
     */
    void returnHostResult(long hostId);

    void closeScreen();
}
