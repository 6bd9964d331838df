package com.valmenex.termius.libtermius.wrappers.sftp;

import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;

import java.util.List;

import filesystem.FileEntry;
import listing.VisibilityMode;

/**
 * The file system a session works on: a remote host over SFTP, the device's storage or a cloud
 * bucket. Each request answers through the listener passed with it.
 */
public abstract class FileSystemSessionTransport {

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

    public abstract void cancelTransferring();
}
