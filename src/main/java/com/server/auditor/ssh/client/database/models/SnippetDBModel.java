/*
 * Models a saved snippet row that can be read from a Cursor, written to ContentValues and passed
 * between components as a Parcelable. Title, expression and the close-after-run flag are fixed at
 * construction, while packageId and scriptStructure can be set later. The parcel form writes the
 * sync fields first and this class's fields after them, and the Parcel constructor reads them back
 * in the same order.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.teamkey.CollectingCipherWrapper;

/**
 * A saved command. expression is the script text; scriptStructure holds the same script as JSON
 * parts of text and variables.
 */
public class SnippetDBModel extends SyncableModel implements Parcelable {
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_EXPRESSION = "expression";
    public static final String COLUMN_CLOSE_AFTER_RUN_DEFAULT = "close_after_run_default";
    public static final String COLUMN_PACKAGE_ID = "package_id";
    public static final String COLUMN_SCRIPT_STRUCTURE = "script_structure";

    /**
     * Android rebuilds snippets from a Parcel through CREATOR, which hands the work to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<SnippetDBModel> CREATOR = new Parcelable.Creator<SnippetDBModel>() {
        @Override
        public SnippetDBModel createFromParcel(Parcel in) {
            return new SnippetDBModel(in);
        }

        @Override
        public SnippetDBModel[] newArray(int size) {
            return new SnippetDBModel[size];
        }
    };

    private final String title;
    private final String expression;
    private final boolean closeAfterRunDefault;
    private Long packageId;
    private String scriptStructure;

    /**
     * A new snippet has no package and no script structure, and both stay null until their setters
     * are called. The sync fields keep their defaults, so idInDatabase is 0.
     */
    public SnippetDBModel(String title, String expression, boolean closeAfterRunDefault) {
        this.title = title;
        this.expression = expression;
        this.closeAfterRunDefault = closeAfterRunDefault;
    }

    public SnippetDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, COLUMN_TITLE);
        expression = getString(cursor, COLUMN_EXPRESSION);
        closeAfterRunDefault = getBoolean(cursor, COLUMN_CLOSE_AFTER_RUN_DEFAULT);
        packageId = getNullableLong(cursor, COLUMN_PACKAGE_ID);
        scriptStructure = getString(cursor, COLUMN_SCRIPT_STRUCTURE);
    }

    /**
     * Must read in exactly the order writeToParcel writes: the sync fields through super(in), then
     * title, expression, the flag as an int, packageId as a nullable value and scriptStructure.
     * Any mismatch shifts every field that follows.
     */
    protected SnippetDBModel(Parcel in) {
        super(in);
        title = in.readString();
        expression = in.readString();
        closeAfterRunDefault = in.readInt() != 0;
        packageId = (Long) in.readValue(Long.class.getClassLoader());
        scriptStructure = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getExpression() {
        return expression;
    }

    public boolean getCloseAfterRunDefault() {
        return closeAfterRunDefault;
    }

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }

    public String getScriptStructure() {
        return scriptStructure;
    }

    public void setScriptStructure(String scriptStructure) {
        this.scriptStructure = scriptStructure;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_EXPRESSION, expression);
        // The flag is stored as 1 or 0, and getBoolean turns it back into true or false by testing
        // for non-zero.
        values.put(COLUMN_CLOSE_AFTER_RUN_DEFAULT, closeAfterRunDefault ? 1 : 0);
        values.put(COLUMN_PACKAGE_ID, packageId);
        values.put(COLUMN_SCRIPT_STRUCTURE, scriptStructure);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeSyncableFields(dest);
        dest.writeString(title);
        dest.writeString(expression);
        dest.writeInt(closeAfterRunDefault ? 1 : 0);
        // writeValue keeps a null packageId as null, which writeLong could not do.
        dest.writeValue(packageId);
        dest.writeString(scriptStructure);
    }
}
