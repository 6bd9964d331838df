/*
 * Static helpers for history records. They cover a delete confirmation dialog for one used host, a
 * field-by-field comparison of two connection rows, conversion of rows into UsedHost models, and a
 * bundle of display strings for a connection. Deletion depends on the sync setting. With sync, the
 * cached row found by remote id is given status 2, added to the main table, and removed from the
 * cache. Without sync, the local row is removed by its local id.
 */
package hostdetails;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

import app.di.DependencyContainer;
import app.util.DateTimeUtils;

import lannovio.DialogWrapper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Declared abstract and holding only static members, so it is not instantiated.
 */
public abstract class HistoryUtils {


    public static void showDeleteDialog(final Fragment fragment, final UsedHost usedHost) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.getContext());
        DialogWrapper dialogWrapper = new DialogWrapper(builder);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener, and only the positive one deletes.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LastConnectionDBAdapter lastConnectionDbAdapter = DependencyContainer.getInstance().getLastConnectionDbAdapter();
                    LastConnectionCacheDBAdapter lastConnectionCacheDBAdapter = DependencyContainer.getInstance().getLastConnectionCacheDbAdapter();
                    LastConnectionDbModel deletedConnection = lastConnectionDbAdapter.getItemByLocalId(usedHost.getId());
                    if (TermiusStorage.getInstance().isSyncEnabled()) {
                        LastConnectionDbModel deletedHost = (LastConnectionDbModel) lastConnectionCacheDBAdapter.getItemByRemoteId(usedHost.getRemoteId());
                        // The status is set on the row taken from the cache, and that row is added
                        // through the main adapter before its cache copy is removed by its server
                        // id.
                        deletedHost.setStatus(2);
                        DependencyContainer.getInstance().getLastConnectionDbAdapter().add(deletedHost);
                        lastConnectionCacheDBAdapter.removeItemByRemoteId(deletedHost.getIdOnServer());
                    } else {
                        lastConnectionDbAdapter.removeItemByLocalId(deletedConnection.getId());
                    }
                    // The back stack is popped only after a confirmed delete; cancel just closes
                    // the dialog.
                    fragment.getFragmentManager().popBackStack();
                }
                dialog.cancel();
                dialog.dismiss();
            }
        };
        String alias = usedHost.getAlias();
        // Falls back to the host when the alias is empty or null.
        dialogWrapper
                .getBuilder().setTitle(TextUtils.isEmpty(alias) ? usedHost.getHost() : alias)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create().show();
    }

    //checks whether conn1 and conn2 have the same title, user name, host and port
    public static boolean isSameConnection(LastConnectionDbModel conn1, LastConnectionDbModel conn2) {
        // TextUtils.equals treats two nulls as equal. The checks stop at the first differing
        // field.
        boolean title = TextUtils.equals(conn1.getTitle(), conn2.getTitle());
        if (!title) {
            return false;
        }
        boolean userName = TextUtils.equals(conn1.getUserName(), conn2.getUserName());
        if (!userName) {
            return false;
        }

        boolean host = TextUtils.equals(conn1.getHost(), conn2.getHost());
        if (!host) {
            return false;
        }

        // Two null ports match, a null port never matches a set one, and otherwise equals decides.
        if (conn1.getPort() == null) {
            return conn2.getPort() == null;
        } else {
            return conn1.getPort().equals(conn2.getPort());
        }
    }

    public static List<UsedHost> toUsedHosts(List<LastConnectionDbModel> cacheModels) {
        List<UsedHost> result = new ArrayList<>();
        for (LastConnectionDbModel cacheModel: cacheModels) {
            // One UsedHost per row, in input order. An empty list gives an empty result.
            result.add(new UsedHost(cacheModel));
        }
        return result;
    }

    public static Bundle buildHistoryArgs(Context c, Connection connection) {
        Bundle args = new Bundle();

        // The relative label and the clock time both come from the same parsed createdAt and are
        // stored under relative_date and history_time.
        Date connectionDate = DateTimeUtils.parseDisplayDate(connection.getCreatedAt());
        String relativeTime = DateTimeUtils.formatRelativeTime(connectionDate.getTime()).toString();
        args.putString("relative_date", relativeTime);
        String formattedTime = DateUtils.formatDateTime(c, connectionDate.getTime(), DateUtils.FORMAT_SHOW_TIME);
        args.putString("history_time", formattedTime);

        String alias = connection.getAlias();
        String text = TextUtils.isEmpty(alias) ? connection.getHost() : alias;
        // The title resource is formatted with three values: the alias or host, the time, then the
        // relative label.
        args.putCharSequence("history_item_title", String.format(c.getString(R.string.history_item_title_related), text, formattedTime, relativeTime));

        return args;
    }

}
