/*
 * Posts, updates and cancels one ongoing notification per terminal session, with the session id as
 * the notification id. The constructor makes sure the low-importance channel exists.
 * showConnectionNotification builds a notification whose tap and Close action each open the hub
 * activity with the session id in a different extra, and it records posted ids in shown.
 * removeConnectionNotification drops one id, and retainSessions cancels every recorded id that is
 * not among the open sessions.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import osmodel.OsModelTypeMapper;

/**
 * The notifications of open terminal sessions: one a session, with the host's system icon, that
 * opens the session (action_on_click with active_connection_item) and offers Close
 * (connection_close_item), as the hub's intent handler reads them.
 */
public class NotificationHelper {

    static final String CHANNEL_ID = "connections";

    private final Context context;
    private final NotificationManagerCompat manager;
    /**
     * Holds the ids that notify accepted; retainSessions uses them to find notifications to
     * cancel.
     */
    private final Set<Integer> shown = new HashSet<>();

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        this.manager = NotificationManagerCompat.from(this.context);
        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager system = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            system.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    this.context.getString(R.string.connections_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void showConnectionNotification(ActiveConnection connection, int sessionId,
                                           OsModelTypeMapper.OsModelType osModelType) {
        // TextUtils.isEmpty treats null and empty alike, so a session without an alias is titled
        // with its host.
        String title = TextUtils.isEmpty(connection.getAlias()) ? connection.getHost() : connection.getAlias();
        // The content intent uses sessionId and the Close intent uses -sessionId as request codes.
        // PendingIntents that differ only in extras would otherwise match, and FLAG_UPDATE_CURRENT
        // would overwrite one with the other. For example, session 7 gets codes 7 and -7.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconOf(osModelType))
                .setContentTitle(context.getString(R.string.connection_notification_title, title))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(hubIntent(sessionId, "active_connection_item", sessionId))
                .addAction(0, context.getString(R.string.connection_notification_close),
                        hubIntent(-sessionId, "connection_close_item", sessionId));
        try {
            // Because sessionId is the notification id, a second call for the same session
            // replaces its notification.
            manager.notify(sessionId, builder.build());
            // The id is added only after notify succeeds, so a notification blocked by
            // SecurityException is never tracked.
            shown.add(sessionId);
        } catch (SecurityException noPermission) {
            // Without the notification permission the session runs without its notification.
        }
    }

    public void removeConnectionNotification(ActiveConnection connection, int sessionId) {
        manager.cancel(sessionId);
        shown.remove(sessionId);
    }

    /**
     * Removes the notifications of sessions that are no longer open.
     */
    public void retainSessions(Collection<Integer> openSessionIds) {
        // Iterates over a copy because removing from shown while iterating it would throw
        // ConcurrentModificationException.
        for (Integer id : new ArrayList<>(shown)) {
            if (!openSessionIds.contains(id)) {
                manager.cancel(id);
                shown.remove(id);
            }
        }
    }

    private PendingIntent hubIntent(int requestCode, String extra, int sessionId) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent starts from the application context,
        // not from an activity.
        Intent intent = new Intent(context, SshNavigationDrawerActivity.class)
                .setAction("action_on_click")
                .putExtra(extra, sessionId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent, and
        // recent Android versions require a mutability flag such as FLAG_IMMUTABLE.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static int iconOf(OsModelTypeMapper.OsModelType type) {
        // Null is checked first because switching on a null enum throws NullPointerException;
        // types without a case also get the generic icon.
        if (type == null) {
            return R.drawable.ic_os_generic;
        }
        switch (type) {
            case ubuntu: return R.drawable.ic_os_ubuntu;
            case debian: return R.drawable.ic_os_debian;
            case centos: return R.drawable.ic_os_centos;
            case freebsd: return R.drawable.ic_os_freebsd;
            case macos: return R.drawable.ic_os_macos;
            case windows: return R.drawable.ic_os_windows;
            case android: return R.drawable.ic_os_android;
            case linux: return R.drawable.ic_os_linux;
            default: return R.drawable.ic_os_generic;
        }
    }
}
