package com.valmenex.termius.libtermius.wrappers

import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback
import filesystem.FileEntry

/**
 * Hands the entries a folder scan gathered, parents before their children, to the session's
 * listener as the list prepared for removing or for a transfer.
 */
class DeleteScanCallback(
    private val listener: OnLibTermiusSftpSessionActionListener,
    private val direction: Int,
    private val isFilesForRemoving: Boolean,
    private val isFileTransferBetweenRemoteHosts: Boolean,
    private val absPath: String,
    private val entries: List<FileEntry>
) : ScanFolderCallback {

    override fun scanFinished() {
        listener.onFilesListPrepared(direction, isFilesForRemoving, isFileTransferBetweenRemoteHosts, absPath, entries)
    }
}
