package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

import java.util.List;

import filesystem.FileEntry;

/**
 * The answer to listing one folder of a folder scan: its entries, or that it could not be listed.
 */
public interface LsCallback {

    void lsFinishedSuccess(List<FileEntry> entries);

    void lsFinishedError();
}
