// Stands in for the native engine's SSH client with its SFTP subsystem, on JSch. It connects as the terminal
// sessions do (JschConnector: the host key and the password asked through the app's connection flow), then opens
// an SFTP channel. Requests run one after another on the client's own thread and answer on the main thread, with
// SFTP status codes for errors; the connection's state is told on the client's thread. Each file read or written
// gets a channel of its own; a file is read on the client's thread and written in the thread that hands it the
// parts, so the parts of one transfer pass between its reader and writer in one thread.
package com.valmenex.termius.libtermius.wrappers;

import android.os.Handler;
import android.os.Looper;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.valmenex.termius.libtermius.ConnectionLogger;
import com.valmenex.termius.libtermius.sftp.DirEntry;
import com.valmenex.termius.libtermius.sftp.FileAttributes;
import com.valmenex.termius.libtermius.sftp.FilePart;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IGeneralCallback;
import com.valmenex.termius.libtermius.sftp.IListDirCallback;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.termius.libtermius.sftp.IReadLinkCallback;
import com.valmenex.termius.libtermius.sftp.IStatCallback;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;
import com.valmenex.termius.libtermius.ssh.JschConnector;
import com.valmenex.termius.libtermius.wrappers.options.SftpOptions;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.valmenex.termius.libtermius.wrappers.sftp.OnSftpStateChanged;
import com.valmenex.terminal.sessions.common.base.BaseSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import listeners.OnClientStateChanged;

public class LibTermiusSshClient {

    private static final int CHANNEL_TIMEOUT_MS = 15000;
    private static final int PART_SIZE = 32 * 1024;

    private final SshOptions options;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "sftp-client");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicReference<Session> connecting = new AtomicReference<>();
    private volatile ConnectionLogger logger = new ConnectionLogger();
    private volatile Session session;
    private volatile ChannelSftp channel;
    private volatile boolean sftpEnabled;
    private volatile boolean closed;
    private volatile OnSftpStateChanged onSftpStateChanged;
    private volatile OnClientStateChanged onClientStateChanged;

    public LibTermiusSshClient(SshOptions options) {
        this.options = options;
    }

    /**
     * The client opens the SFTP subsystem once it has connected.
     */
    public void initSftpOptions() {
        sftpEnabled = true;
    }

    public void setOnSftpStateChanged(OnSftpStateChanged listener) {
        onSftpStateChanged = listener;
    }

    public void setOnClientStateChangedListener(OnClientStateChanged listener) {
        onClientStateChanged = listener;
    }

    public ConnectionLogger getLogger() {
        return logger;
    }

    public void setLogger(ConnectionLogger logger) {
        this.logger = logger;
    }

    public boolean isConnected() {
        Session opened = session;
        ChannelSftp sftp = channel;
        return opened != null && opened.isConnected() && (!sftpEnabled || sftp != null && sftp.isConnected());
    }

    /**
     * Connects on the client's thread and tells the listeners: connected, then SFTP ready; or failed.
     */
    public void connect() {
        closed = false;
        run(this::open);
    }

    private void open() {
        Session opened;
        try {
            opened = JschConnector.open(options, logger, connecting);
        } catch (IOException e) {
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            logger.error(message);
            if (closed) {
                notifyDisconnected();
            } else {
                OnClientStateChanged listener = onClientStateChanged;
                if (listener != null) {
                    listener.onFailed(BaseSession.STATUS_CONNECT_FAILED, 0, message);
                }
            }
            return;
        }
        session = opened;
        if (closed) {
            opened.disconnect();
            notifyDisconnected();
            return;
        }
        if (sftpEnabled) {
            try {
                ChannelSftp sftp = (ChannelSftp) opened.openChannel("sftp");
                sftp.connect(CHANNEL_TIMEOUT_MS);
                channel = sftp;
                logger.info("SFTP opened");
            } catch (JSchException e) {
                logger.error("Cannot open SFTP: " + e.getMessage());
                opened.disconnect();
                session = null;
                OnSftpStateChanged listener = onSftpStateChanged;
                if (listener != null) {
                    listener.onFailed();
                }
                return;
            }
        }
        OnClientStateChanged clientListener = onClientStateChanged;
        if (clientListener != null) {
            clientListener.onConnected();
        }
        OnSftpStateChanged sftpListener = onSftpStateChanged;
        if (sftpEnabled && sftpListener != null) {
            sftpListener.onReady();
        }
    }

    /**
     * Closes the connection, also while it still connects (its open questions to the user are withdrawn then).
     */
    public void forceClose() {
        closed = true;
        Session pending = connecting.get();
        if (session == null && pending != null) {
            options.onClosed();
            pending.disconnect();
        }
        run(() -> {
            ChannelSftp sftp = channel;
            channel = null;
            if (sftp != null) {
                sftp.disconnect();
            }
            Session opened = session;
            session = null;
            if (opened != null) {
                opened.disconnect();
                notifyDisconnected();
            }
        });
    }

    /**
     * Lets go of the client's thread once the requests before have run.
     */
    public void dispose() {
        executor.shutdown();
    }

    private void notifyDisconnected() {
        OnClientStateChanged listener = onClientStateChanged;
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    /**
     * A file's stream that failed because the connection dropped tells it as the engine does: the client is
     * disconnected.
     */
    private void tellIfDisconnected() {
        if (!closed && !isConnected()) {
            notifyDisconnected();
        }
    }

    public void listPath(String path, IListDirCallback callback) {
        request(callback::onError, sftp -> {
            List<ChannelSftp.LsEntry> listing = sftp.ls(path);
            DirEntry[] entries = new DirEntry[listing.size()];
            for (int i = 0; i < entries.length; i++) {
                ChannelSftp.LsEntry entry = listing.get(i);
                entries[i] = new DirEntry(entry.getFilename(), entry.getLongname(), attributesOf(entry.getAttrs()));
            }
            return () -> callback.onSuccess(entries);
        });
    }

    /**
     * The path as the server resolves it; backslashes that escape a character in it are taken out first.
     */
    public void requestRealPath(String path, IReadLinkCallback callback) {
        request(callback::onError, sftp -> {
            String realPath = sftp.realpath(unescape(path));
            return () -> callback.onSuccess(realPath);
        });
    }

    public void requestStat(String path, IStatCallback callback) {
        request(callback::onError, sftp -> {
            FileAttributes attributes = attributesOf(sftp.stat(path));
            return () -> callback.onSuccess(attributes);
        });
    }

    public void makeSftpDirectory(String path, IGeneralCallback callback) {
        request(callback::onError, sftp -> {
            sftp.mkdir(path);
            return callback::onSuccess;
        });
    }

    /**
     * A directory must be empty to be removed.
     */
    public void removeFileOrDirectory(boolean isDirectory, String path, IGeneralCallback callback) {
        request(callback::onError, sftp -> {
            if (isDirectory) {
                sftp.rmdir(path);
            } else {
                sftp.rm(path);
            }
            return callback::onSuccess;
        });
    }

    public void rename(String oldPath, String newPath, IGeneralCallback callback) {
        request(callback::onError, sftp -> {
            sftp.rename(oldPath, newPath);
            return callback::onSuccess;
        });
    }

    /**
     * mode: the permission bits, such as 0644.
     */
    public void changeMode(String path, int mode, IGeneralCallback callback) {
        request(callback::onError, sftp -> {
            sftp.chmod(mode, path);
            return callback::onSuccess;
        });
    }

    /**
     * Reads the file in parts of 32 KiB; the last part is flagged (an empty file gives one empty last part).
     */
    public IFileStreamController getSftpFileReader(String path, IReadFileCallback callback) {
        return new FileReader(path, callback);
    }

    /**
     * Writes the parts the callback hands over into the file, made anew, which gets the permission bits of mode
     * (none are set for 0).
     */
    public IFileStreamController getSftpFileWriter(String path, int mode, IWriteFileCallback callback) {
        return new FileWriter(path, mode, callback);
    }

    /**
     * Runs on the client's thread; the answer it returns runs on the main thread.
     */
    private interface Request {
        Runnable run(ChannelSftp sftp) throws SftpException;
    }

    private interface ErrorCallback {
        void onError(int errorCode);
    }

    private void request(ErrorCallback onError, Request request) {
        run(() -> {
            ChannelSftp sftp = channel;
            if (sftp == null || !sftp.isConnected()) {
                mainHandler.post(() -> onError.onError(SftpOptions.SSH_FX_NO_CONNECTION));
                return;
            }
            try {
                mainHandler.post(request.run(sftp));
            } catch (SftpException e) {
                int code = codeOf(e);
                mainHandler.post(() -> onError.onError(code));
            } catch (RuntimeException e) {
                logger.error(e.toString());
                mainHandler.post(() -> onError.onError(SftpOptions.SSH_FX_FAILURE));
            }
        });
    }

    private void run(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException ignored) {
            // disposed
        }
    }

    /**
     * JSch gives its own errors the code 4 (failure) and a lost channel -1.
     */
    private static int codeOf(SftpException e) {
        return e.id >= 0 ? e.id : SftpOptions.SSH_FX_CONNECTION_LOST;
    }

    private static FileAttributes attributesOf(SftpATTRS attrs) {
        return new FileAttributes(attrs.getSize(), attrs.getPermissions() & 07777, attrs.getMTime() & 0xffffffffL,
                attrs.isDir(), attrs.isLink());
    }

    private static String unescape(String path) {
        if (path == null || path.indexOf('\\') < 0) {
            return path;
        }
        StringBuilder result = new StringBuilder(path.length());
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '\\' && i + 1 < path.length()) {
                c = path.charAt(++i);
            }
            result.append(c);
        }
        return result.toString();
    }

    private ChannelSftp openStreamChannel() throws JSchException {
        Session opened = session;
        if (opened == null || !opened.isConnected()) {
            throw new JSchException("Not connected");
        }
        ChannelSftp sftp = (ChannelSftp) opened.openChannel("sftp");
        sftp.connect(CHANNEL_TIMEOUT_MS);
        return sftp;
    }

    /**
     * A stream that runs its steps in the thread that starts it. A start from within its own steps (a callback
     * that goes on after suspending it) only lets the running loop go on.
     */
    private abstract class Stream implements IFileStreamController {
        private boolean running;
        protected volatile boolean suspended;
        protected volatile boolean closed;
        protected boolean finished;
        protected ChannelSftp streamChannel;

        /**
         * Whether a start from outside its steps runs them on the client's thread rather than the caller's.
         */
        protected boolean runsOnClientThread() {
            return false;
        }

        @Override
        public void start() {
            synchronized (this) {
                suspended = false;
                if (running || finished || closed) {
                    return;
                }
                running = true;
            }
            if (runsOnClientThread()) {
                run(this::loop);
            } else {
                loop();
            }
        }

        private void loop() {
            try {
                while (true) {
                    synchronized (this) {
                        if (suspended || finished || closed) {
                            running = false;
                            break;
                        }
                    }
                    step();
                }
            } finally {
                synchronized (this) {
                    running = false;
                }
                if (closed) {
                    release();
                }
            }
        }

        /**
         * One part; sets finished at the end.
         */
        protected abstract void step();

        protected abstract void closeStream();

        @Override
        public void suspend() {
            suspended = true;
        }

        @Override
        public void close() {
            boolean idle;
            synchronized (this) {
                closed = true;
                idle = !running;
            }
            if (idle) {
                run(this::release);
            }
        }

        @Override
        public void dispose() {
            close();
        }

        protected synchronized void release() {
            closeStream();
            if (streamChannel != null) {
                streamChannel.disconnect();
                streamChannel = null;
            }
        }

        protected int errorCode(Exception e) {
            if (e instanceof SftpException) {
                return codeOf((SftpException) e);
            }
            Throwable cause = e.getCause();
            if (cause instanceof SftpException) {
                return codeOf((SftpException) cause);
            }
            return SftpOptions.SSH_FX_FAILURE;
        }
    }

    private final class FileReader extends Stream {
        private final String path;
        private final IReadFileCallback callback;
        private InputStream input;
        private byte[] pending;

        FileReader(String path, IReadFileCallback callback) {
            this.path = path;
            this.callback = callback;
        }

        /**
         * Reading starts on the client's thread, so a transfer that the end of the one before starts does not
         * run within it.
         */
        @Override
        protected boolean runsOnClientThread() {
            return true;
        }

        @Override
        protected void step() {
            try {
                if (input == null) {
                    streamChannel = openStreamChannel();
                    input = streamChannel.get(path);
                    pending = readPart();
                    if (pending == null) {
                        pending = new byte[0];
                        end();
                        return;
                    }
                }
                byte[] next = readPart();
                if (next == null) {
                    end();
                } else {
                    byte[] part = pending;
                    pending = next;
                    callback.onFilePart(new FilePart(part, false));
                }
            } catch (JSchException | SftpException | IOException e) {
                finished = true;
                logger.error("Cannot read " + path + ": " + e.getMessage());
                release();
                callback.onError(errorCode(e));
                tellIfDisconnected();
            }
        }

        private void end() {
            finished = true;
            byte[] part = pending;
            pending = null;
            release();
            callback.onFilePart(new FilePart(part, true));
            callback.onSuccess();
            callback.onClose();
        }

        /**
         * The next part, or null at the end of the file.
         */
        private byte[] readPart() throws IOException {
            byte[] buffer = new byte[PART_SIZE];
            int length = 0;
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
        protected void closeStream() {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
                input = null;
            }
        }
    }

    private final class FileWriter extends Stream {
        private final String path;
        private final int mode;
        private final IWriteFileCallback callback;
        private OutputStream output;

        FileWriter(String path, int mode, IWriteFileCallback callback) {
            this.path = path;
            this.mode = mode;
            this.callback = callback;
        }

        @Override
        protected void step() {
            try {
                if (output == null) {
                    streamChannel = openStreamChannel();
                    output = streamChannel.put(path, ChannelSftp.OVERWRITE);
                }
                FilePart part = callback.onNextPart();
                if (part == null) {
                    suspend();
                    return;
                }
                if (part.getData().length > 0) {
                    output.write(part.getData());
                }
                if (part.isLastPart()) {
                    finished = true;
                    output.close();
                    output = null;
                    if (mode != 0) {
                        streamChannel.chmod(mode, path);
                    }
                    release();
                    callback.onSuccess();
                    callback.onClose();
                } else if (part.getData().length > 0) {
                    callback.onFilePartDone();
                }
            } catch (JSchException | SftpException | IOException e) {
                finished = true;
                logger.error("Cannot write " + path + ": " + e.getMessage());
                release();
                callback.onError(errorCode(e));
                tellIfDisconnected();
            }
        }

        @Override
        protected void closeStream() {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
                output = null;
            }
        }
    }
}
