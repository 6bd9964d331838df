// Stands in for the terminal library's USB serial transport factory. No USB serial driver is available here,
// so its transports fail with a message.
package serial;

import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.valmenex.terminal.transport.common.base.Transport;
import com.valmenex.termius.libtermius.ConnectionLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import emulation.SessionProtocol;
import transport.TransportFactory;

public class SerialTransportFactory implements TransportFactory {

    public static final String NOT_AVAILABLE = "Serial connections are not available in this build";

    private final SerialProperties serialProperties;

    public SerialTransportFactory(SerialProperties serialProperties) {
        this.serialProperties = serialProperties;
    }

    @Override
    public Transport create() {
        return new Transport() {
            @Override
            public void connect(ConnectionLogger logger) throws IOException {
                logger.error(NOT_AVAILABLE);
                throw new IOException(NOT_AVAILABLE);
            }

            @Override
            public InputStream getInputStream() {
                return null;
            }

            @Override
            public OutputStream getOutputStream() {
                return null;
            }

            @Override
            public void resize(int columns, int rows) {
            }

            @Override
            public void close() {
            }

            @Override
            public SessionProtocol getProtocol() {
                return SessionProtocol.Serial;
            }
        };
    }
}
