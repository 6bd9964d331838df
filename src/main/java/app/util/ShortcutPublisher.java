/*
 * Keeps the launcher's dynamic shortcuts in line with the most-used hosts. updateShortcuts clears
 * all dynamic shortcuts when either DisabledScreenLockChecks method returns true or the session
 * log cache reports itself enabled. Otherwise it ranks the hosts with compareHosts, keeps up to
 * three, and publishes one connect shortcut for each.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.di.DependencyContainer;
import app.di.ServiceLocator;
import sorting.HostConnectionDateComparator;
import sorting.HostTitleComparator;
import sync.password.DisabledScreenLockChecks;

public abstract class ShortcutPublisher {

    private static List getTopHosts() {
        List hosts = DependencyContainer.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        Comparator comparator = new HostConnectionDateComparator();

        Comparator titleComparator = new HostTitleComparator();

        // Sorts the adapter's list in place before trimming it.
        Collections.sort(hosts, (Host h1, Host h2) -> compareHosts(titleComparator, comparator, h1, h2));
        // subList is a view of the sorted list; with fewer than three hosts, all of them are kept.
        return hosts.subList(0, Math.min(3, hosts.size()));
    }

    private static int compareHosts(
            Comparator<Host> titleComparator,
            Comparator<Host> comparator,
            Host host1,
            Host host2
    ) {
        // The higher use counter comes first: counters 5 and 2 put the host with 5 ahead.
        int result = Integer.valueOf(host2.getUseCounter()).compareTo(host1.getUseCounter());
        if (result == 0) {
            // Ties go to the title comparator with its arguments swapped, which reverses its
            // order, and then to the connection-date comparator in its own order.
            result = titleComparator.compare(host2, host1);
        }

        if (result == 0) {
            result = comparator.compare(host1, host2);
        }

        return result;
    }

    public static void updateShortcuts(Context context) {
        // Dynamic shortcuts need API 25 (N_MR1), so older devices return without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            return;

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

        if (DisabledScreenLockChecks.isPinCodeDisabled(context) || DisabledScreenLockChecks.isLockPatternDisabled(context) || ServiceLocator.INSTANCE.getSessionLogCache().isEnabled()) {
            shortcutManager.removeAllDynamicShortcuts();
            return;
        } else {
            List<Host> hosts = getTopHosts();
            List<ShortcutInfo> shortcuts = new ArrayList<>();
            for (Host host : hosts) {
                Intent connectIntent = new Intent("android.intent.action.CONNECT_HOST",
                        Uri.EMPTY,
                        context,
                        SshNavigationDrawerActivity.class);

                // The extra carries the host id, and the shortcut id "id" plus the host id, such
                // as "id42", is distinct for each host.
                connectIntent.putExtra("shortcut_connection_id", host.getId());
                NoOpHelper.noOp();

                ShortcutInfo shortcut = ShortcutBuilderFactory.createShortcutBuilder(context, "id" + host.getId())
                        .setShortLabel(host.getHeaderText())
                        .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_new_host))
                        .setIntent(connectIntent)
                        .build();

                shortcuts.add(shortcut);
            }

            // Existing shortcuts are cleared before the new list is set, so hosts that left the
            // top three lose their shortcut.
            shortcutManager.removeAllDynamicShortcuts();
            shortcutManager.setDynamicShortcuts(shortcuts);
        }

    }
}
