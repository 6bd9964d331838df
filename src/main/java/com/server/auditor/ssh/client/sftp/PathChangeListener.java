package com.server.auditor.ssh.client.sftp;

/**
 * Told when the user picks a directory from the path bar.
 */
public interface PathChangeListener {

    void changeDirectory(String directory);
}
