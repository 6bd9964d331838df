package com.valmenex.termius.libtermius.wrappers.sftp;

/**
 * The state of an SSH client's SFTP subsystem: ready for requests, or it could not be opened.
 */
public interface OnSftpStateChanged {

    void onReady();

    void onFailed();
}
