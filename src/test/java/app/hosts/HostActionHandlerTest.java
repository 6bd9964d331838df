/*
 * Checks what HostActionHandler does when told to delete hosts: a host with no server id is
 * removed from the database, while one with a server id stays as a row with STATUS_DELETED and
 * drops out of the not-deleted list. The handler gets one callback recording reported ids and one
 * recording what is shown, plus the DependencyContainer adapters and repository.
 */
package app.hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.di.DependencyContainer;
import labels.HostLabels;

@RunWith(RobolectricTestRunner.class)
public class HostActionHandlerTest {

    @Test
    public void deletingHostsRemovesTheNewOnesAndKeepsTheSyncedOnesForSync() {
        HostsDBAdapter hosts = DependencyContainer.getInstance().getHostsDbAdapter();
        long newHost = hosts.add(new HostDBModel("web", "10.0.0.1"));
        HostDBModel synced = new HostDBModel("db", "10.0.0.2");
        // The server id is what separates this host from the one that gets removed outright.
        synced.setIdOnServer(42);
        long syncedHost = hosts.add(synced);
        List<Long> reported = new ArrayList<>();
        List<Long> shown = new ArrayList<>();

        // The -1 matches no host; with the true flag the handler deletes, as the assertions below
        // show.
        handler(shown::add, reported::add).onItemsAction(new long[] {newHost, -1, syncedHost}, true);

        assertNull(hosts.getItemByLocalId(newHost));
        assertEquals(SyncableModel.STATUS_DELETED, hosts.getItemByLocalId(syncedHost).getStatus());
        for (HostDBModel shownHost : hosts.getItemListWhichNotDeleted()) {
            assertTrue(shownHost.getIdInDatabase() != newHost && shownHost.getIdInDatabase() != syncedHost);
        }
        // Only the two real ids are reported, in input order, and the shown callback fires once
        // with null.
        assertEquals(List.of(newHost, syncedHost), reported);
        assertEquals(1, shown.size());
        assertNull(shown.get(0));
    }

    /**
     * An anonymous subclass with no-op onHostAction and onFinished and a connection callback that
     * does nothing, so only the two callbacks under test record anything.
     */
    private static HostActionHandler handler(HostActionHandler.IdCallback shown, HostActionHandler.ResultCallback reported) {
        DependencyContainer container = DependencyContainer.getInstance();
        return new HostActionHandler(RuntimeEnvironment.getApplication(), shown, reported,
                new HostLabels(container.getHostsDbAdapter()), connection -> { }, container.getHostsRepository()) {
            @Override
            public void onHostAction(long id, Host host) {
            }

            @Override
            public void onFinished() {
            }
        };
    }
}
