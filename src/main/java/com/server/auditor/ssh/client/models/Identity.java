/*
 * Holds an identity's fields for the editors and carries them between screens as a Parcelable. The
 * two constructors take their arguments in different orders; the longer one also sets visibility,
 * and only the setter or a parcel fills in the group title. writeToParcel and the parcel
 * constructor use the same field order, with the nullable ids written as values and the visibility
 * flag as a byte.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Credentials as the editors use them, with the key resolved. An id of 0 or below, or no id,
 * marks an identity that is not stored yet.
 */
public class Identity implements Parcelable {
    public static final Parcelable.Creator<Identity> CREATOR = new Parcelable.Creator<Identity>() {
        @Override
        public Identity createFromParcel(Parcel in) {
            return new Identity(in);
        }

        @Override
        public Identity[] newArray(int size) {
            return new Identity[size];
        }
    };

    /**
     * Boxed so that an identity that is not stored yet can have no id at all.
     */
    private Long id;
    private String title;
    private String username;
    private String password;
    private SshKeyDBModel sshKey;
    /**
     * Carried unchanged through both constructors and the parcel.
     */
    private Long encryptedWith;
    private boolean visible;
    private String groupTitle;

    public Identity() {
    }

    /**
     * Leaves visible false and groupTitle null.
     */
    public Identity(Long id, String title, String username, String password, SshKeyDBModel sshKey, Long encryptedWith) {
        this.id = id;
        this.title = title;
        this.username = username;
        this.password = password;
        this.sshKey = sshKey;
        this.encryptedWith = encryptedWith;
    }

    /**
     * Delegates to the other constructor, so its reordered arguments land in the same fields:
     * title comes first here and id fifth.
     */
    public Identity(String title, String username, String password, SshKeyDBModel sshKey, Long id, boolean visible,
                    Long encryptedWith) {
        this(id, title, username, password, sshKey, encryptedWith);
        this.visible = visible;
    }

    protected Identity(Parcel in) {
        // readValue pairs with writeValue, so a null id or vault key is restored as null rather
        // than 0.
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        username = in.readString();
        password = in.readString();
        sshKey = in.readParcelable(SshKeyDBModel.class.getClassLoader());
        encryptedWith = (Long) in.readValue(Long.class.getClassLoader());
        // The flag is a single byte written as 1 for true; any non-zero byte reads back as true.
        visible = in.readByte() != 0;
        groupTitle = in.readString();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    /**
     * The title of the group the identity is inherited from; null when it is the host's own.
     */
    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must stay identical to the parcel constructor's; changing one side
        // without the other shifts every later field.
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeParcelable(sshKey, flags);
        dest.writeValue(encryptedWith);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeString(groupTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
