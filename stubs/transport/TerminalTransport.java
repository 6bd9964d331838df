// Stands in for the terminal library's network transport: SSH (a ShellTransportCreator's shell over JSch) or
// Telnet (TelnetOptions over commons-net), chosen by the transport type.
package transport;

import com.valmenex.terminal.transport.common.base.Transport;
import com.valmenex.termius.libtermius.ConnectionLogger;
import com.valmenex.termius.libtermius.ssh.SshShellTransport;
import com.valmenex.termius.libtermius.ssh.TelnetTransport;
import com.valmenex.termius.libtermius.wrappers.ShellTransportCreator;
import com.valmenex.termius.libtermius.wrappers.options.TelnetOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import emulation.SessionProtocol;
import protocol.TransportType;

public class TerminalTransport implements Transport {

    private final Transport delegate;

    /**
     * options: a ShellTransportCreator for SSH, TelnetOptions for Telnet.
     */
    public TerminalTransport(TransportType type, Object options) {
        switch (type) {
            case SSH:
                delegate = new SshShellTransport((ShellTransportCreator) options);
                break;
            case Telnet:
                delegate = new TelnetTransport((TelnetOptions) options);
                break;
            default:
                throw new IllegalArgumentException("Unknown transport " + type);
        }
    }

    @Override
    public void connect(ConnectionLogger logger) throws IOException {
        delegate.connect(logger);
    }

    @Override
    public InputStream getInputStream() {
        return delegate.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() {
        return delegate.getOutputStream();
    }

    @Override
    public void resize(int columns, int rows) {
        delegate.resize(columns, rows);
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public SessionProtocol getProtocol() {
        return delegate.getProtocol();
    }

    @Override
    public String getOsType() {
        return delegate.getOsType();
    }
}
