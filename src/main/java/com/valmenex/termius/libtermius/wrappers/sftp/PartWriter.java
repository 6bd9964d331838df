package com.valmenex.termius.libtermius.wrappers.sftp;

import com.valmenex.termius.libtermius.sftp.FilePart;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;
import com.valmenex.termius.libtermius.wrappers.options.SftpOptions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Queue;

import timber.log.Timber;

/**
 * Writes a file outside the SFTP server from the parts queued in its transfer, in the thread that
 * starts it: each start writes what is queued, counts it as transferred and tells the transfer
 * it is idle again; after the part flagged last (or the end of the file with nothing queued)
 * the file is finished, then success and close go to the callback.
 */
abstract class PartWriter implements IFileStreamController {

    private final SftpFileTransfer transfer;
    private final IWriteFileCallback callback;
    private OutputStream output;
    private boolean running;
    private volatile boolean closed;
    private boolean finished;

    PartWriter(SftpFileTransfer transfer, IWriteFileCallback callback) {
        this.transfer = transfer;
        this.callback = callback;
    }

    /**
     * Opens the file to write, made anew; FileNotFoundException when its folder is not there.
     */
    protected abstract OutputStream open() throws IOException;

    /**
     * The file is written and closed.
     */
    protected void onWritten() throws IOException {
    }

    /**
     * The file was left unfinished.
     */
    protected void onAbandoned() {
    }

    @Override
    public void start() {
        synchronized (this) {
            if (running || finished || closed) {
                return;
            }
            running = true;
        }
        try {
            write();
        } finally {
            synchronized (this) {
                running = false;
            }
            if (closed && !finished) {
                release();
            }
        }
    }

    private void write() {
        try {
            if (output == null) {
                output = open();
            }
            Queue<FilePart> parts = transfer.getPartsQueue();
            FilePart part;
            while (!closed && (part = parts.poll()) != null) {
                output.write(part.getData());
                transfer.setTransferProgress(part.getData().length);
                if (part.isLastPart()) {
                    finish();
                    return;
                }
            }
            if (!closed && transfer.isEndOfFile()) {
                finish();
                return;
            }
            transfer.setWriting(false);
        } catch (IOException | RuntimeException e) {
            Timber.tag("SFTP").d(e, "Cannot write the file");
            finished = true;
            release();
            callback.onError(e instanceof FileNotFoundException
                    ? SftpOptions.SSH_FX_NO_SUCH_FILE : SftpOptions.SSH_FX_FAILURE);
        }
    }

    private void finish() throws IOException {
        finished = true;
        OutputStream written = output;
        output = null;
        written.close();
        onWritten();
        callback.onSuccess();
        callback.onClose();
    }

    @Override
    public void suspend() {
    }

    @Override
    public void close() {
        boolean idle;
        synchronized (this) {
            closed = true;
            idle = !running;
        }
        if (idle && !finished) {
            release();
        }
    }

    @Override
    public void dispose() {
        close();
    }

    private synchronized void release() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
            }
            output = null;
            onAbandoned();
        }
    }
}
