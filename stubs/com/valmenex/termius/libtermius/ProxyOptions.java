// Stands in for the native engine's proxy settings; the type is 1 for HTTP, 2 for SOCKS4 and 3 for SOCKS5.
package com.valmenex.termius.libtermius;

public class ProxyOptions {

    public static final int TYPE_HTTP = 1;
    public static final int TYPE_SOCKS4 = 2;
    public static final int TYPE_SOCKS5 = 3;

    private String host;
    private int port;
    private String username;
    private String password;
    private int type = TYPE_HTTP;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
