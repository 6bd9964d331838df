package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener;

import java.util.List;

import filesystem.FileEntry;
import listing.VisibilityMode;

/**
 * Told that a bucket's object list has been read into its file tree, to list the folder at the
 * path into the entries for the listener.
 */
public interface S3ParseCallback {

    void parseS3Finished(VisibilityMode visibilityMode, List<FileEntry> fileSystemEntries, String path,
                         OnLibTermiusSftpSessionActionListener listener);
}
