package hostparams;

/**
 * What a new host form starts with: the connection type and the address, user, password and
 * port to connect with.
 */
public final class HostConnectionParams {

    private final String connectionType;
    private final String address;
    private final String username;
    private final String password;
    private final int port;

    public HostConnectionParams(String connectionType, String address, String username, String password, int port) {
        this.connectionType = connectionType;
        this.address = address;
        this.username = username;
        this.password = password;
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getAddress() {
        return address;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }
}
