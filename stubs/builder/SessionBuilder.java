// Stands in for the terminal library's session builder: makes a terminal session of the size, charset,
// emulation and scrollback set on it over the transports of the factory, and registers it in the storage under
// its id.
package builder;

import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.terminal.sessions.common.base.SessionStorage;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import app.terminal.scheme.TerminalColorScheme;
import emulation.EmulationType;
import terminal.TerminalSession;
import transport.TransportFactory;

public class SessionBuilder {

    public static final int DEFAULT_SCROLLBACK = 1000;

    private final int id;
    private final SessionStorage storage;
    private final int rows;
    private final int columns;
    private final int widthPixels;
    private final int heightPixels;
    private final TerminalColorScheme colorScheme;
    private final TransportFactory transportFactory;
    private Charset charset = StandardCharsets.UTF_8;
    private EmulationType emulationType = EmulationType.XTERM_256COLOR;
    private int scrollbackSize = DEFAULT_SCROLLBACK;
    private boolean interactive;

    public SessionBuilder(int id, SessionStorage storage, int rows, int columns, int widthPixels, int heightPixels,
                          TerminalColorScheme colorScheme, TransportFactory transportFactory) {
        this.id = id;
        this.storage = storage;
        this.rows = rows;
        this.columns = columns;
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        this.colorScheme = colorScheme;
        this.transportFactory = transportFactory;
    }

    /**
     * Throws IllegalArgumentException for a charset name that is not known.
     */
    public SessionBuilder setCharset(String charsetName) {
        this.charset = Charset.forName(charsetName);
        return this;
    }

    public SessionBuilder setEmulationType(EmulationType emulationType) {
        this.emulationType = emulationType;
        return this;
    }

    public SessionBuilder setScrollbackSize(int scrollbackSize) {
        this.scrollbackSize = scrollbackSize;
        return this;
    }

    public SessionBuilder setInteractive(boolean interactive) {
        this.interactive = interactive;
        return this;
    }

    public BaseSession create() {
        if (rows <= 0 || columns <= 0) {
            throw new IllegalStateException("The terminal has no size: " + columns + "x" + rows);
        }
        TerminalSession session = new TerminalSession(id, transportFactory, columns, rows, charset, emulationType,
                scrollbackSize, interactive);
        if (storage != null) {
            storage.putSession(id, session);
        }
        return session;
    }
}
