/*
 * Copies one file between a source and a destination, each of which may be a local document tree,
 * an SFTP session or an S3 bucket, picking a reader and a writer by a numeric direction code. The
 * constructor builds the reader, the writer and their callbacks. startTransfer starts the reader,
 * whose callbacks push file parts into a shared queue and start the writer when the first part
 * arrives. The queue size throttles the reader: it is suspended when the queue is full and
 * restarted when the writer catches up. Errors from either side go to the session listener and end
 * in stopTransfer, which closes both streams once.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.valmenex.termius.libtermius.sftp.FilePart;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;
import com.valmenex.termius.libtermius.wrappers.options.SftpOptions;
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import sessions.LocalSftpSession;
import timber.log.Timber;

/**
 * Holds the state for one file copy; mIsLastFile is only passed on to the listener so it can tell
 * the last file of a batch.
 */
public class SftpFileTransfer {
    /**
     * Bounds for the adaptive queue capacity, which starts at 64 and drops by one on each reader
     * suspension, but never below 10 on that path.
     */
    private final int MAX_QUEUE_CAPACITY = 64;
    private final int MIN_QUEUE_CAPACITY = 10;
    /**
     * Octal literal, so remote files are created rw-r--r--: the owner can read and write, and
     * group and others can only read.
     */
    private final int FILE_PERMISSIONS = 0644;

    /**
     * Queue size at which the reader is suspended; savePartToQueue lowers it and the remote write
     * callback raises it.
     */
    private int currentCapacity = MAX_QUEUE_CAPACITY;

    private IFileStreamController mFileReader;
    private IFileStreamController mFileWriter;

    private IReadFileCallback mReadCallback;
    private IWriteFileCallback mWriteCallback;

    /**
     * Parts that have been read but not yet written. The read callbacks and addAllParts fill it;
     * the remote write callback drains it, as does any holder of getPartsQueue. It is a plain
     * LinkedList with no synchronization.
     */
    private Queue<FilePart> mParts = new LinkedList<>();

    /**
     * SSH host name or S3 bucket name for each side; stays empty when that manager is null and is
     * only compared in startTransfer.
     */
    private String mSourceHost = "";
    private String mDestinationHost = "";

    // NOTIFY FLAG

    private boolean mFileWasDownloaded = false;
    /**
     * savePartToQueue sets this when the queue hits capacity; none of the code here ever sets it
     * back to false.
     */
    private boolean mReaderIsPaused = false;
    private boolean mWaitingOfReader = false;
    /**
     * True while the writer runs. The read callbacks start the writer only when this is false, and
     * onNextPart clears it when the queue runs dry, so the next arriving part restarts the writer.
     */
    private boolean mIsWriting = false;
    /**
     * Becomes true when a queued part carries the last-part flag, when that part reaches the head
     * of the queue in getPartsQueue, or when the remote reader reports success.
     */
    private boolean mEndOfFile = false;
    /**
     * Set by each write callback's onSuccess; the remote write callback reports completion from
     * onClose only once this is set.
     */
    private boolean mWritingIsFinished = false;

    /**
     * Counts stopTransfer calls so the streams are closed only on the first one, even when both
     * reader and writer report errors.
     */
    private int mCloseCounter = 0;
    /**
     * Set by the remote read callback's onClose, so stopTransfer does not close that reader a
     * second time.
     */
    private boolean mIsReaderAlreadyClose = false;

    private SftpProgressMonitor mSftpProgressMonitor;

    private OnLibTermiusSftpSessionActionListener mSftpSessionActionListener;

    /**
     * Direction code from 0 to 8 as handled by the constructor's switch; any other value leaves
     * both reader and writer null.
     */
    private int mDirection;
    private String mAbsSourcePath;
    private String mSourcePath;
    private String mDestinationPath;
    private boolean mIsLastFile;

    /**
     * Source directory and relative path joined with a slash, e.g. "/home/u" and "a.txt" give
     * "/home/u/a.txt".
     */
    private String mFullSourcePath;

    /**
     * Both managers must be non-null: the host lookups check for null, but their file system
     * sessions are read unconditionally further down.
     */
    public SftpFileTransfer(
            int direction,
            String absSourcePath,
            String sourcePath,
            String destinationPath,
            boolean isLastFile,
            SftpManager sourceSftpManager,
            SftpManager destinationSftpManager,
            SftpProgressMonitor sftpProgressMonitor,
            OnLibTermiusSftpSessionActionListener sftpSessionActionListener
    ) {
        mSftpProgressMonitor = sftpProgressMonitor;
        mSftpSessionActionListener = sftpSessionActionListener;

        mDirection = direction;
        mAbsSourcePath = absSourcePath;
        mSourcePath = sourcePath;
        mDestinationPath = destinationPath;
        mIsLastFile = isLastFile;

        // For SFTP managers the side is identified by its SSH host, for S3 managers by its bucket
        // name.
        if (sourceSftpManager != null && !sourceSftpManager.isS3Manager()) {
            mSourceHost = sourceSftpManager.getSshConnection().getHost();
        } else if (sourceSftpManager != null) {
            mSourceHost = sourceSftpManager.getBucketName();
        }

        if (destinationSftpManager != null && !destinationSftpManager.isS3Manager()) {
            mDestinationHost = destinationSftpManager.getSshConnection().getHost();
        } else if (destinationSftpManager != null) {
            mDestinationHost = destinationSftpManager.getBucketName();
        }

        Bucket bucket = null;
        AmazonS3Client amazonS3Client = null;

        // The S3 client and bucket come from the destination when it is S3, otherwise from the
        // source when it is S3. They stay null when neither side is S3, and the S3 manager is cast
        // to LocalSftpSession to get them.
        if (destinationSftpManager == null || !destinationSftpManager.isS3Manager()) {
            if (sourceSftpManager != null && sourceSftpManager.isS3Manager()) {
                amazonS3Client = ((LocalSftpSession) sourceSftpManager).getClient();
                bucket = ((LocalSftpSession) sourceSftpManager).getBucket();
            }
        } else {
            amazonS3Client = ((LocalSftpSession) destinationSftpManager).getClient();
            bucket = ((LocalSftpSession) destinationSftpManager).getBucket();
        }

        mFullSourcePath = mAbsSourcePath + "/" + mSourcePath;

        // Root and current local directories are fetched for every direction. The roots are
        // compared only in the local to local case, and LocalFileWriter writes into the current
        // destination directory.
        DocumentFile localSourceDir = sourceSftpManager.getFileSystemSession().getLocalRootFile();
        DocumentFile localDestinationDir = destinationSftpManager.getFileSystemSession().getLocalRootFile();
        DocumentFile currentDestinationDir = destinationSftpManager.getFileSystemSession().getLocalCurrentFile();

        // Each direction pairs one read callback with one write callback. Both callback fields are
        // still null at this point, so every getter builds a new anonymous instance.
        switch (direction) {
            case 0: { // local to remote
                mReadCallback = getLocalReadFileCallback();
                mWriteCallback = getWriteCallback();

                mFileReader = sourceSftpManager.getFileSystemSession().getFileReader(mFullSourcePath, mReadCallback);
                mFileWriter = destinationSftpManager.getFileSystemSession().getFileWriter(mDestinationPath, FILE_PERMISSIONS, mWriteCallback);
                break;
            }
            case 1: { // remote to remote
                mWriteCallback = getWriteCallback();
                mReadCallback = getReadCallback();

                mFileReader = sourceSftpManager.getFileSystemSession().getFileReader(mFullSourcePath, mReadCallback);
                mFileWriter = destinationSftpManager.getFileSystemSession().getFileWriter(mDestinationPath, FILE_PERMISSIONS, mWriteCallback);
                break;
            }
            case 2: { // remote to local
                mWriteCallback = getLocalWriteFileCallback();
                mReadCallback = getReadCallback();

                mFileReader = sourceSftpManager.getFileSystemSession().getFileReader(mFullSourcePath, mReadCallback);
                mFileWriter = new LocalFileWriter(currentDestinationDir, this.mDestinationPath, this, mWriteCallback);
                break;
            }
            case 3: { // local to local, skipped when source and destination are the same file
                // The copy is skipped only when the full source path equals the destination path
                // and both local roots have the same URI. In that case reader and writer stay
                // null, and startTransfer reports error code 0.
                if (!mFullSourcePath.equals(mDestinationPath) || !localSourceDir.getUri().equals(localDestinationDir.getUri())) {
                    mReadCallback = getLocalReadFileCallback();
                    mWriteCallback = getLocalWriteFileCallback();

                    mFileReader = sourceSftpManager.getFileSystemSession().getFileReader(mFullSourcePath, mReadCallback);
                    mFileWriter = new LocalFileWriter(currentDestinationDir, this.mDestinationPath, this, mWriteCallback);
                }
                break;
            }
            case 4: { // S3 to local
                mReadCallback = getS3ReadFileCallback();
                mWriteCallback = getLocalWriteFileCallback();

                mFileReader = new S3FileReader(amazonS3Client, bucket, mFullSourcePath, mDestinationPath, this, mReadCallback);
                mFileWriter = new LocalFileWriter(currentDestinationDir, this.mDestinationPath, this, mWriteCallback);
                break;
            }
            case 5: { // S3 to remote
                mReadCallback = getS3ReadFileCallback();
                mWriteCallback = getWriteCallback();

                mFileReader = new S3FileReader(amazonS3Client, bucket, mFullSourcePath, mDestinationPath, this, mReadCallback);
                mFileWriter = destinationSftpManager.getFileSystemSession().getFileWriter(mDestinationPath, FILE_PERMISSIONS, mWriteCallback);
                break;
            }
            case 6: { // S3 to S3
                mReadCallback = getS3ReadFileCallback();
                mWriteCallback = getS3WriteFileCallback();

                mFileReader = new S3FileReader(amazonS3Client, bucket, mFullSourcePath, mDestinationPath, this, mReadCallback);
                // S3FileWriter receives the relative source path, while S3FileReader receives the
                // full source path.
                mFileWriter = new S3FileWriter(amazonS3Client, bucket, mSourcePath, mDestinationPath, this, mWriteCallback);
                break;
            }
            case 7: { // local to S3
                mReadCallback = getLocalReadFileCallback();
                mWriteCallback = getS3WriteFileCallback();

                mFileReader = sourceSftpManager.getFileSystemSession().getFileReader(mFullSourcePath, mReadCallback);
                mFileWriter = new S3FileWriter(amazonS3Client, bucket, mSourcePath, mDestinationPath, this, mWriteCallback);
                break;
            }
            case 8: { // remote to S3
                mReadCallback = getReadCallback();
                mWriteCallback = getS3WriteFileCallback();

                mFileReader = sourceSftpManager.getFileSystemSession().getFileReader(mFullSourcePath, mReadCallback);
                mFileWriter = new S3FileWriter(amazonS3Client, bucket, mSourcePath, mDestinationPath, this, mWriteCallback);
                break;
            }
        }
    }

    /**
     * Returns a new callback when none is stored, otherwise the stored one. For local sources, end
     * of file comes only from a part's last-part flag, because onSuccess only logs.
     */
    private IReadFileCallback getLocalReadFileCallback() {
        if (mReadCallback == null) {
            return new IReadFileCallback() {
                @Override
                public void onClose() {
                    Timber.tag("SFTP").d("LocalReadCallback. onClose() method called");
                    mFileReader.dispose();
                }

                @Override
                public void onFilePart(FilePart filePart) {
                    // Each arriving part overwrites the end-of-file flag with its own last-part
                    // flag.
                    mEndOfFile = filePart.isLastPart();

                    savePartToQueue(filePart);

                    Timber.tag("SFTP")
                            .d(
                                    "LocalReadCallback. onFilePart downstream size: %s,\tqueue: %s",
                                    filePart.getData().length,
                                    mParts.size()
                            );

                    // Only the first part, or the first one after the writer went idle, starts the
                    // writer; later parts are just queued.
                    if (!mIsWriting) {
                        mIsWriting = true;
                        mFileWriter.start();
                    }
                }

                @Override
                public void onError(int errorCode) {
                    Timber.tag("SFTP").d(
                            "LocalReadCallback. Error %s during reading of file %s",
                            SftpOptions.Companion.getErrorByCode(errorCode),
                            mAbsSourcePath
                    );
                    // The listener hears the error before both streams are closed.
                    mSftpSessionActionListener.onError(errorCode);
                    stopTransfer();
                }

                @Override
                public void onSuccess() {
                    Timber.tag("SFTP").d("LocalReadCallback. File was read successfully");
                }
            };
        } else {
            Timber.tag("SFTP").d("LocalReadCallback. Callback exist already");
        }

        return mReadCallback;
    }

    /**
     * Write callback for local destinations. onNextPart returns null and onFilePartDone only logs,
     * so this callback never touches the queue or restarts the reader.
     */
    private IWriteFileCallback getLocalWriteFileCallback() {
        if (mWriteCallback == null) {
            return new IWriteFileCallback() {
                @Override
                public void onClose() {
                    mFileWriter.dispose();
                }

                @Override
                public FilePart onNextPart() {
                    Timber.tag("SFTP").d("LocalWriteCallback. onNextPart()");
                    return null;
                }

                @Override
                public void onFilePartDone() {
                    Timber.tag("SFTP").d("LocalWriteCallback. FilePart was written");
                }

                @Override
                public void onSuccess() {
                    Timber.tag("SFTP")
                            .d("LocalWriteCallback. File was successful written");

                    mWritingIsFinished = true;

                    // The transferred file URI is passed on only for the last file and only when
                    // it has the content scheme; completion is reported for every file.
                    if (mFileWriter instanceof LocalFileWriter) {
                        Uri uri = ((LocalFileWriter) mFileWriter).getTransferFileUri();
                        if (mIsLastFile && "content".equals(uri.getScheme())) {
                            mSftpSessionActionListener.onTransferredUriReady(uri);
                        }
                    }

                    mSftpSessionActionListener.onFileTransferred(mDirection, mIsLastFile);
                }

                @Override
                public void onError(int errorCode) {
                    Timber.tag("SFTP")
                            .d(
                                    "LocalWriteCallback. Error %s during writing of file %s",
                                    SftpOptions.Companion.getErrorByCode(errorCode),
                                    mAbsSourcePath
                            );
                    mSftpSessionActionListener.onError(errorCode);
                    stopTransfer();
                }
            };
        } else {
            Timber.tag("SFTP").d("LocalWriteCallback. Callback exist already");
        }

        return mWriteCallback;
    }

    /**
     * Read callback for SFTP sources. Unlike the local and S3 ones, its onSuccess marks the
     * download as complete, which lets the remote write callback finish once the queue is empty.
     */
    private IReadFileCallback getReadCallback() {
        if (mReadCallback == null) {
            return new IReadFileCallback() {
                @Override
                public void onClose() {
                    Timber.tag("SFTP").d("RemoteReadCallback. onClose() method called");
                    // Recorded before dispose, so stopTransfer will skip closing this reader.
                    mIsReaderAlreadyClose = true;
                    mFileReader.dispose();
                }

                @Override
                public void onFilePart(FilePart filePart) {
                    mEndOfFile = filePart.isLastPart();

                    savePartToQueue(filePart);

                    Timber.tag("SFTP").d("RemoteReadCallback. onFilePart downstream size: %s,\tqueue: %s",
                            filePart.getData().length,
                            mParts.size());

                    if (!mIsWriting) {
                        mIsWriting = true;
                        mFileWriter.start();
                    }
                }

                @Override
                public void onError(int errorCode) {
                    Timber.tag("SFTP").d(
                            "RemoteReadCallback. Error %s during reading of file %s",
                            SftpOptions.Companion.getErrorByCode(errorCode),
                            mAbsSourcePath
                    );
                    mSftpSessionActionListener.onError(errorCode);
                    stopTransfer();
                }

                @Override
                public void onSuccess() {
                    Timber.tag("SFTP").d("RemoteReadCallback. File was read successfully");

                    // Starting the writer here covers the case where no part arrived and the
                    // writer was never started by onFilePart.
                    mEndOfFile = true;

                    if (!mIsWriting) {
                        mIsWriting = true;
                        mFileWriter.start();
                    }

                    // Once this is set, an empty queue in onNextPart means end of file rather than
                    // a pause.
                    mFileWasDownloaded = true;
                }
            };
        } else {
            Timber.tag("SFTP").d("RemoteReadCallback. Callback exist already");
        }

        return mReadCallback;
    }

    /**
     * Read callback for S3 sources; it queues parts the same way as the local one, and its
     * onSuccess only logs.
     */
    private IReadFileCallback getS3ReadFileCallback() {
        if (mReadCallback == null) {
            return new IReadFileCallback() {
                @Override
                public void onClose() {
                    Timber.tag("SFTP").d("S3ReadCallback. onClose()");
                    mFileReader.dispose();
                }

                @Override
                public void onFilePart(FilePart filePart) {
                    mEndOfFile = filePart.isLastPart();

                    savePartToQueue(filePart);

                    Timber.tag("SFTP")
                            .d("S3ReadCallback. onFilePart downstream size: %s, queue: %s",
                                    filePart.getData().length,
                                    mParts.size());

                    if (!mIsWriting) {
                        mIsWriting = true;
                        mFileWriter.start();
                    }
                }

                @Override
                public void onError(int errorCode) {
                    Timber.tag("SFTP").d(
                            "S3ReadCallback. Error %s during reading of file %s",
                            SftpOptions.Companion.getErrorByCode(errorCode),
                            mAbsSourcePath
                    );
                    mSftpSessionActionListener.onError(errorCode);
                    stopTransfer();
                }

                @Override
                public void onSuccess() {
                    Timber.tag("SFTP").d("S3ReadCallback. File was read");
                }
            };
        } else {
            Timber.tag("SFTP").d("S3ReadCallback. Callback exist already");
        }

        return mReadCallback;
    }

    /**
     * Write callback for S3 destinations. As with local writes, completion is reported from
     * onSuccess, and the queue is never touched here.
     */
    private IWriteFileCallback getS3WriteFileCallback() {
        if (mWriteCallback == null) {
            return new IWriteFileCallback() {
                @Override
                public void onClose() {
                    mFileWriter.dispose();
                }

                @Override
                public FilePart onNextPart() {
                    Timber.tag("SFTP").d("S3WriteCallback. onNextPart()");
                    return null;
                }

                @Override
                public void onFilePartDone() {
                    Timber.tag("SFTP").d("S3WriteCallback. FilePart was written");
                }

                @Override
                public void onSuccess() {
                    Timber.tag("SFTP")
                            .d("S3WriteCallback. File was successful written");

                    mWritingIsFinished = true;
                    mSftpSessionActionListener.onFileTransferred(mDirection, mIsLastFile);
                }

                @Override
                public void onError(int errorCode) {
                    Timber.tag("SFTP")
                            .d(
                                    "S3WriteCallback. Error %s during writing of file %s",
                                    SftpOptions.Companion.getErrorByCode(errorCode),
                                    mAbsSourcePath
                            );
                    mSftpSessionActionListener.onError(errorCode);
                    stopTransfer();
                }
            };
        } else {
            Timber.tag("SFTP").d("S3WriteCallback. Callback exist already");
        }

        return mWriteCallback;
    }


    /**
     * Write callback for SFTP destinations. It pulls parts from the queue itself, throttles the
     * reader, and reports completion from onClose rather than onSuccess.
     */
    private IWriteFileCallback getWriteCallback() {
        if (mWriteCallback == null) {
            return new IWriteFileCallback() {
                @Override
                public void onClose() {
                    Timber.tag("SFTP").d("RemoteWriteCallback. onClose() method called");
                    // Completion is reported on close only after a successful write, so a close
                    // forced by stopTransfer after an error reports no transfer.
                    if (mWritingIsFinished) {
                        mSftpSessionActionListener.onFileTransferred(mDirection, mIsLastFile);
                    }
                    mFileWriter.dispose();
                }

                @Override
                public FilePart onNextPart() {
                    Timber.tag("SFTP").d("RemoteWriteCallback. Next part action");

                    // There are three outcomes. With a part queued, that part is returned. With
                    // the queue empty while still downloading, an empty non-last part is returned
                    // and the writer is suspended. With the queue empty after the download
                    // finished, an empty last part is returned.
                    FilePart part = mParts.poll();

                    if (part == null && !mFileWasDownloaded) {
                        // Clearing mIsWriting lets the next onFilePart restart the writer.
                        mIsWriting = false;
                        mFileWriter.suspend();
                        return new FilePart(new byte[0], false);
                    }

                    if (part != null) {
                        // Progress is counted in bytes as each part is handed over; the returned
                        // part wraps the same data array with the same last-part flag.
                        mSftpProgressMonitor.count(part.getData().length);
                        return new FilePart(part.getData(), part.isLastPart());
                    } else {
                        return new FilePart(new byte[0], true);
                    }
                }

                @Override
                public void onFilePartDone() {
                    Timber.tag("SFTP").d("RemoteWriteCallback. FilePart was written");

                    // Resumes the reader once the queue is below capacity, unless the remote
                    // source is fully read or the reader was never paused. At the floor of 10 the
                    // capacity rises to 11, and the next suspension in savePartToQueue brings it
                    // back to 10.
                    if ((mParts.size() < currentCapacity) && !mFileWasDownloaded && mReaderIsPaused) {
                        mFileReader.start();

                        if (currentCapacity <= MIN_QUEUE_CAPACITY) {
                            currentCapacity++;
                        }
                    }

                    // Suspending and then starting the writer makes it ask onNextPart for the
                    // following part.
                    mFileWriter.suspend();
                    mFileWriter.start();
                }

                @Override
                public void onSuccess() {
                    Timber.tag("SFTP")
                            .d("RemoteWriteCallback. File was successful written");

                    mWritingIsFinished = true;
                }

                @Override
                public void onError(int errorCode) {
                    Timber.tag("SFTP")
                            .d(
                                    "RemoteWriteCallback. Error %s during writing of file %s",
                                    SftpOptions.Companion.getErrorByCode(errorCode),
                                    mAbsSourcePath
                            );
                    mSftpSessionActionListener.onError(errorCode);
                    stopTransfer();
                }
            };
        } else {
            Timber.tag("SFTP").d("RemoteWriteCallback. Callback exist already");
        }

        return mWriteCallback;
    }

    /**
     * Drops any queued parts, replaces them with the given list in order, then starts the writer
     * without changing mIsWriting.
     */
    public void addAllParts(List<FilePart> parts) {
        mParts.clear();

        for (FilePart part : parts) {
            mParts.offer(part);
        }

        mFileWriter.start();
    }

    /**
     * Returns the live queue, not a copy, so polling it consumes parts. End of file is marked only
     * once the last part is at the head, meaning every earlier part is gone.
     */
    public Queue<FilePart> getPartsQueue() {
        if (mParts.size() != 0 && mParts.peek().isLastPart()) {
            mEndOfFile = true;
        }

        return mParts;
    }

    /**
     * Adds a part and applies back-pressure. At capacity the reader is suspended and the threshold
     * drops by one, down to 10. For example, with capacity 64 the 64th queued part suspends the
     * reader and capacity becomes 63, so the next pause comes one part earlier.
     */
    public void savePartToQueue(FilePart part) {
        Timber.tag("SFTP").d("Saving part to queue");
        mParts.offer(part);

        if (mParts.size() >= currentCapacity) {
            mFileReader.suspend();
            mReaderIsPaused = true;
            if (currentCapacity > MIN_QUEUE_CAPACITY) {
                currentCapacity--;
            }
        }
    }

    /**
     * Forwards a byte count to the progress monitor; the remote write callback counts its own
     * parts separately in onNextPart.
     */
    public void setTransferProgress(long bytesRead) {
        mSftpProgressMonitor.count(bytesRead);
    }

    public void startTransfer() {
        // A local to local copy needs both streams, which stay null when the constructor skipped
        // the same-file case; that case ends with error code 0.
        if (mDirection == 3) {
            if (mFileReader != null && mFileWriter != null) {
                mFileReader.start();
            } else {
                mSftpSessionActionListener.onError(0);
            }
        } else {
            // An SFTP to SFTP copy onto the same path on the same host is reported as transferred
            // without reading or writing anything.
            if (mFullSourcePath.equals(mDestinationPath)
                    && mDirection == 1
                    && mSourceHost.equals(mDestinationHost)) {

                mSftpSessionActionListener.onFileTransferred(mDirection, mIsLastFile);
            } else {
                mFileReader.start();
            }
        }
    }

    /**
     * May be called by several error callbacks. Only the first call closes the streams, and it
     * skips the reader if the reader already reported onClose.
     */
    public void stopTransfer() {
        Timber.tag("SFTP").d("Stop transfer action called");
        mCloseCounter++;

        if (mCloseCounter == 1) {
            if (!mIsReaderAlreadyClose) {
                mFileReader.close();
            }

            mFileWriter.close();
        }
    }

    public int getDirection() {
        return mDirection;
    }

    public boolean isEndOfFile() {
        return mEndOfFile;
    }

    /**
     * Stores the flag only; no method here reads mWaitingOfReader.
     */
    public void setWaitingOfReader(boolean waitingOfReader) {
        mWaitingOfReader = waitingOfReader;
    }

    /**
     * Sets the flag the read callbacks check before starting the writer; false makes the next
     * arriving part start it again.
     */
    public void setWriting(boolean writing) {
        this.mIsWriting = writing;
    }
}
