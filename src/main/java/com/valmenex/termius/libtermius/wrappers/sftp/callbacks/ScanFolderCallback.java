package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

/**
 * Told once a folder scan has gathered every entry below the folders it was given.
 */
public interface ScanFolderCallback {

    void scanFinished();
}
