// Stands in for the terminal library's terminal session: it opens its transport on a thread of its own, feeds
// what the host writes into the emulator (decoded with the session's charset) and writes typed text to the host.
// The state listener hears of it on the main thread; screen listeners hear of each change of the screen.
package terminal;

import com.valmenex.terminal.sessions.common.base.BaseTerminalSession;
import com.valmenex.terminal.transport.common.base.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import emulation.EmulationType;
import emulation.SessionProtocol;
import emulation.TerminalEmulator;
import transport.TransportFactory;

public class TerminalSession extends BaseTerminalSession {

    public interface OnScreenUpdatedListener {
        void onScreenUpdated(TerminalSession session);
    }

    private final TransportFactory transportFactory;
    private final TerminalEmulator emulator;
    private final Charset charset;
    private final EmulationType emulationType;
    private final boolean interactive;
    private final List<OnScreenUpdatedListener> screenListeners = new CopyOnWriteArrayList<>();
    private final List<String> historyCommands = Collections.synchronizedList(new ArrayList<>());
    private final StringBuilder typedLine = new StringBuilder();
    private final ExecutorService writer;

    private volatile Transport transport;
    private volatile SessionProtocol protocol;
    private volatile String osType;
    private volatile String network;
    private volatile boolean osTypeNotified;
    private volatile boolean paused;
    private boolean started;
    private boolean finished;

    public TerminalSession(int id, TransportFactory transportFactory, int columns, int rows, Charset charset,
                           EmulationType emulationType, int scrollbackSize, boolean interactive) {
        super(id);
        this.transportFactory = transportFactory;
        this.charset = charset;
        this.emulationType = emulationType;
        this.interactive = interactive;
        this.emulator = new TerminalEmulator(columns, rows, scrollbackSize);
        this.writer = Executors.newSingleThreadExecutor(r -> new Thread(r, "terminal-input-" + id));
    }

    @Override
    public void connect() {
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
        }
        Thread thread = new Thread(this::run, "terminal-session-" + getId());
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        Transport opened;
        try {
            opened = transportFactory.create();
            protocol = opened.getProtocol();
            transport = opened;
            if (disconnectStarted) {
                throw new IOException("Canceled");
            }
            opened.connect(getConnectionLogger());
        } catch (Exception e) {
            Transport t = transport;
            if (t != null) {
                t.close();
            }
            finish();
            if (disconnectStarted) {
                notifyDisconnected();
            } else {
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                if (getConnectionLogger().getLastEntry() == null
                        || !message.equals(getConnectionLogger().getLastEntry().getMessage())) {
                    getConnectionLogger().error(message);
                }
                notifyFailed(STATUS_CONNECT_FAILED, 0, message);
            }
            return;
        }
        connected = true;
        notifyConnected();
        String remoteOs = opened.getOsType();
        if (remoteOs != null) {
            osType = remoteOs;
            notifyMetadataUpdated();
        }
        readLoop(opened);
        connected = false;
        opened.close();
        finish();
        notifyDisconnected();
    }

    private void readLoop(Transport opened) {
        InputStream in = opened.getInputStream();
        CharsetDecoder decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        byte[] buffer = new byte[8192];
        ByteBuffer bytes = ByteBuffer.allocate(buffer.length + 8);
        CharBuffer chars = CharBuffer.allocate(buffer.length + 8);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.put(buffer, 0, read);
                bytes.flip();
                decoder.decode(bytes, chars, false);
                bytes.compact();
                chars.flip();
                if (chars.hasRemaining()) {
                    emulator.append(chars);
                    runOnMainThread(this::notifyScreenUpdated);
                }
                chars.clear();
            }
        } catch (IOException e) {
            if (!disconnectStarted) {
                getConnectionLogger().error("Connection lost: " + e.getMessage());
            }
        }
    }

    private void notifyScreenUpdated() {
        for (OnScreenUpdatedListener listener : screenListeners) {
            listener.onScreenUpdated(this);
        }
    }

    private synchronized void finish() {
        finished = true;
        writer.shutdown();
    }

    /**
     * Closes the transport; the state listener hears onDisconnect once the session has ended, at once when it
     * never started or has already ended.
     */
    @Override
    public void disconnect() {
        boolean endNow;
        synchronized (this) {
            if (disconnectStarted) {
                return;
            }
            disconnectStarted = true;
            endNow = !started || finished;
            if (!started) {
                started = true;
                finished = true;
                writer.shutdown();
            }
        }
        if (endNow) {
            connected = false;
            notifyDisconnected();
            return;
        }
        Transport t = transport;
        if (t != null) {
            new Thread(t::close, "terminal-close-" + getId()).start();
        }
    }

    @Override
    public TerminalEmulator getEmulator() {
        return emulator;
    }

    /**
     * Writes the text to the host in the session's charset; a line typed up to CR or LF is kept as a history
     * command.
     */
    @Override
    public void putText(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        collectHistory(text);
        byte[] data = text.getBytes(charset);
        synchronized (this) {
            if (finished || writer.isShutdown()) {
                return;
            }
            writer.execute(() -> {
                Transport t = transport;
                OutputStream out = t != null && connected ? t.getOutputStream() : null;
                if (out == null) {
                    return;
                }
                try {
                    out.write(data);
                    out.flush();
                } catch (IOException e) {
                    getConnectionLogger().error("Write failed: " + e.getMessage());
                }
            });
        }
    }

    private void collectHistory(String text) {
        synchronized (typedLine) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\r' || c == '\n') {
                    String command = typedLine.toString().trim();
                    if (!command.isEmpty()) {
                        historyCommands.add(command);
                    }
                    typedLine.setLength(0);
                } else if (c == '\b' || c == 0x7F) {
                    if (typedLine.length() > 0) {
                        typedLine.setLength(typedLine.length() - 1);
                    }
                } else if (c >= 0x20) {
                    typedLine.append(c);
                }
            }
        }
    }

    /**
     * Sets the screen size and tells the host, where the transport can.
     */
    public void resize(int columns, int rows) {
        emulator.resize(columns, rows);
        Transport t = transport;
        if (t != null && connected) {
            writer.execute(() -> t.resize(columns, rows));
        }
    }

    public void addOnScreenUpdatedListener(OnScreenUpdatedListener listener) {
        screenListeners.add(listener);
    }

    public void removeOnScreenUpdatedListener(OnScreenUpdatedListener listener) {
        screenListeners.remove(listener);
    }

    public String getOsType() {
        return osType;
    }

    public void markOsTypeNotified() {
        osTypeNotified = true;
    }

    public boolean isOsTypeNotified() {
        return osTypeNotified;
    }

    public SessionProtocol getProtocol() {
        return protocol;
    }

    /**
     * The network the session's connection runs over, as set by the app; null when not set.
     */
    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public List<String> getHistoryCommands() {
        synchronized (historyCommands) {
            return new ArrayList<>(historyCommands);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public EmulationType getEmulationType() {
        return emulationType;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public Charset getCharset() {
        return charset;
    }
}
