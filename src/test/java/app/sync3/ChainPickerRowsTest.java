/*
 * Builds a small host database through the app's dependency container and checks the rows the data
 * source returns for the host picker. Four hosts are saved: one inside the group Prod, one under
 * the vault id 7. Each gets a fixed update time, so date sorting is predictable. getItems is then
 * called with a group id, a vault id, ids to leave out and search words. Each row is reduced to a
 * title, the group title or the host alias, so whole lists can be compared in order.
 */
package app.sync3;

import static org.junit.Assert.assertEquals;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.di.DependencyContainer;
import app.hosts.GroupItem;
import app.hosts.HostContainer;
import app.hosts.ListItem;

/**
 * The rows the host picker of the chain editor offers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChainPickerRowsTest {

    @Test
    public void theOpenGroupShowsItsGroupsThenItsSortedHostsAndSearchMatchesEveryWordInAnyGroup() {
        DependencyContainer container = DependencyContainer.getInstance();
        GroupDBModel prod = new GroupDBModel("Prod", null);
        container.getGroupDbAdapter().add(prod);
        save("web", "10.0.0.1", prod, null, "2020-01-01T00:00:00");
        save("Db", "10.0.0.2", null, null, "2022-01-01T00:00:00");
        save("api", "10.0.0.3", null, null, "2023-01-01T00:00:00");
        long team = save("team", "10.0.0.4", null, 7L, "2021-01-01T00:00:00");
        HostSelectionDataSource dataSource = new HostSelectionDataSource(container.getGroupDbAdapter(),
                container.getHostsRepository());
        long[] none = new long[0];

        // At the top level the group row comes first, then the ungrouped hosts by alias with case
        // ignored: api, Db, team. The group row counts its one nested host.
        List<ListItem> topLevel = dataSource.getItems(null, null, none, List.of());
        assertEquals(List.of("Prod", "api", "Db", "team"), titles(topLevel));
        assertEquals(1, ((GroupItem) topLevel.get(0)).getGroup().getCountAllNestedHosts());
        assertEquals(List.of("web"), titles(dataSource.getItems(prod.getIdInDatabase(), null, none, List.of())));
        // Passing vault 7 narrows the list to the host saved with that vault.
        assertEquals(List.of("team"), titles(dataSource.getItems(null, 7L, none, List.of())));
        TermiusStorage.getInstance().getPreferences().edit().putString("hosts_sort_type", "ByDate").apply();
        // With ByDate sorting, Db (updated 2022) comes before api (2023). Passing team's id leaves
        // that host out.
        assertEquals(List.of("Prod", "Db", "api"), titles(dataSource.getItems(null, null, new long[] {team}, List.of())));

        // Search reaches into groups: the address of web, which sits in Prod, finds it from the
        // top level.
        assertEquals(List.of("web"), titles(dataSource.getItems(null, null, none, List.of("10.0.0.1"))));
        // Every word must match the same host, with case ignored: d matches Db and 0.2 its
        // address. Prod contains d but not 0.2, so it drops out.
        assertEquals(List.of("Db"), titles(dataSource.getItems(null, null, none, List.of("d", "0.2"))));
        // Group titles match with case ignored too: PRO finds Prod and none of the hosts.
        assertEquals(List.of("Prod"), titles(dataSource.getItems(null, null, none, List.of("PRO"))));
    }

    /**
     * Saves the host through the API adapter, then rewrites the stored row with the given update
     * time. Returns the host's local id.
     */
    private static long save(String alias, String address, GroupDBModel group, Long vault, String updatedAt) {
        DependencyContainer container = DependencyContainer.getInstance();
        HostsApiAdapter hostsApiAdapter = container.getHostsApiAdapter(container.getSyncServiceHelper());
        Host host = new Host(address, alias, new SshProperties(), null, null, group, false);
        host.setEncryptedWith(vault);
        long id = hostsApiAdapter.saveHost(host, null, Collections.emptyList());
        HostDBModel model = container.getHostsDbAdapter().getItemByLocalId(id);
        model.setUpdatedAtTime(updatedAt);
        container.getHostsDbAdapter().editByLocalId(id, model);
        return id;
    }

    private static List<String> titles(List<ListItem> items) {
        List<String> titles = new ArrayList<>();
        for (ListItem item : items) {
            titles.add(item instanceof GroupItem ? ((GroupItem) item).getGroup().getTitle()
                    : ((HostContainer) item).getHost().getAlias());
        }
        return titles;
    }
}
