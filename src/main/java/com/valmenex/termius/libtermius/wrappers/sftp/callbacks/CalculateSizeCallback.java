package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

import java.util.List;

import filesystem.FileEntry;

/**
 * Told the entries whose sizes make up a total: the chosen ones and all below the chosen folders.
 */
public interface CalculateSizeCallback {

    void onScanned(List<FileEntry> entries);
}
