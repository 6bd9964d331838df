/*
 * Holds a stored snippet's fields as final values that can travel in a Parcel. An item is built in
 * one of three ways: from the database model, from a parcel, or from another item through
 * withScript, which swaps in a new script. The parcel constructor and writeToParcel must keep the
 * same field order.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

/**
 * A snippet as the pickers and the terminal use it.
 */
public class SnippetItem implements Parcelable {

    public static final Parcelable.Creator<SnippetItem> CREATOR = new Parcelable.Creator<SnippetItem>() {
        @Override
        public SnippetItem createFromParcel(Parcel in) {
            return new SnippetItem(in);
        }

        @Override
        public SnippetItem[] newArray(int size) {
            return new SnippetItem[size];
        }
    };

    private final long id;
    private final String title;
    private final String script;
    private final String scriptStructure;
    private final boolean closeAfterRun;
    private final Long encryptedWith;
    private final boolean isShared;

    public SnippetItem(SnippetDBModel model) {
        id = model.getIdInDatabase();
        title = model.getTitle();
        script = model.getExpression();
        scriptStructure = model.getScriptStructure();
        closeAfterRun = model.getCloseAfterRunDefault();
        encryptedWith = model.getEncryptedWith();
        isShared = model.isShared();
    }

    /**
     * Only withScript uses this constructor. It copies every field except the script and its
     * structure.
     */
    private SnippetItem(SnippetItem source, String script) {
        id = source.id;
        title = source.title;
        this.script = script;
        // Null because the structure describes the original script, not the one passed in.
        scriptStructure = null;
        closeAfterRun = source.closeAfterRun;
        encryptedWith = source.encryptedWith;
        isShared = source.isShared;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Moving one field on either side
     * shifts every field after it.
     */
    protected SnippetItem(Parcel in) {
        id = in.readLong();
        title = in.readString();
        script = in.readString();
        scriptStructure = in.readString();
        // Booleans travel as ints. writeToParcel writes 1 or 0, and any nonzero value reads back
        // as true.
        closeAfterRun = in.readInt() != 0;
        // readValue and writeValue keep a null encryptedWith null, which readLong could not do.
        encryptedWith = (Long) in.readValue(Long.class.getClassLoader());
        isShared = in.readInt() != 0;
    }

    /**
     * The same snippet with this script and no variables left, as it runs once they are filled in.
     */
    public SnippetItem withScript(String script) {
        return new SnippetItem(this, script);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(script);
        dest.writeString(scriptStructure);
        dest.writeInt(closeAfterRun ? 1 : 0);
        dest.writeValue(encryptedWith);
        dest.writeInt(isShared ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getScript() {
        return script;
    }

    public String getScriptStructure() {
        return scriptStructure;
    }

    public boolean isCloseAfterRun() {
        return closeAfterRun;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }

    public boolean isShared() {
        return isShared;
    }
}
