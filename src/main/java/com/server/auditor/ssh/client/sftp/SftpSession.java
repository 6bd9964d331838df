package com.server.auditor.ssh.client.sftp;

import androidx.annotation.NonNull;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.ArrayList;
import java.util.List;

import filesystem.FileEntry;
import listing.VisibilityMode;
import terminal.TerminalSession;

/**
 * A file browsing session: where it is, the directories it went through, and the requests the
 * file list makes on it. Results come back through the session's action listener.
 */
public abstract class SftpSession {

    public interface StorageClassCallback {
        void onStorageClass(@NonNull StorageClass storageClass);

        void onError();
    }

    protected String mCurrentPath = "";
    protected VisibilityMode mSortType;
    /**
     * The directories visited, oldest first; mIdxHistory points at the one shown.
     */
    protected final List<String> mHistoryPaths = new ArrayList<>();
    protected int mIdxHistory;
    protected SftpCalcSizeListener mOnSftpCalcSizeListener;

    public void setCurrentPath(String path) {
        mCurrentPath = path;
    }

    public boolean hasBackwardHistory() {
        return mIdxHistory > 0 && !mHistoryPaths.isEmpty();
    }

    public abstract long getId();

    public abstract Connection getSshConnection();

    public abstract void calculateSizeChosen(String path, List<FileEntry> chosenEntries, SftpCalcSizeListener listener);

    public abstract void getChannelPath();

    public abstract void getRealCurrentPath();

    public abstract TerminalSession getTerminalSession();

    public abstract boolean isS3Manager();

    /**
     * The bucket a cloud storage session shows; null for other sessions.
     */
    public String getBucketName() {
        return null;
    }

    public abstract void ls(VisibilityMode visibilityMode);

    public abstract void ls();

    public abstract void requestHomePath();

    public abstract void cdBackward();

    public abstract void cdForward();

    public abstract void cd(String path);

    public abstract boolean putPath(String path);

    public abstract void mkDir(String path);

    public abstract void rm(List<FileEntry> entries);

    public abstract void changeMode(String path, int newMode);

    public abstract void rename(String oldPath, String newPath);

    public abstract void changeStorageClass(String path, StorageClass storageClass, StorageClassCallback listener);

    public abstract void getStorageClass(String path, StorageClassCallback listener);
}
