// Stands in for the terminal library's Mosh transport factory: the transports it gives fail, as no Mosh client
// is available.
package mosh;

import com.valmenex.terminal.transport.common.base.Transport;
import com.valmenex.terminal.transport.mosh.MoshClientSessionTransport;

import transport.TransportFactory;

public class MoshTransportFactory implements TransportFactory {

    private final String host;
    private final String port;
    private final String key;

    public MoshTransportFactory(String host, String port, String key) {
        this.host = host;
        this.port = port;
        this.key = key;
    }

    @Override
    public Transport create() {
        return new MoshClientSessionTransport(host, port);
    }
}
