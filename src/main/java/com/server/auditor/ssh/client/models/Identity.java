package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Credentials as the editors use them, with the key resolved. An id of 0 or below marks an
 * identity that is not stored yet.
 */
public class Identity {
    private long id;
    private String title;
    private String username;
    private String password;
    private SshKeyDBModel sshKey;
    private Long encryptedWith;
    private boolean visible;

    public Identity() {
    }

    public Identity(long id, String title, String username, String password, SshKeyDBModel sshKey, Long encryptedWith) {
        this.id = id;
        this.title = title;
        this.username = username;
        this.password = password;
        this.sshKey = sshKey;
        this.encryptedWith = encryptedWith;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public SshKeyDBModel getSshKey() {
        return sshKey;
    }

    public void setSshKey(SshKeyDBModel sshKey) {
        this.sshKey = sshKey;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }

    public void setEncryptedWith(Long encryptedWith) {
        this.encryptedWith = encryptedWith;
    }

    /**
     * A visible identity is listed in the keychain and shared by the hosts that use it; a hidden
     * one belongs to a single host.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
