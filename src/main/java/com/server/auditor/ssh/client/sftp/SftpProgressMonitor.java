package com.server.auditor.ssh.client.sftp;

/**
 * Follows a transfer of several files: the total size, the file being sent, the bytes sent and the
 * end.
 */
public interface SftpProgressMonitor {

    void setTotalSize(long totalSize);

    void startTransfer(int operation, String sourcePath, String destinationPath, long size);

    /**
     * Bytes of the file being sent have gone over.
     */
    void count(long bytes);

    void completeFile();

    void stop();
}
