/*
 * Supplies the shared base adapter with the table name ssh_certificate and a factory that builds
 * an SshCertificateDBModel from a cursor row, and adds one filtered query by key.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SshCertificateDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import app.teamkey.CollectingCipherWrapper;

import java.util.List;

public class SshCertificateDBAdapter extends DbAdapterAbstract<SshCertificateDBModel> {
    public SshCertificateDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public SshCertificateDBModel createItemFromCursor(final Cursor cursor) {
        return new SshCertificateDBModel(cursor);
    }

    @Override
    public SshCertificateDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    /**
     * Binds sshKeyId to the first placeholder and STATUS_DELETED to the second, so rows whose
     * status equals STATUS_DELETED are left out. For key 5 the arguments are "5" and the deleted
     * status as text. Both values go in as bound arguments, not spliced into the SQL.
     */
    public List<SshCertificateDBModel> getCertificatesBySshKeyId(final long sshKeyId) {
        return getItemList(SshCertificateDBModel.COLUMN_KEY_ID + " = ? AND " + SyncableModel.COLUMN_STATUS + " != ?",
                new String[]{String.valueOf(sshKeyId), String.valueOf(SyncableModel.STATUS_DELETED)});
    }

    @Override
    protected String getTable() {
        return "ssh_certificate";
    }
}
