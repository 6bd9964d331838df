/*
 * Declares one callback for each action of the panel. Some carry the current path, a file name or
 * the selected entry, and the others take no argument.
 */
package com.server.auditor.ssh.client.sftp;

import filesystem.FileEntry;
import listing.VisibilityMode;

/**
 * The actions of the file list's action panel.
 */
public interface SftpActionListener {

    void onVisibilityModeChanged(VisibilityMode newMode);

    void onDeleteRequested();

    void onCreateFolderRequested(String currentPath);

    void onPermissionRequested();

    void onEditInTerminalRequested();

    void onScriptPathRequested(String fileName);

    void onCopyPathRequested(FileEntry selectedFile);

    void onRefreshSelectionRequested();

    void onPutPathRequested(String fileName);
}
