/*
 * Reads ahead by one part so that the part sent last can be flagged. start loops over step until
 * suspend, the end of the file, an error or close stops it. step opens the file on its first pass,
 * and every failure maps to an SFTP status code sent to onError. A close that comes while the loop
 * runs only sets the flag, and the loop's finally releases the stream.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import com.valmenex.termius.libtermius.sftp.FilePart;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.termius.libtermius.wrappers.options.SftpOptions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import timber.log.Timber;

/**
 * Reads a file outside the SFTP server part by part, in the thread that starts it, as the
 * engine's readers do: each part goes to the callback, the last one flagged (an empty file gives
 * one empty last part), then success and close. A start from within its own callback, after a
 * suspend, only lets the reading go on.
 */
abstract class PartReader implements IFileStreamController {

    /**
     * 32 * 1024 is 32768 bytes; readPart fills the whole buffer, so every part except the last has
     * exactly this size.
     */
    static final int PART_SIZE = 32 * 1024;

    private final IReadFileCallback callback;
    private InputStream input;
    /**
     * The part already read but not yet sent, held back until the next read shows whether it is
     * the last one.
     */
    private byte[] pending;
    private boolean running;
    /**
     * suspended and closed are volatile because suspend and close may set them from other threads
     * while the loop reads them.
     */
    private volatile boolean suspended;
    private volatile boolean closed;
    private boolean finished;

    PartReader(IReadFileCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the file; FileNotFoundException when it is not there.
     */
    protected abstract InputStream open() throws IOException;

    @Override
    public void start() {
        synchronized (this) {
            // Clearing suspended before the running check lets a loop that is already running see
            // the cleared flag at its next check and go on.
            suspended = false;
            if (running || finished || closed) {
                return;
            }
            running = true;
        }
        try {
            while (true) {
                synchronized (this) {
                    if (suspended || finished || closed) {
                        break;
                    }
                }
                // step runs outside the lock, so callbacks it makes do not hold the reader's
                // monitor.
                step();
            }
        } finally {
            synchronized (this) {
                running = false;
            }
            // A close during the loop deferred the release to this point.
            if (closed) {
                release();
            }
        }
    }

    private void step() {
        try {
            if (input == null) {
                input = open();
                pending = readPart();
                // An empty file gives no first part, so an empty array becomes the single part
                // sent as last.
                if (pending == null) {
                    pending = new byte[0];
                    end();
                    return;
                }
            }
            // Example: for a 40000-byte file the first step holds 32768 bytes and reads 7232 more,
            // then sends the first part unflagged; the next step reads nothing, and end sends the
            // 7232 bytes flagged last.
            byte[] next = readPart();
            if (next == null) {
                end();
            } else {
                byte[] part = pending;
                pending = next;
                callback.onFilePart(new FilePart(part, false));
            }
        } catch (IOException | RuntimeException e) {
            // A failure stops the reader and frees the file; only onError follows, with no success
            // or close.
            Timber.tag("SFTP").d(e, "Cannot read the file");
            finished = true;
            release();
            callback.onError(e instanceof FileNotFoundException
                    ? SftpOptions.SSH_FX_NO_SUCH_FILE : SftpOptions.SSH_FX_FAILURE);
        }
    }

    private void end() {
        finished = true;
        byte[] part = pending;
        pending = null;
        // The stream is closed before the callbacks, so the file is already released when
        // onSuccess arrives.
        release();
        callback.onFilePart(new FilePart(part, true));
        callback.onSuccess();
        callback.onClose();
    }

    private byte[] readPart() throws IOException {
        byte[] buffer = new byte[PART_SIZE];
        int length = 0;
        // read may return fewer bytes than asked, so this loops until the buffer is full or the
        // stream ends.
        while (length < buffer.length) {
            int read = input.read(buffer, length, buffer.length - length);
            if (read < 0) {
                break;
            }
            length += read;
        }
        return length == 0 ? null : Arrays.copyOf(buffer, length);
    }

    @Override
    public void suspend() {
        suspended = true;
    }

    @Override
    public void close() {
        boolean idle;
        synchronized (this) {
            closed = true;
            // If a loop is running, its finally does the release instead.
            idle = !running;
        }
        if (idle) {
            release();
        }
    }

    @Override
    public void dispose() {
        close();
    }

    /**
     * Synchronized and guarded by the null check, so a second release does nothing.
     */
    private synchronized void release() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ignored) {
            }
            input = null;
        }
    }
}
