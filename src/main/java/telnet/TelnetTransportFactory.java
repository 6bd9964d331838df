/*
 * Builds Telnet transports from one stored TelnetOptions. Each create call returns a new
 * TerminalTransport of type Telnet, and every such transport shares the same options object.
 */
package telnet;

import com.valmenex.terminal.transport.common.base.Transport;
import com.valmenex.termius.libtermius.wrappers.options.TelnetOptions;

import protocol.TransportType;

import transport.TerminalTransport;
import transport.TransportFactory;

public class TelnetTransportFactory implements TransportFactory {

    private TelnetOptions telnetOptions;

    public TelnetTransportFactory(TelnetOptions telnetOptions) {
        this.telnetOptions = telnetOptions;
    }

    @Override
    public Transport create() {
        return new TerminalTransport(TransportType.Telnet, telnetOptions);
    }
}
