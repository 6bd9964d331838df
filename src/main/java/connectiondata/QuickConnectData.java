package connectiondata;

/**
 * An address to connect to without a saved host, as given by an ssh:// or telnet:// link: scheme, user,
 * host, port (-1 for the scheme's default) and, optionally, the password.
 */
public class QuickConnectData {

    private String scheme;
    private String username;
    private String host;
    private int port = -1;
    private String password;

    public String getScheme() {
        return scheme;
    }

    public String getUsername() {
        return username;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPassword() {
        return password;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
