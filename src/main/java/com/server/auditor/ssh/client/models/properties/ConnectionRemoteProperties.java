package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;

import app.sync3.GroupSettingsResolver;

/**
 * Settings shared by the remote protocols. A null port means the protocol's default port. The
 * credentials come from the identity when one is set, else from the user name and password given.
 * A null charset or colour scheme means the group's, or the default.
 */
public abstract class ConnectionRemoteProperties extends ConnectionProperties {
    private Integer port;
    private String user;
    private String password;
    private Proxy proxy;
    private Identity identity;
    private String charset;
    private String colorScheme;

    protected ConnectionRemoteProperties(Integer port, String user, String password) {
        this.port = port;
        this.user = user;
        this.password = password;
    }

    protected ConnectionRemoteProperties(Parcel in) {
        port = (Integer) in.readValue(Integer.class.getClassLoader());
        user = in.readString();
        password = in.readString();
        proxy = in.readParcelable(Proxy.class.getClassLoader());
        identity = in.readParcelable(Identity.class.getClassLoader());
        charset = in.readString();
        colorScheme = in.readString();
    }

    protected abstract int getDefaultPort();

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public int getPortOrDefaultValue() {
        return port != null ? port : getDefaultPort();
    }

    public String getUser() {
        return identity != null ? identity.getUsername() : user;
    }

    public String getPassword() {
        return identity != null ? identity.getPassword() : password;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    /**
     * This config's charset, else the one its group or the group's parents set; null when none
     * does.
     */
    public String getMergedCharset(Long groupId) {
        return charset != null ? charset : GroupSettingsResolver.getCharset(groupId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(port);
        dest.writeString(user);
        dest.writeString(password);
        dest.writeParcelable(proxy, flags);
        dest.writeParcelable(identity, flags);
        dest.writeString(charset);
        dest.writeString(colorScheme);
    }
}
