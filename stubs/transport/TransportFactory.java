// Stands in for the terminal library's transport factory: each call gives a new, unconnected transport.
package transport;

import com.valmenex.terminal.transport.common.base.Transport;

public interface TransportFactory {

    Transport create();
}
