/*
 * Adapts a LibTermiusSshClient to the file-system session interface for SFTP, forwarding each
 * browse, transfer and edit operation to the client and turning its callbacks into calls on an
 * OnLibTermiusSftpSessionActionListener. Error codes become readable text through SftpOptions, and
 * most results arrive as an empty string on success or a prefixed message on failure. Two
 * listeners share sshState and isSftpReady, so a connection is announced only after both SSH and
 * SFTP are up. The remote current path lives in mChannelPath and is updated by path resolution.
 * Recursive scans for delete or download run level by level and stop once isTransferActive is
 * cleared.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import filesystem.FileEntry;
import filesystem.FileEntrySorter;

import android.text.TextUtils;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.valmenex.termius.libtermius.sftp.DirEntry;
import com.valmenex.termius.libtermius.sftp.FileAttributes;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IGeneralCallback;
import com.valmenex.termius.libtermius.sftp.IListDirCallback;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.termius.libtermius.sftp.IReadLinkCallback;
import com.valmenex.termius.libtermius.sftp.IStatCallback;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;
import com.valmenex.termius.libtermius.ConnectionLogger;
import com.valmenex.termius.libtermius.wrappers.LibTermiusSshClient;
import com.valmenex.termius.libtermius.wrappers.options.SftpOptions;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.LsCallback;
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback;
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;
import com.server.auditor.ssh.client.sftp.SftpSession;

import listeners.OnClientStateChanged;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

import listing.VisibilityMode;

/**
 * S3, storage-class and local-document members exist only to satisfy the shared transport
 * interface; for SFTP they return null or do nothing.
 */
public class SftpSessionTransport extends FileSystemSessionTransport {
    /**
     * Empty until changePath, requestHomePath or setChannelPath sets it; getCurrentPath returns it
     * unchanged.
     */
    private String mChannelPath = "";
    private LibTermiusSshClient mSftpClient;
    /**
     * Together with isSftpReady this forms a two-part gate: whichever of the SSH-connected or
     * SFTP-ready events arrives second calls notifyOnConnected.
     */
    private SshState sshState = SshState.DISCONNECTED;
    private boolean isSftpReady = false;
    /**
     * Set by prepareListForDeleteAndGet and cleared by cancelTransferring or when a scan ends;
     * scanEntries checks it before each level, so a cancel stops further listing and suppresses
     * scanFinished.
     */
    private boolean isTransferActive = false;
    /**
     * Each non-directory transferFile call replaces this, so cancelTransferring can stop only the
     * most recent file transfer.
     */
    private SftpFileTransfer mSftpFileTransfer;

    private OnSftpStateChanged mOnSftpStateChanged = new OnSftpStateChanged() {
        @Override
        public void onReady() {
            // If SSH has not reported connected yet, the connection is announced once it does.
            isSftpReady = true;
            if (sshState == SshState.CONNECTED) {
                notifyOnConnected();
            }
        }

        @Override
        public void onFailed() {
            // A failed SFTP channel is reported with zero fail type and exit status and does not
            // touch sshState or isSftpReady.
            notifyOnFail(0, 0, "Sftp connection was failed");
        }
    };
    private OnClientStateChanged mOnClientStateChanged = new OnClientStateChanged() {

        @Override
        public void onConnected() {
            sshState = SshState.CONNECTED;
            // SFTP reported ready first, so the connection is announced here instead of in
            // onReady.
            if (isSftpReady) {
                notifyOnConnected();
            }
        }

        @Override
        public void onDisconnected() {
            sshState = SshState.DISCONNECTED;
            // Resetting readiness makes a later reconnect wait for a fresh SFTP ready event before
            // announcing the connection.
            isSftpReady = false;
            notifyOnDisconnected();
        }

        @Override
        public void onFailed(int failType, int exitStatus, String exception) {
            sshState = SshState.FAILED;
            // Clearing readiness as on disconnect keeps a failed session from later looking
            // connected through onReady's check.
            isSftpReady = false;
            notifyOnFail(failType, exitStatus, exception);
        }
    };

    /**
     * Builds the client, prepares its SFTP options and registers both state listeners; the
     * connection itself starts only when connect is called.
     */
    public SftpSessionTransport(SshOptions options) {
        mSftpClient = new LibTermiusSshClient(options);
        mSftpClient.initSftpOptions();
        mSftpClient.setOnSftpStateChanged(mOnSftpStateChanged);
        mSftpClient.setOnClientStateChangedListener(mOnClientStateChanged);
    }

    @Override
    public void dispose() {
        mSftpClient.dispose();
    }

    @Override
    public boolean isConnected() {
        return mSftpClient.isConnected();
    }

    @Override
    public ConnectionLogger getLogger() {
        return mSftpClient.getLogger();
    }

    @Override
    public void setLogger(ConnectionLogger logger) {
        mSftpClient.setLogger(logger);
    }

    @Override
    public void connect() {
        mSftpClient.connect();
    }

    @Override
    public void disconnect() throws Exception {
        // Closes the client forcibly; any disconnected notice comes through mOnClientStateChanged.
        mSftpClient.forceClose();
    }

    @Override
    public void changeMode(String path, int mode, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        Timber.d("--- changeMode path: %s mode: %s", path, mode);
        // Success reports an empty string; failure reports the translated error text with a
        // prefix, the convention the other edit operations follow.
        mSftpClient.changeMode(path, mode, new IGeneralCallback() {
            @Override
            public void onSuccess() {
                sftpActionsListener.onChangeModeRequestFinished("");
            }

            @Override
            public void onError(int errorCode) {
                String errorMessage = SftpOptions.Companion.getErrorByCode(errorCode);
                sftpActionsListener.onChangeModeRequestFinished("Change mode error: " + errorMessage);
            }
        });
    }

    @Override
    public void prepareListForDeleteAndGet(int transferDirection, boolean isLastEntry, boolean isDirectory, String currentPath, List<FileEntry> fileEntries, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        final List<FileEntry> resultEntriesList = new ArrayList<>();
        // Must be set before scanning, because scanEntries returns at once while the flag is
        // false.
        isTransferActive = true;
        scanEntries(currentPath, resultEntriesList, fileEntries, new ScanFolderCallback() {
            @Override
            public void scanFinished() {
                sftpActionsListener.onFilesListPrepared(transferDirection, isLastEntry, isDirectory, currentPath, resultEntriesList);
            }
        });
    }

    // Collects the entries level by level: every folder of the current level is listed,
    // and the next level is scanned once all listings have answered.
    private void scanEntries(final String currentPath, final List<FileEntry> resultEntriesList,
                             final List<FileEntry> entries, final ScanFolderCallback scanFolderCallback) {
        // A cancelled scan just stops: scanFinished is never called, so the listener gets no file
        // list.
        if (!isTransferActive) {
            return;
        }
        final List<FileEntry> folders = new ArrayList<>();
        final List<FileEntry> entriesForNextStep = new ArrayList<>();
        // Every entry goes into the result; directories are also queued for listing, so a parent
        // always precedes its children. For example, [a (folder), b (file)] with a holding c gives
        // [a, b, a/c].
        for (FileEntry entry : entries) {
            if (entry.isDirectory()) {
                resultEntriesList.add(entry);
                folders.add(entry);
            } else {
                resultEntriesList.add(entry);
            }
        }

        int countOfFolders = folders.size();
        // No folders left means the tree is exhausted; the flag is cleared and the callback fires,
        // at most once because of the flag check.
        if (countOfFolders == 0) {
            if (isTransferActive) {
                isTransferActive = false;
                scanFolderCallback.scanFinished();
            }
            return;
        }

        // One counter per level is shared by all listings of that level; errors count too, so a
        // failed folder cannot stall the scan. With 3 folders, 2 successes and 1 error, the third
        // answer starts the next level with the two successful listings.
        final int countOfFoldersFinal = countOfFolders;
        LsCallback lsCallback = new LsCallback() {
            int callbacksCounter = 0;

            @Override
            public void lsFinishedSuccess(List<FileEntry> entries) {
                // Children of all folders at this level are pooled into one list for the next
                // call.
                entriesForNextStep.addAll(entries);

                callbacksCounter++;
                if (callbacksCounter == countOfFoldersFinal) {
                    scanEntries(currentPath, resultEntriesList, entriesForNextStep, scanFolderCallback);
                }
            }

            @Override
            public void lsFinishedError() {
                callbacksCounter++;
                if (callbacksCounter == countOfFoldersFinal) {
                    scanEntries(currentPath, resultEntriesList, entriesForNextStep, scanFolderCallback);
                }
            }
        };

        // All listings for the level are issued without waiting; the counter decides when the
        // level is done, in whatever order answers come.
        for (FileEntry entry : folders) {
            lsDirectory(currentPath, entry, lsCallback);
        }
    }

    private void lsDirectory(String currentPath, final FileEntry entry, final LsCallback lsCallback) {
        final List<FileEntry> foundEntriesByLs = new ArrayList<>();
        // The listing path is the scan root joined with the folder's name by "/".
        String path = currentPath + "/" + entry.getName();
        mSftpClient.listPath(path, new IListDirCallback() {
            @Override
            public void onSuccess(DirEntry[] dirEnt) {
                List<DirEntry> list = Arrays.asList(dirEnt);
                for (DirEntry ent : list) {
                    // "." and ".." are skipped; both are directories, so keeping them would make
                    // the scan list the same folders again without end.
                    if (!".".equals(ent.getName()) && !"..".equals(ent.getName())) {
                        FileEntry fileEntry = FileEntry.fromDirEntry(ent);
                        // The child's path is made relative to the scan root, e.g. folder "a" and
                        // child "c" give "a/c" on a "/" separator platform.
                        fileEntry.setPath(entry.getName() + File.separator + ent.getName());
                        foundEntriesByLs.add(fileEntry);
                    }
                }

                lsCallback.lsFinishedSuccess(foundEntriesByLs);
            }

            @Override
            public void onError(int errorCode) {
                lsCallback.lsFinishedError();
            }
        });
    }

    @Override
    public void transferFile(int transferDirection, String localPath, final String entryName,
                             final String currentPath, final boolean isLastFile, final boolean isDirectory,
                             SftpManager remote, SftpManager local, SftpProgressMonitor progressMonitor,
                             OnLibTermiusSftpSessionActionListener actionsListener) {
        // A directory is not copied here; its target is created through the local manager's
        // transferDirectory. Directions 0, 1, 5, 7 and 8 append entryName to that session's
        // current path, 2 and 4 use currentPath as given, and any other value does nothing and
        // calls no listener.
        if (isDirectory) {
            switch (transferDirection) {
                case 0:
                case 1: {
                    String remotePath = String.format("%s/%s", local.getFileSystemSession().getCurrentPath(), entryName);
                    local.getFileSystemSession().transferDirectory(transferDirection, isLastFile, remotePath, actionsListener);
                    break;
                }
                case 2:
                case 4: {
                    local.getFileSystemSession().transferDirectory(transferDirection, isLastFile, currentPath, actionsListener);
                    break;
                }
                case 5:
                case 7:
                case 8: {
                    String remotePath = String.format("%s/%s", local.getFileSystemSession().getCurrentPath(), entryName);
                    local.getFileSystemSession().transferDirectory(transferDirection, isLastFile, remotePath, actionsListener);
                    break;
                }
            }

        } else {
            // Files go through a new SftpFileTransfer that is kept so cancelTransferring can stop
            // it.
            mSftpFileTransfer = new SftpFileTransfer(transferDirection,
                    localPath,
                    entryName,
                    currentPath,
                    isLastFile,
                    remote,
                    local,
                    progressMonitor,
                    actionsListener);
            mSftpFileTransfer.startTransfer();
        }
    }

    @Override
    public void transferDirectory(int direction, boolean isLastFile, String directoryPath, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        // Only creates the directory: success is reported as a transferred entry so the batch can
        // go on, while failure goes through the mkdir callback with the translated error.
        mSftpClient.makeSftpDirectory(directoryPath, new IGeneralCallback() {
            @Override
            public void onSuccess() {
                Timber.tag("SFTP").d("Directory \"%s\" was created", directoryPath);
                sftpActionsListener.onFileTransferred(direction, isLastFile);
            }

            @Override
            public void onError(int errorCode) {
                String errorMessage = SftpOptions.Companion.getErrorByCode(errorCode);
                Timber.tag("SFTP").d("Error during directory creation: %s", errorMessage);
                sftpActionsListener.onMkDirRequestFinished("Error: " + errorMessage);
            }
        });
    }

    @Override
    public void listPath(final VisibilityMode sortType, final List<FileEntry> fileSystemEntries, final String path, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        Timber.tag("SFTP").d("'ls' for \"%s\" calling...", path);
        // Entries are appended to the caller's list and sorted in place, so the same list object
        // comes back to the listener on success and on error.
        IListDirCallback callback = new IListDirCallback() {

            @Override
            public void onError(int errorCode) {
                Timber.tag("SFTP").d("error %s happened during 'ls' execution for path %s", errorCode, path);
                // Unlike the other operations, the raw numeric code is placed in the message
                // rather than its translated text.
                sftpActionsListener.onLsRequestFinished(fileSystemEntries, "LS error: " + errorCode);
            }

            @Override
            public void onSuccess(DirEntry[] ent) {
                Timber.tag("SFTP").d("'ls' for \"%s\" was called successfully", path);
                List<DirEntry> list = Arrays.asList(ent);
                // An empty listing skips filling but is still sorted and reported as a success.
                if (list.size() != 0) {
                    FileEntry.fillEntries(list, fileSystemEntries);
                }

                Timber.tag("SFTP").d("prepareList() method called");
                FileEntrySorter.sort(fileSystemEntries, path, sortType);

                Timber.tag("SFTP").d("onLsRequestFinished() method called");
                sftpActionsListener.onLsRequestFinished(fileSystemEntries, "");
            }
        };
        // Only the request uses the escaped path; the logs and the sort receive the path as
        // passed.
        mSftpClient.listPath(updatePath(path), callback);
    }

    @Override
    public void changePath(String path, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        Timber.tag("SFTP").d("change path to \"%s\"", path);
        // The server resolves the escaped path; mChannelPath changes only on success, so a failed
        // change leaves the current path as it was.
        mSftpClient.requestRealPath(updatePath(path), new IReadLinkCallback() {
            @Override
            public void onSuccess(String realPath) {
                mChannelPath = realPath;
                sftpActionsListener.onGetPathRequestFinished(realPath);
            }

            @Override
            public void onError(int errorCode) {
                Timber.tag("SFTP").d("Error during change path execution. Error: %s", SftpOptions.Companion.getErrorByCode(errorCode));
                sftpActionsListener.onError(errorCode);
            }
        });
    }

    @Override
    public void cancelTransferring() {
        // Clearing the flag ends a running scan at its next level; listings already in flight
        // still answer, but scanEntries returns on them.
        isTransferActive = false;
        Timber.tag("SFTP").d("CancelTransferring. SftpFileTransfer is: %s", mSftpFileTransfer);
        if (mSftpFileTransfer != null) {
            mSftpFileTransfer.stopTransfer();
        }
    }

    @Override
    public void rename(String path, String newName, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        Timber.tag("SFTP").d("Rename called for \"%s\". New name is \"%s\"", path, newName);
        // An unchanged name skips the server round trip and reports success directly, e.g. path
        // "/a/b" with newName "/a/b".
        if (!newName.equals(path)) {
            mSftpClient.rename(path, newName, new IGeneralCallback() {
                @Override
                public void onError(int errorCode) {
                    String errMsg = SftpOptions.Companion.getErrorByCode(errorCode);
                    sftpActionsListener.onRenameRequestFinished("Rename error: " + errMsg);
                }

                @Override
                public void onSuccess() {
                    sftpActionsListener.onRenameRequestFinished("");
                }
            });
        } else {
            sftpActionsListener.onRenameRequestFinished("");
        }
    }

    @Override
    public void makeDirectory(final String path, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        Timber.tag("SFTP").d("Make \"%s\" directory calling...", path);
        mSftpClient.makeSftpDirectory(path, new IGeneralCallback() {
            @Override
            public void onSuccess() {
                Timber.tag("SFTP").d("Directory \"%s\" was created successfully", path);
                sftpActionsListener.onMkDirRequestFinished("");
            }

            @Override
            public void onError(int errorCode) {
                String errMsg = SftpOptions.Companion.getErrorByCode(errorCode);
                Timber.tag("SFTP").d("Error during \"%s\" directory creation. Error: %s", path, errMsg);
                sftpActionsListener.onMkDirRequestFinished("Error: " + errMsg);
            }
        });
    }

    @Override
    public void remove(final String path, final boolean isDirectory, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        IGeneralCallback callback;
        // Files and directories report through different listener methods; on error the failing
        // path is passed along, on success both strings are empty.
        if (!isDirectory) {
            callback = new IGeneralCallback() {
                @Override
                public void onSuccess() {
                    Timber.tag("SFTP").d("File \"%s\" was removed success", path);
                    sftpActionsListener.onRmRequestFinished("", "");
                }

                @Override
                public void onError(int errorCode) {
                    String errMsg = SftpOptions.Companion.getErrorByCode(errorCode);
                    Timber.tag("SFTP").d("Error during file removing: %s", errMsg);
                    sftpActionsListener.onRmRequestFinished("Error: " + errMsg, path);
                }
            };
        } else {
            callback = new IGeneralCallback() {
                @Override
                public void onSuccess() {
                    Timber.tag("SFTP").d("Directory \"%s\" was removed success", path);
                    // Directory results carry a click listener whose onClick is empty.
                    sftpActionsListener.onRmDirRequestFinished("", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }

                @Override
                public void onError(int errorCode) {
                    String errMsg = SftpOptions.Companion.getErrorByCode(errorCode);
                    Timber.tag("SFTP").d("Error during directory removing: %s", errMsg);
                    sftpActionsListener.onRmDirRequestFinished("Error: " + errMsg, path, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            };
        }

        // The same call removes either kind; isDirectory selects the removal the client performs.
        mSftpClient.removeFileOrDirectory(isDirectory, path, callback);
    }

    @Override
    public void getGetSizeFileModels(final int direction, final boolean isFileTransferBetweenRemoteHosts, final String path, final List<FileEntry> fileSystemEntries, final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        Timber.d("---> getGetSizeModels() path: %s fileSystemEntriesCount: %s", path, fileSystemEntries.size());
        // Single-element arrays let the anonymous callbacks update shared totals, since captured
        // locals must be effectively final. With three entries of 10 and 20 bytes plus one failed
        // stat, the third answer reports 30.
        final long totalSize[] = {0};
        final int answersCount[] = {0};

        // An empty list sends no stat requests, so onRequestSizeExecuted is never called.
        for (final FileEntry fileSystemEntry : fileSystemEntries) {
            // Sizes are read with a stat on each entry's name joined to path; entries are not
            // descended into.
            final String pathToFile = String.format("%s/%s", path, fileSystemEntry.getName());
            mSftpClient.requestStat(pathToFile, new IStatCallback() {
                @Override
                public void onSuccess(FileAttributes fileAttrbtes) {
                    Timber.d("--- Entry: %s size: %s bytes", pathToFile, fileAttrbtes.getSize());
                    totalSize[0] += fileAttrbtes.getSize();
                    // The listener fires once every stat has answered. Failed stats add nothing
                    // to the total.
                    answersCount[0]++;
                    if (answersCount[0] == fileSystemEntries.size()) {
                        sftpActionsListener.onRequestSizeExecuted(direction,
                                isFileTransferBetweenRemoteHosts,
                                path,
                                totalSize[0]);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    answersCount[0]++;
                    if (answersCount[0] == fileSystemEntries.size()) {
                        sftpActionsListener.onRequestSizeExecuted(direction,
                                isFileTransferBetweenRemoteHosts,
                                path,
                                totalSize[0]);
                    }
                }
            });
        }
    }

    @Override
    public void requestHomePath(final OnLibTermiusSftpSessionActionListener sftpActionsListener) {
        // "." is resolved by the server against the session's starting directory, giving an
        // absolute path that also becomes the current path.
        mSftpClient.requestRealPath(".", new IReadLinkCallback() {
            @Override
            public void onSuccess(String realPath) {
                mChannelPath = realPath;
                sftpActionsListener.onGetHomePathRequestFinished(realPath);
            }

            // On error the listener gets the error code, and the current path stays as it was.
            @Override
            public void onError(int errorCode) {
                Timber.d("Error during request sftp 'home' path. Error: %s", SftpOptions.Companion.getErrorByCode(errorCode));
                sftpActionsListener.onError(errorCode);
            }
        });
    }

    @Override
    public IFileStreamController getFileWriter(String path, int offset, IWriteFileCallback writeFileCallback) {
        Timber.tag("SFTP").d("SFTP session transport. SftpClient is: %s", mSftpClient);
        // With no client, no controller is created and the caller receives null.
        if (mSftpClient != null) {
            return mSftpClient.getSftpFileWriter(path, offset, writeFileCallback);
        }
        return null;
    }

    @Override
    public IFileStreamController getFileReader(String path, IReadFileCallback readFileCallback) {
        // Same null fallback as getFileWriter when there is no client.
        if (mSftpClient != null) {
            return mSftpClient.getSftpFileReader(path, readFileCallback);
        }
        return null;
    }

    /**
     * SFTP has no storage classes; nothing happens and the callback is never invoked.
     */
    @Override
    public void changeStorageClass(String fileName, StorageClass storage, SftpSession.StorageClassCallback sftpSessionActionsListener) {

    }

    /**
     * Likewise a no-op; the callback is never invoked.
     */
    @Override
    public void fetchStorageClass(String fileName, SftpSession.StorageClassCallback sftpSessionActionsListener) {

    }

    @Override
    public String getCurrentPath() {
        // Returns the last resolved or set path, or an empty string before any.
        return mChannelPath;
    }

    @Override
    public DocumentFile getLocalCurrentFile() {
        return null;
    }

    @Override
    public DocumentFile getLocalRootFile() {
        return null;
    }

    @Override
    public AmazonS3Client getS3Client() {
        return null;
    }

    @Override
    public Bucket getS3Bucket() {
        return null;
    }

    /**
     * Sets the current path directly, with no server resolution or escaping.
     */
    public void setChannelPath(String mChannelPath) {
        this.mChannelPath = mChannelPath;
    }

    /**
     * FAILED and DISCONNECTED differ only in bookkeeping; both block the connected announcement.
     */
    private enum SshState {
        CONNECTED, DISCONNECTED, FAILED
    }

    // Escapes backslashes and the glob characters '?' and '*' in the path.
    private String updatePath(String path) {
        // Null or empty input is returned unchanged. Backslashes are doubled first so the ones
        // added before '?' and '*' are not doubled again, e.g. "a\b*?" becomes "a\\b\*\?".
        String updatePath = path;
        if (!TextUtils.isEmpty(path)) {
            updatePath = path.replaceAll("\\\\", "\\\\\\\\")
                    .replaceAll("\\?", "\\\\?")
                    .replaceAll("\\*", "\\\\*");
        }

        return updatePath;
    }
}
