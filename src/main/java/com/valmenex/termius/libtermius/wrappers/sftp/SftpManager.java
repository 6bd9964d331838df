/*
 * Adapts a file-system session transport to the SftpSession interface: browsing, history
 * navigation, file operations and multi-file transfers are all forwarded to the transport, with
 * the action listener passed along for results. Navigation keeps a back/forward history in the
 * inherited history list and index, and reads the inherited current path and sort type. A transfer
 * runs in steps that share this object's fields: a start method stores the destination, managers,
 * entry list and progress monitor, then asks the transport for sizes. preparePutList sets the
 * total size and asks for the prepared list, and transferEntries feeds entries one at a time to
 * transferFile. The start method must run first, because the later steps use the list and monitor
 * it stores.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sftp.SftpCalcSizeListener;
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;
import com.server.auditor.ssh.client.sftp.SftpSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

import filesystem.FileEntry;
import listing.VisibilityMode;
import terminal.TerminalSession;

public class SftpManager extends SftpSession {

    /**
     * Direction codes passed unchanged to the transport as the transfer type; REMOVE is the type
     * rm(List) uses when asking for a delete list.
     */
    public static final int FROM_LOCAL_TO_REMOTE = 0;
    public static final int FROM_REMOTE_TO_REMOTE = 1;
    public static final int FROM_REMOTE_TO_LOCAL = 2;
    public static final int FROM_LOCAL_TO_LOCAL = 3;
    public static final int FROM_S3_TO_LOCAL = 4;
    public static final int FROM_S3_TO_REMOTE = 5;
    public static final int FROM_S3_TO_S3 = 6;
    public static final int FROM_LOCAL_TO_S3 = 7;
    public static final int FROM_REMOTE_TO_S3 = 8;

    public static final int REMOVE = 9;

    /**
     * Never null after construction, because both constructors reject a null session.
     */
    public FileSystemSessionTransport mFileSystemSession;
    protected Connection mConnection;
    protected OnLibTermiusSftpSessionActionListener mOnLibTermiusSftpSessionActionListener;
    private SftpProgressMonitor mSftpProgressMonitor;

    /**
     * Directory that each transferred entry's name is appended to, or the whole target path when
     * the destination is S3.
     */
    private String mDestinationPath = "";

    /**
     * Source directory set by transferEntries and prefixed to each entry's name for the progress
     * monitor.
     */
    private String mAbsSourcePath = "";
    private SftpManager mSourceSftpManager;
    /**
     * Holds the list passed to the start method itself, so transferEntries and cancelTransferring
     * clear and refill the caller's list.
     */
    private List<FileEntry> mListFileSystemEntry;
    private SftpManager mDestinationSftpManager;

    /**
     * Tells transferNextFileFromList whether an earlier file is still open on the progress
     * monitor; reset to true whenever a batch ends or is cancelled.
     */
    private boolean mIsFirstFileTransferring = true;
    private long mId;

    public static final String SFTP_TAG = "SFTP";
    private TerminalSession mTerminalSession;

    public SftpManager(FileSystemSessionTransport fileSystemSession, long id, Connection connection) {
        // Only the session is checked; the connection and terminal session may be null.
        if (fileSystemSession == null) {
            throw new NullPointerException("Sftp Session cannot be null");
        }

        mFileSystemSession = fileSystemSession;
        mId = id;
        mConnection = connection;
    }

    public SftpManager(FileSystemSessionTransport fileSystemSession, long id, Connection connection, TerminalSession terminalSession) {
        this(fileSystemSession, id, connection);
        // Used by putPath when the caller passes no terminal session.
        mTerminalSession = terminalSession;
    }

    public FileSystemSessionTransport getFileSystemSession() {
        return mFileSystemSession;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public Connection getSshConnection() {
        return mConnection;
    }

    @Override
    public void calculateSizeChosen(String path, List<FileEntry> chosenEntries,
                                    final SftpCalcSizeListener listener) {
        // Only the top-level sizes of the given entries are added, so directories count with their
        // own size and are not walked; the path is unused and an empty list reports 0.
        mOnSftpCalcSizeListener = listener;
        long sumOfSize = 0;
        for (FileEntry entry : chosenEntries) {
            sumOfSize += entry.getSize();
        }

        listener.onSizeCalculated(sumOfSize);
    }

    @Override
    public void getChannelPath() {
        // Refreshes the cached path that ls, rm(List), removePreparedEntries and
        // getRealCurrentPath read.
        mCurrentPath = mFileSystemSession.getCurrentPath();
    }

    @Override
    public void getRealCurrentPath() {
        // Reports the cached path without asking the transport, so it is only as fresh as the last
        // getChannelPath call; the listener must already be set or this throws.
        mOnLibTermiusSftpSessionActionListener.onGetPathRequestFinished(mCurrentPath);
    }

    @Override
    public TerminalSession getTerminalSession() {
        return mTerminalSession;
    }

    @Override
    public boolean isS3Manager() {
        return false;
    }

    @Override
    public void ls(VisibilityMode sortType) {
        mSortType = sortType;
        Timber.tag(SFTP_TAG).d("'ls' called using sort type: %s", sortType);
        mFileSystemSession.listPath(sortType, new ArrayList<>(), mCurrentPath, mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public void ls() {
        // Only re-lists with a sort type that an earlier ls(VisibilityMode) stored, so it does
        // nothing before the first sorted listing.
        if (mSortType != null) {
            Timber.tag(SFTP_TAG).d("'ls' command called");
            ls(mSortType);
        }
    }

    /**
     * Requests the home path of the file-system session
     */
    @Override
    public void requestHomePath() {
        mFileSystemSession.requestHomePath(mOnLibTermiusSftpSessionActionListener);
    }

    public void initHistory(String path) {
        // Seeds the history only once; later calls are ignored while any entry exists.
        if (mHistoryPaths.size() == 0) {
            mHistoryPaths.add(path);
        }
    }

    public void addHistory(String path) {
        // When the index is not at the end, forward entries are dropped first. Example: history
        // [a, b, c] with index 0 and path d: count 3, i runs 1 and 2, removing two entries to give
        // [a], then d is added at index 1 to give [a, d].
        if (mIdxHistory != mHistoryPaths.size() - 1) {
            int count = mHistoryPaths.size();
            int i = mIdxHistory;
            while (++i < count) {
                mHistoryPaths.remove(mHistoryPaths.size() - 1);
            }
        }
        // Does not add the same path twice in a row; the index advances only with an added path.
        if (mHistoryPaths.size() == 0 || !mHistoryPaths.get(mHistoryPaths.size() - 1).equals(path)) {
            mIdxHistory++;
            mHistoryPaths.add(path);
        }
    }

    @Override
    public void cdBackward() {
        Timber.tag(SFTP_TAG).d("\"cd backward\" command called");

        // The history is read through the shared index, so cd, cdBackward and cdForward must not
        // run concurrently.
        mIdxHistory--;
        // Keeps the index in range of the entries.
        if (mIdxHistory >= mHistoryPaths.size()) {
            mIdxHistory = mHistoryPaths.size() - 1;
        }

        String path = mHistoryPaths.get(mIdxHistory);
        // Uses cdWithoutHistory so going back moves the index and leaves the list unchanged.
        cdWithoutHistory(path);
    }

    @Override
    public void cdForward() {
        Timber.tag(SFTP_TAG).d("\"cd forward\" command called");
        mIdxHistory++;
        cdWithoutHistory(mHistoryPaths.get(mIdxHistory));
    }

    /**
     * Changes directory without touching the history; used by back and forward navigation.
     */
    protected void cdWithoutHistory(String path) {
        Timber.tag(SFTP_TAG).d("cd \"%s\" without history called", path);
        mFileSystemSession.changePath(path, mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public void cd(String path) {
        Timber.tag(SFTP_TAG).d("cd \"%s\"", path);
        mFileSystemSession.changePath(path, mOnLibTermiusSftpSessionActionListener);
        // The path is recorded after the change request is sent, so the history holds it even if
        // the transport reports a failure.
        addHistory(path);
    }

    public boolean putPath(String path, TerminalSession terminalSession) {
        // A terminal session passed in wins over this manager's own; returns false when neither
        // exists and no text is written.
        if (terminalSession != null) {
            terminalSession.putText(path);
            return true;
        } else if (mTerminalSession != null) {
            mTerminalSession.putText(path);
            return true;
        }
        return false;
    }

    @Override
    public boolean putPath(String path) {
        return putPath(path, null);
    }

    @Override
    public void mkDir(String path) {
        mFileSystemSession.makeDirectory(path, mOnLibTermiusSftpSessionActionListener);
    }

    public void rm(FileEntry path) {
        Timber.tag(SFTP_TAG).d("\"rm\" calling for file/directory: %s", path.getName());
        // Passes only the entry name, so the transport resolves it against its own current
        // directory, unlike removePreparedEntries, which builds a full path.
        mFileSystemSession.remove(path.getName(), path.isDirectory(), mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public void rm(List<FileEntry> paths) {
        Timber.tag(SFTP_TAG).d("Entries count to remove: %s", paths.size());
        // Asks the transport to expand the chosen entries for removal; the prepared result is
        // expected to come back through removePreparedEntries.
        mFileSystemSession.prepareListForDeleteAndGet(REMOVE, true, false, mCurrentPath, paths, mOnLibTermiusSftpSessionActionListener);
    }

    public void removePreparedEntries(List<FileEntry> paths) {
        Timber.tag(SFTP_TAG).d("\"rm\" calling for %s files/directories", paths.size());

        // Reverses the caller's list in place, so entries are removed from last to first.
        Collections.reverse(paths);
        for (FileEntry entry : paths) {
            // Joins with "/" regardless of the local platform separator, e.g. current path /srv
            // and name a.txt give /srv/a.txt.
            mFileSystemSession.remove(mCurrentPath + "/" + entry.getName(), entry.isDirectory(),
                    mOnLibTermiusSftpSessionActionListener);
        }
    }

    @Override
    public void changeMode(String path, int newMode) {
        mFileSystemSession.changeMode(path, newMode, mOnLibTermiusSftpSessionActionListener);
    }

    @Override
    public void rename(String oldPath, String newPath) {
        mFileSystemSession.rename(oldPath, newPath, mOnLibTermiusSftpSessionActionListener);
    }

    public void setLibTermiusSftpActionListener(OnLibTermiusSftpSessionActionListener listener) {
        mOnLibTermiusSftpSessionActionListener = listener;
    }

    public void startTransferFilesBetweenRemoteHosts(int type,
                                                     String currentPath,
                                                     String destinationPath,
                                                     SftpManager sourceSftpManager,
                                                     SftpManager destinationSftpManager,
                                                     List<FileEntry> fileEntries,
                                                     SftpProgressMonitor sftpProgressMonitor) {
        // Overwrites any state left by an earlier transfer, so only one transfer can be tracked
        // per manager at a time.
        mDestinationPath = destinationPath;
        mSourceSftpManager = sourceSftpManager;
        mDestinationSftpManager = destinationSftpManager;
        mListFileSystemEntry = fileEntries;
        mSftpProgressMonitor = sftpProgressMonitor;

        // Passes true for chosenEntries, unlike the remote-to-local and local starts, which pass
        // false.
        getSizeOfFilesOnRemoteHost(type, true, currentPath, fileEntries);
    }

    public void getSizeOfFilesOnRemoteHost(int type, boolean chosenEntries, String path,
                                           List<FileEntry> fileEntries) {
        mFileSystemSession.getGetSizeFileModels(type, chosenEntries, path, fileEntries, mOnLibTermiusSftpSessionActionListener);
    }

    public void startTransferFilesFromLocalStorageToRemoteHost(int type,
                                                               String currentLocalPath,
                                                               String destinationPath,
                                                               SftpManager sourceSftpManager,
                                                               SftpManager destinationSftpManager,
                                                               List<FileEntry> fileEntries,
                                                               SftpProgressMonitor sftpProgressMonitor) {
        mDestinationPath = destinationPath;
        mSourceSftpManager = sourceSftpManager;
        mDestinationSftpManager = destinationSftpManager;
        mListFileSystemEntry = fileEntries;
        mSftpProgressMonitor = sftpProgressMonitor;

        getSizeOfLocalFiles(type, currentLocalPath, fileEntries);
    }

    public void getSizeOfLocalFiles(int transferType, String currentLocalPath,
                                    List<FileEntry> fileEntries) {
        mFileSystemSession.getGetSizeFileModels(transferType, false, currentLocalPath, fileEntries,
                mOnLibTermiusSftpSessionActionListener);
    }

    public void preparePutList(int transferType, boolean choseEntries,
                               String path, long size) {
        // Needs the monitor stored by one of the start methods; calling this first throws.
        mSftpProgressMonitor.setTotalSize(size);
        mFileSystemSession.prepareListForDeleteAndGet(transferType, false, choseEntries, path,
                mListFileSystemEntry, mOnLibTermiusSftpSessionActionListener);
    }

    public void startTransferFilesFromRemoteHostToLocalStorage(int type,
                                                               String currentLocalPath,
                                                               List<FileEntry> fileEntries,
                                                               String destinationPath,
                                                               SftpManager sourceSftpManager,
                                                               SftpManager destinationSftpManager,
                                                               SftpProgressMonitor sftpProgressMonitor) {
        mSourceSftpManager = sourceSftpManager;
        mDestinationSftpManager = destinationSftpManager;
        mDestinationPath = destinationPath;
        mListFileSystemEntry = fileEntries;
        mSftpProgressMonitor = sftpProgressMonitor;

        getSizeOfFilesOnRemoteHost(type, false, currentLocalPath, fileEntries);
    }

    public void startTransferFromLocalToLocal(String currentLocalPath,
                                              String destinationPath,
                                              List<FileEntry> fileEntries,
                                              SftpManager sourceSftpManager,
                                              SftpManager destinationSftpManager,
                                              SftpProgressMonitor sftpProgressMonitor) {
        mSourceSftpManager = sourceSftpManager;
        mDestinationSftpManager = destinationSftpManager;
        mDestinationPath = destinationPath;
        mListFileSystemEntry = fileEntries;
        mSftpProgressMonitor = sftpProgressMonitor;

        // The only start method with a fixed type; the others forward the caller's code.
        getSizeOfLocalFiles(FROM_LOCAL_TO_LOCAL, currentLocalPath, fileEntries);
    }

    @Override
    public void changeStorageClass(String path, StorageClass storageClass,
                                   SftpSession.StorageClassCallback listener) {
        // Plain SFTP has no storage classes, so this and getStorageClass only log and never call
        // the listener.
        Timber.d("--- Method only for S3Manager");
    }

    @Override
    public void getStorageClass(String path, SftpSession.StorageClassCallback listener) {
        Timber.d("--- Method only for S3Manager");
    }

    public void transferEntries(int transferType, String currentLocalPath,
                                List<FileEntry> fileEntries) {
        mAbsSourcePath = currentLocalPath;
        // Refills the list stored at start rather than replacing it, so the contents change in
        // place.
        mListFileSystemEntry.clear();
        mListFileSystemEntry.addAll(fileEntries);
        transferNextFileFromList(transferType);
    }

    public void transferNextFileFromList(int type) {
        if (!mListFileSystemEntry.isEmpty()) {
            Timber.tag(SFTP_TAG).d("Transferring file from the list. List size is: %s", mListFileSystemEntry.size());
            // The first entry of a batch has no earlier file to close; each later call completes
            // the previous file before starting the next.
            if (mIsFirstFileTransferring) {
                mIsFirstFileTransferring = false;
            } else {
                mSftpProgressMonitor.completeFile();
            }

            // Takes entries from the front, so files go in list order, one per call.
            FileEntry entry = mListFileSystemEntry.get(0);
            mListFileSystemEntry.remove(0);
            // Example: destination /home/u and name a.txt give /home/u/a.txt.
            String destinationFullPath = String.format("%s/%s", mDestinationPath, entry.getName());

            // If the destination is S3 storage, the destination path is used as is
            if (mDestinationSftpManager != null && mDestinationSftpManager.isS3Manager()) {
                destinationFullPath = mDestinationPath;
            }

            // The source shown to the monitor uses the platform separator, while the destination
            // was joined with "/".
            mSftpProgressMonitor.startTransfer(1, mAbsSourcePath + File.separator
                    + entry.getName(), destinationFullPath, entry.getSize());

            // Checked after removal, so with one entry left the transport is told this file is the
            // last.
            boolean isTransferringOfTheLastFile = mListFileSystemEntry.isEmpty();
            mFileSystemSession.transferFile(type, mAbsSourcePath, entry.getName(),
                    destinationFullPath,
                    isTransferringOfTheLastFile,
                    entry.isDirectory(),
                    mSourceSftpManager,
                    mDestinationSftpManager,
                    mSftpProgressMonitor,
                    mOnLibTermiusSftpSessionActionListener);
        } else {
            // Nothing left to transfer: finish the progress monitor
            mSftpProgressMonitor.completeFile();
            mSftpProgressMonitor.stop();
            // Resetting the flag lets the next batch start without completing a file on the
            // monitor.
            mIsFirstFileTransferring = true;
        }
    }

    public void cancelTransferring() {
        // Does nothing until a start method has stored a list.
        if (mListFileSystemEntry != null && mFileSystemSession != null) {
            Timber.tag(SFTP_TAG).d("Cancel of transferring");
            // With the list cleared, a later transferNextFileFromList takes the finishing branch
            // instead of sending another file.
            mListFileSystemEntry.clear();
            mSourceSftpManager = null;
            mIsFirstFileTransferring = true;
            mFileSystemSession.cancelTransferring();
        }

    }

    public void endOfTransferring() {
        Timber.tag(SFTP_TAG).d("End of transferring");
        // Closes the last file, stops the monitor and resets the same state as the empty-list
        // branch of transferNextFileFromList, but also drops the source manager.
        mSftpProgressMonitor.completeFile();
        mSftpProgressMonitor.stop();
        mSourceSftpManager = null;
        mIsFirstFileTransferring = true;
    }
}
