// Stands in for the terminal library's Mosh session options, the factory of the session made ahead of the
// mosh-server exec step; its transports fail, as no Mosh client is available.
package mosh;

import com.valmenex.terminal.transport.common.base.Transport;
import com.valmenex.terminal.transport.mosh.MoshClientSessionTransport;

import transport.TransportFactory;

public class MoshSessionOptions implements TransportFactory {

    @Override
    public Transport create() {
        return new MoshClientSessionTransport(null, null);
    }
}
