package com.valmenex.termius.libtermius.wrappers.sftp;

import androidx.documentfile.provider.DocumentFile;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;
import com.server.auditor.ssh.client.sftp.SftpSession;
import com.valmenex.termius.libtermius.ConnectionLogger;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;

import java.util.List;

import filesystem.FileEntry;
import listeners.OnClientStateChanged;
import listing.VisibilityMode;

/**
 * The file system a session works on: a remote host over SFTP, the device's storage or a cloud
 * bucket. Each request answers through the listener passed with it; whether the session is
 * connected goes to the state listener.
 */
public abstract class FileSystemSessionTransport {

    private volatile OnClientStateChanged onStateChanged;

    public abstract String getCurrentPath();

    public abstract void listPath(VisibilityMode visibilityMode, List<FileEntry> fileSystemEntries, String path,
                                  OnLibTermiusSftpSessionActionListener listener);

    public abstract void requestHomePath(OnLibTermiusSftpSessionActionListener listener);

    public abstract void changePath(String path, OnLibTermiusSftpSessionActionListener listener);

    public abstract void makeDirectory(String path, OnLibTermiusSftpSessionActionListener listener);

    public abstract void remove(String path, boolean isDirectory, OnLibTermiusSftpSessionActionListener listener);

    public abstract void prepareListForDeleteAndGet(int transferDirection, boolean isLastEntry, boolean isDirectory,
                                                    String currentPath, List<FileEntry> fileEntries,
                                                    OnLibTermiusSftpSessionActionListener listener);

    public abstract void getGetSizeFileModels(int direction, boolean isFileTransferBetweenRemoteHosts, String path,
                                              List<FileEntry> fileSystemEntries,
                                              OnLibTermiusSftpSessionActionListener listener);

    public abstract void changeMode(String path, int newMode, OnLibTermiusSftpSessionActionListener listener);

    public abstract void rename(String oldPath, String newPath, OnLibTermiusSftpSessionActionListener listener);

    public abstract void transferFile(int type, String sourcePath, String name, String destinationPath,
                                      boolean isLast, boolean isDirectory, SftpManager sourceManager,
                                      SftpManager destinationManager, SftpProgressMonitor progressMonitor,
                                      OnLibTermiusSftpSessionActionListener listener);

    /**
     * Makes the directory a transferred directory becomes on this side; done, it counts as a
     * transferred entry.
     */
    public abstract void transferDirectory(int direction, boolean isLastFile, String directoryPath,
                                           OnLibTermiusSftpSessionActionListener listener);

    public abstract void cancelTransferring();

    public abstract void connect();

    public abstract void disconnect() throws Exception;

    public abstract void dispose();

    public abstract boolean isConnected();

    public abstract ConnectionLogger getLogger();

    /**
     * A session that keeps no log of its own ignores the logger.
     */
    public void setLogger(ConnectionLogger logger) {
    }

    /**
     * Null when the file cannot be read on this side.
     */
    public abstract IFileStreamController getFileReader(String path, IReadFileCallback readFileCallback);

    /**
     * Null when files are not written through this session (the device's storage and buckets
     * have writers of their own).
     */
    public abstract IFileStreamController getFileWriter(String path, int mode, IWriteFileCallback writeFileCallback);

    public abstract void changeStorageClass(String path, StorageClass storageClass,
                                            SftpSession.StorageClassCallback callback);

    public abstract void fetchStorageClass(String path, SftpSession.StorageClassCallback callback);

    /**
     * The top folder of the device's storage this session shows; null for other sessions.
     */
    public abstract DocumentFile getLocalRootFile();

    /**
     * The folder of the device's storage shown now; null for other sessions.
     */
    public abstract DocumentFile getLocalCurrentFile();

    /**
     * The client of a bucket session; null for other sessions.
     */
    public abstract AmazonS3Client getS3Client();

    public abstract Bucket getS3Bucket();

    public void setOnClientStateChanged(OnClientStateChanged listener) {
        onStateChanged = listener;
    }

    protected void notifyOnConnected() {
        OnClientStateChanged listener = onStateChanged;
        if (listener != null) {
            listener.onConnected();
        }
    }

    protected void notifyOnDisconnected() {
        OnClientStateChanged listener = onStateChanged;
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    protected void notifyOnFail(int failType, int exitStatus, String message) {
        OnClientStateChanged listener = onStateChanged;
        if (listener != null) {
            listener.onFailed(failType, exitStatus, message);
        }
    }
}
