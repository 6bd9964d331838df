/*
 * Runs the host-chain editor end to end through Robolectric. The first test opens a host's editor
 * in the hub and taps the chain field. It builds the launched FragmentNavigationContainerActivity
 * from the recorded intent and picks two hosts using sort and search. It then saves and hands the
 * result back to the hub, so saving the host stores the chain id in its SSH properties. The second
 * test does the same from the group editor. It then checks that the chain is shown again and that
 * a child group shows it as inherited. The helpers save hosts with a fixed update time, click and
 * idle, find rows by header text, find a popup's ListView and map hosts to ids.
 */
package com.server.auditor.ssh.client.navigation.chainhosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.di.DependencyContainer;
import fragments.EditHostFragment;
import groupeditor.GroupEditorFragment;

@RunWith(RobolectricTestRunner.class)
public class HostChainFlowTest {

    @Test
    public void twoHostsPickedWithSortAndSearchAreSavedInOrderAsTheHostsChain() {
        DependencyContainer container = DependencyContainer.getInstance();
        HostsApiAdapter hostsApiAdapter = container.getHostsApiAdapter(container.getSyncServiceHelper());
        // The update times differ so the sort orders can be told apart: db is newest (2021), web
        // is next (2020) and app is oldest (2019).
        long web = save(hostsApiAdapter, "192.0.2.1", "web", "2020-01-01T00:00:00");
        long db = save(hostsApiAdapter, "192.0.2.2", "db", "2021-01-01T00:00:00");
        long app = save(hostsApiAdapter, "192.0.2.3", "app", "2019-01-01T00:00:00");
        TermiusStorage storage = TermiusStorage.getInstance();
        storage.getKeyValueStorage().put("api_key",
                "{\"username\":\"me@example.org\",\"token\":\"t\",\"salt\":\"s\",\"hmacSalt\":\"h\"}"
                        .getBytes(StandardCharsets.UTF_8));
        // The same API key record and pro flag used elsewhere in these tests are written before
        // the hub is built.
        storage.getInsensitiveKeyValueRepository().edit().putBoolean("pro_mode", true).commit();
        SshNavigationDrawerActivity hub = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        idle();
        // The editor is opened for app, so the pick lists below show only web and db, without app
        // itself.
        Fragment editor = EditHostFragment.newInstance(container.getHostsRepository().getHostById(app));
        hub.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, editor).addToBackStack(null).commit();
        idle();
        ((EditText) hub.findViewById(R.id.host_form_alias)).setText("api");
        hub.findViewById(R.id.ssh_config_editor).findViewById(R.id.host_chain_editor).performClick();
        idle();
        // Robolectric records the started intent instead of launching an activity, so the test
        // builds the chain activity itself from that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(FragmentNavigationContainerActivity.class, intent).setup().get();
        assertEquals("Connections to api jump through these hosts, in order:",
                ((TextView) activity.findViewById(R.id.connection_title)).getText().toString());

        click(activity, R.id.add_host_to_chain_button);
        // The first order is db then web, which matches the newest update time first.
        assertEquals(List.of("db", "web"), rows(activity));
        click(activity, R.id.sort);
        ListView sortMenu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Picking position 1 in the sort popup's list reorders the rows to web then db.
        sortMenu.performItemClick(null, 1, 0);
        idle();
        assertEquals(List.of("web", "db"), rows(activity));
        // Tapping web adds it as the first host of the chain.
        row(activity, "web").performClick();
        idle();

        click(activity, R.id.add_host_to_chain_button);
        click(activity, R.id.search2);
        ((EditText) activity.findViewById(R.id.search_field)).setText("2.2");
        idle();
        assertEquals(List.of("db"), rows(activity));
        row(activity, "db").performClick();
        idle();
        click(activity, R.id.action_bar_save_button);

        assertTrue(activity.isFinishing());
        // 2402 is also the request code passed when the result is handed back to the hub below.
        assertEquals(2402, shadowOf(activity).getResultCode());
        ChainingHost chain = shadowOf(activity).getResultIntent().getParcelableExtra("extraChainKey");
        assertEquals(List.of(web, db), ids(chain.getHostList()));
        // The header joins the aliases in chain order with an arrow: web then db give "web → db".
        assertEquals("web → db", chain.getHeader());
        ChainHostsDBModel stored = container.getChainHostsDbAdapter().getItemByLocalId(chain.getId());
        // The stored chain lists local host ids in order. For example, if web is 1 and db is 2, it
        // reads "[1,2]".
        assertEquals("[" + web + "," + db + "]", stored.getChainigHosts());

        // receiveResult delivers the chain activity's result intent to the hub, as if that
        // activity had returned to it.
        shadowOf(hub).receiveResult(intent, 2402, shadowOf(activity).getResultIntent());
        idle();
        hub.findViewById(R.id.host_form_save).performClick();
        idle();
        // After the host is saved, its SSH properties point at the chain's local id.
        assertEquals(chain.getId(), container.getHostsRepository().getHostById(app).getSshProperties().getHostChainId());
    }

    @Test
    public void aChainPickedInTheGroupEditorIsStoredWithTheGroupAndShownAgainAndAsInheritedInAChildGroup() throws Exception {
        DependencyContainer container = DependencyContainer.getInstance();
        long web = save(container.getHostsApiAdapter(container.getSyncServiceHelper()), "192.0.2.1", "web", "2020-01-01T00:00:00");
        GroupDBModel group = new GroupDBModel("pro", null);
        // An empty anonymous subclass is created only to call postItem with the group database
        // adapter.
        new ApiAdapterAbstract<GroupDBModel>(container.getGroupDbAdapter()) {
        }.postItem(group);
        hosts.HubScreen.signInWithAPaidPlan();
        SshNavigationDrawerActivity hub = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        idle();
        // The group is renamed to prod before the chain editor opens, so the chain screen's title
        // already uses prod.
        hosts.HubScreen.longClickRow(hub, "pro");
        ((EditText) hub.findViewById(R.id.group_title_input)).setText("prod");
        hub.findViewById(R.id.ssh_config_editor).findViewById(R.id.reveal_password_switch).performClick();
        hub.findViewById(R.id.ssh_config_editor).findViewById(R.id.host_chain_editor).performClick();
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(FragmentNavigationContainerActivity.class, intent).setup().get();
        assertEquals("Connections to the hosts of prod jump through these hosts, in order:",
                ((TextView) activity.findViewById(R.id.connection_title)).getText().toString());
        click(activity, R.id.add_host_to_chain_button);
        row(activity, "web").performClick();
        idle();
        click(activity, R.id.action_bar_save_button);
        shadowOf(hub).receiveResult(intent, 2402, shadowOf(activity).getResultIntent());
        idle();
        hub.findViewById(R.id.group_save_button).performClick();
        idle();

        // The chain is reached in steps: the group's sshConfigId, then those SSH properties' host
        // chain id, then HostChainRepository.getChain.
        long sshConfigId = container.getGroupDbAdapter().getItemByLocalId(group.getIdInDatabase()).getSshConfigId();
        ChainingHost chain = new hostchain.HostChainRepository(container.getChainHostsDbAdapter(), container.getHostsRepository())
                .getChain(container.getHostsRepository().sshPropertiesOf(sshConfigId).getHostChainId());
        assertEquals(List.of(web), ids(chain.getHostList()));
        // Reopening prod's editor must show web as the second child of the chain field.
        hosts.HubScreen.longClickRow(hub, "prod");
        ViewGroup editor = hub.findViewById(R.id.ssh_config_editor).findViewById(R.id.host_chain_editor);
        assertEquals("web", ((TextView) editor.getChildAt(1)).getText().toString());

        // The child group takes prod's local id as its parent.
        GroupDBModel child = new GroupDBModel("staging", group.getIdInDatabase());
        new ApiAdapterAbstract<GroupDBModel>(container.getGroupDbAdapter()) {
        }.postItem(child);
        hub.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, GroupEditorFragment.newInstance(child.getIdInDatabase(), null)).addToBackStack(null).commit();
        idle();
        editor = hub.findViewById(R.id.ssh_config_editor).findViewById(R.id.host_chain_editor);
        // The child has no chain of its own, so it shows the parent's chain with the parent's
        // title in brackets.
        assertEquals("web (from prod)", ((TextView) editor.getChildAt(1)).getText().toString());
    }

    /**
     * Saves through the API adapter with default SSH properties and no extra items. It then
     * rewrites the update time directly in the database adapter so sort order is fixed, and
     * returns the host's local id.
     */
    private static long save(HostsApiAdapter hostsApiAdapter, String address, String alias, String updatedAt) {
        long id = hostsApiAdapter.saveHost(new Host(address, alias, new SshProperties(), null, null, null, false),
                null, Collections.emptyList());
        HostDBModel model = DependencyContainer.getInstance().getHostsDbAdapter().getItemByLocalId(id);
        model.setUpdatedAtTime(updatedAt);
        DependencyContainer.getInstance().getHostsDbAdapter().editByLocalId(id, model);
        return id;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Only rows currently laid out are read, in on-screen order.
     */
    private static List<String> rows(Activity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.header_text)).getText().toString());
        }
        return titles;
    }

    private static View row(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.header_text);
            // Rows without a header_text view are skipped, not treated as failures.
            if (header != null && header.getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("No row " + title);
    }

    /**
     * The list of items of a popup menu's window.
     */
    private static ListView listIn(View view) {
        // Searches depth-first and returns the first ListView found, or null when the tree holds
        // none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView list = listIn(group.getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Keeps list order, so the comparison also checks the order of hosts in the chain.
     */
    private static List<Long> ids(List<Host> hosts) {
        List<Long> ids = new ArrayList<>();
        for (Host host : hosts) {
            ids.add(host.getId());
        }
        return ids;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
