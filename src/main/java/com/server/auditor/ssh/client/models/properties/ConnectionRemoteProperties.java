package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;

import com.server.auditor.ssh.client.database.models.ProxyDBModel;

/**
 * Settings shared by the remote protocols. A null port means the protocol's default port.
 */
public abstract class ConnectionRemoteProperties extends ConnectionProperties {
    private Integer port;
    private String user;
    private String password;
    private ProxyDBModel proxy;

    protected ConnectionRemoteProperties(Integer port, String user, String password) {
        this.port = port;
        this.user = user;
        this.password = password;
    }

    protected ConnectionRemoteProperties(Parcel in) {
        port = (Integer) in.readValue(Integer.class.getClassLoader());
        user = in.readString();
        password = in.readString();
        proxy = in.readParcelable(ProxyDBModel.class.getClassLoader());
    }

    protected abstract int getDefaultPort();

    public Integer getPort() {
        return port;
    }

    public int getPortOrDefaultValue() {
        return port != null ? port : getDefaultPort();
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public ProxyDBModel getProxy() {
        return proxy;
    }

    public void setProxy(ProxyDBModel proxy) {
        this.proxy = proxy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(port);
        dest.writeString(user);
        dest.writeString(password);
        dest.writeParcelable(proxy, flags);
    }
}
