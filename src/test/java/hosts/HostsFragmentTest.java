/*
 * Exercises the hosts section of the hub activity end to end under Robolectric: the add sheet and
 * the group, host and local terminal editors it opens, long-press Edit and Delete, bottom-bar sort
 * and search, network discovery through the shadow NsdManager, the row's menu and ssh links. Tests
 * that need data seed it through DependencyContainer or HubScreen.saveHost, drive the screens with
 * HubScreen helpers, and read the repositories back. Results that arrive later are waited for with
 * HubScreen.await. connectionOnPort uses it to find a connection that is either running in
 * SessionManager or still held as a request by the connection flow manager.
 */
package hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static hosts.HubScreen.bindSessionService;
import static hosts.HubScreen.click;
import static hosts.HubScreen.clickRow;
import static hosts.HubScreen.content;
import static hosts.HubScreen.idle;
import static hosts.HubScreen.longClickRow;
import static hosts.HubScreen.openAddSheetChoice;
import static hosts.HubScreen.rowOf;
import static hosts.HubScreen.startHub;
import static hosts.HubScreen.text;
import static hosts.HubScreen.texts;
import static hosts.HubScreen.type;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.widget.VariableDrawable;
import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.SessionStorageService;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.di.DependencyContainer;
import app.di.ServiceLocator;
import app.ui.connection.ChangeAndConnectFragment;
import fragments.EditHostFragment;
import fragments.NewHostFragment;
import groupeditor.GroupEditorFragment;
import repositories.TagRepository;

/**
 * The jobs of the hosts section, from the app's start: the add sheet, the editors and pickers it
 * reaches, editing and deleting from the list, sort, search, the host menu and ssh links.
 */
@RunWith(RobolectricTestRunner.class)
public class HostsFragmentTest {

    @Test
    public void theAddSheetCreatesAGroupAndAHostInItThatTheListShowsWithThePathBar() {
        SshNavigationDrawerActivity activity = startHub();
        // The floating button's drawable is a VariableDrawable whose name must be the add_item
        // string.
        assertEquals(activity.getString(R.string.add_item),
                ((VariableDrawable) ((ImageView) activity.findViewById(R.id.material_fab)).getDrawable()).name());

        openAddSheetChoice(activity, R.id.new_group_action);
        assertTrue(content(activity) instanceof GroupEditorFragment);
        type(activity, R.id.group_title_input, "prod");
        click(activity, R.id.group_save_button);

        openAddSheetChoice(activity, R.id.new_host_action);
        assertTrue(content(activity) instanceof NewHostFragment);
        // Saving an empty host form is refused: the address field shows the required-field error
        // and no host is stored.
        click(activity, R.id.host_form_save);
        assertEquals(activity.getString(R.string.required_field),
                String.valueOf(((EditText) activity.findViewById(R.id.host_form_address)).getError()));
        assertTrue(DependencyContainer.getInstance().getHostsRepository().getHosts().isEmpty());

        type(activity, R.id.host_form_alias, "web");
        type(activity, R.id.host_form_address, "192.0.2.10");
        // The group field opens a picker. Tapping prod and then the add menu item confirms it,
        // after which the field reads prod.
        click(activity, R.id.host_form_group);
        clickRow(activity, "prod");
        shadowOf(activity).clickMenuItem(R.id.add);
        idle();
        assertEquals("prod", ((TextView) activity.findViewById(R.id.host_form_group)).getText().toString());
        click(activity, R.id.host_form_save);

        assertTrue(content(activity) instanceof HostsFragment);
        // At the top level the list shows the group but not the host inside it. Opening prod lists
        // the host and puts prod in the path bar.
        List<String> topLevel = texts(activity);
        assertTrue(topLevel.contains("prod"));
        assertFalse(topLevel.contains("web"));
        clickRow(activity, "prod");
        assertTrue(texts(activity).contains("web"));
        assertTrue(texts(activity.findViewById(R.id.host_group_path_horizontal_ScrollView)).contains("prod"));
        Host host = DependencyContainer.getInstance().getHostsRepository().getHosts().get(0);
        assertEquals("192.0.2.10", host.getHost());
        assertEquals("prod", host.getGroup().getTitle());
        assertNotNull(host.getSshProperties());
    }

    @Test
    public void editFromTheListShowsTheHostAndKeepsAChangeAndATagMadeOnTheTagsScreen() {
        // saveHost returns the stored id, which is used to read the host and its tags back
        // directly.
        long hostId = HubScreen.saveHost("web", "192.0.2.10", new SshProperties());
        SshNavigationDrawerActivity activity = startHub();

        longClickRow(activity, "web");
        click(activity, "Edit");
        assertTrue(content(activity) instanceof EditHostFragment);
        assertEquals("web", text(activity, R.id.host_form_alias));
        assertEquals("192.0.2.10", text(activity, R.id.host_form_address));

        type(activity, R.id.host_form_alias, "web-1");
        // The alias typed before going to the tags screen must still be in the form after Done, so
        // it is checked again.
        click(activity, R.id.host_form_tags);
        createAndPickTag(activity, "blue");
        assertEquals("web-1", text(activity, R.id.host_form_alias));
        click(activity, R.id.host_form_save);

        assertTrue(texts(activity).contains("web-1"));
        assertEquals("web-1", DependencyContainer.getInstance().getHostsRepository().getHostById(hostId).getAlias());
        // Tags are read straight from storage through a repository built from the container's
        // adapters.
        List<TagDBModel> tags = tagRepository().getHostTags(hostId);
        assertEquals(1, tags.size());
        assertEquals("blue", tags.get(0).getTitle());
    }

    @Test
    public void theBottomBarSortsByNameAndByDateAndSearchFilters() {
        // beta is saved before alpha, so sorting by name puts alpha first and sorting by date puts
        // the earlier saved beta first.
        HubScreen.saveHost("beta", "192.0.2.2", new SshProperties());
        HubScreen.saveHost("alpha", "192.0.2.1", new SshProperties());
        SshNavigationDrawerActivity activity = startHub();
        Menu menu = ((BottomAppBar) activity.findViewById(R.id.bottom_app_bar)).getMenu();

        menu.performIdentifierAction(R.id.sort_type_by_name, 0);
        idle();
        assertTrue(texts(activity).indexOf("alpha") < texts(activity).indexOf("beta"));
        menu.performIdentifierAction(R.id.sort_type_by_date, 0);
        idle();
        assertTrue(texts(activity).indexOf("beta") < texts(activity).indexOf("alpha"));

        MenuItem searchItem = menu.findItem(R.id.search);
        // The search item must be expanded before its SearchView is used.
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();
        search.setQuery("alp", false);
        idle();
        assertTrue(HubScreen.contrast(search.findViewById(androidx.appcompat.R.id.search_src_text)) > 4.5);
        assertTrue(texts(activity).contains("alpha"));
        assertFalse(texts(activity).contains("beta"));
        search.setQuery("zzz", false);
        idle();
        // A query that matches nothing leaves only the empty message, which quotes the query.
        assertEquals(List.of("Nothing matches “zzz”"), texts(activity));

        // Tapping the close button clears the query and leaves the content with no child fragment.
        HubScreen.tap(activity, search.findViewById(androidx.appcompat.R.id.search_close_btn));
        assertEquals(List.of("", List.of()), List.of(search.getQuery().toString(), content(activity).getChildFragmentManager().getFragments()));
        search.setQuery("alp", false);
        // The first back press collapses the search and shows the full list again without
        // finishing. Only the second back press finishes the activity.
        activity.onBackPressed();
        idle();
        assertFalse(searchItem.isActionViewExpanded() || activity.isFinishing());
        assertTrue(texts(activity).containsAll(List.of("alpha", "beta")));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteFromALongPressOnTheFreePlanLeavesTheOtherHostsListed() {
        HubScreen.saveHost("alpha-1", "192.0.2.1", new SshProperties());
        HubScreen.saveHost("beta-2", "192.0.2.2", new SshProperties());
        HubScreen.saveHost("gamma-3", "192.0.2.3", new SshProperties());
        SshNavigationDrawerActivity activity = startHub();

        // On the free plan the long-press Delete removes only beta-2.
        longClickRow(activity, "beta-2");
        click(activity, "Delete");

        List<String> listed = texts(activity);
        assertTrue(listed.containsAll(List.of("alpha-1", "gamma-3")) && !listed.contains("beta-2"));
    }

    @Test
    public void theAddressFieldsNetworkSearchFillsAddressAndPort() throws Exception {
        SshNavigationDrawerActivity activity = startHub();
        openAddSheetChoice(activity, R.id.new_host_action);
        type(activity, R.id.host_form_alias, "box");
        // The address search registers a discovery listener for "_ssh._tcp". The test then does
        // the system's part: it first reports a found service and then resolves it to an address
        // and port, with idle after each so the callbacks reach the list.
        click(activity, R.id.host_form_address_search);

        NsdManager nsdManager = (NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE);
        // get(0) takes the single discovery listener registered for the service type.
        NsdManager.DiscoveryListener discovery = shadowOf(nsdManager).getDiscoveryListeners("_ssh._tcp").get(0);
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("build-box");
        found.setServiceType("_ssh._tcp");
        discovery.onServiceFound(found);
        idle();
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("build-box");
        resolved.setHost(InetAddress.getByName("192.0.2.20"));
        resolved.setPort(2222);
        // The resolve listener is looked up by the same found info that the screen asked to
        // resolve.
        shadowOf(nsdManager).getResolveListeners(found).get(0).onServiceResolved(resolved);
        idle();
        clickRow(activity, "build-box");

        // Picking the row fills the address but keeps the typed alias. The resolved port does not
        // show in these fields, yet the saved SSH settings give 2222.
        assertEquals("box", text(activity, R.id.host_form_alias));
        assertEquals("192.0.2.20", text(activity, R.id.host_form_address));
        click(activity, R.id.host_form_save);
        Host host = DependencyContainer.getInstance().getHostsRepository().getHosts().get(0);
        assertEquals(2222, host.getSshProperties().getPortOrDefaultValue());
    }

    @Test
    public void theHostMenuConnectsAndALinkStartsAConnectionToItsAddressAndPort() {
        HubScreen.saveHost("web", "192.0.2.10", new SshProperties());
        bindSessionService();
        SshNavigationDrawerActivity activity = startHub();
        View row = rowOf(activity, "web");
        row.findViewById(R.id.host_menu).performClick();
        idle();
        // The row's menu opens in a window of its own, so its list is searched in the last view
        // the shadow window manager holds.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = listIn(windows.get(windows.size() - 1));
        // The first item must be Connect, and clicking position 0 with a null view starts the
        // connection.
        assertEquals(activity.getString(R.string.connect), ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        menu.performItemClick(null, 0, 0);
        idle();
        // The host was saved without a port, so its connection is expected on 22 through
        // getPortOrDefaultValue.
        assertEquals("192.0.2.10", connectionOnPort(22).getHost());

        // The link carries user, address and port. Querying the package manager first checks that
        // the hub activity is the one that handles it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://root@192.0.2.10:2222"));
        link.setPackage(activity.getPackageName());
        assertEquals(SshNavigationDrawerActivity.class.getName(), activity.getPackageManager()
                .queryIntentActivities(link, 0).get(0).activityInfo.name);
        // A new hub built with the link intent starts a connection that is found on 2222 with user
        // root.
        Robolectric.buildActivity(SshNavigationDrawerActivity.class, link).setup();
        idle();
        Connection connection = connectionOnPort(2222);
        assertEquals("192.0.2.10", connection.getHost());
        assertEquals("root", connection.getSafeSshProperties().getUser());
    }

    @Test
    public void aLocalTerminalIsSavedWithItsGroupFromTheSheet() {
        // The group is added straight to the database with no parent. Opening it makes it the
        // group that the local terminal sheet shows preselected.
        GroupDBModel group = new GroupDBModel("dev", null);
        long groupId = DependencyContainer.getInstance().getGroupDbAdapter().add(group);
        SshNavigationDrawerActivity activity = startHub();
        clickRow(activity, "dev");

        openAddSheetChoice(activity, R.id.add_local_host_action);
        assertEquals("dev", text(activity, R.id.local_group));
        type(activity, R.id.local_alias_input, "shell");
        click(activity, R.id.local_save_button);

        // The save completes later, so await polls until a host exists and then until the list
        // shows it.
        Host host = HubScreen.await(() -> DependencyContainer.getInstance().getHostsRepository().getHosts().stream()
                .findFirst().orElse(null), "the saved host");
        assertEquals("shell", host.getAlias());
        assertEquals(groupId, host.getGroup().getIdInDatabase());
        assertNotNull(host.getLocalProperties());
        HubScreen.await(() -> texts(activity).contains("shell") ? true : null, "the saved host listed");
    }

    @Test
    public void aGroupWhoseParentWasDeletedMeanwhileOpensWithThePathStoppingThere() {
        // web is a child of prod. prod is removed from the database only after the hub has listed
        // web, so opening web must build a path that ends where the parent is missing.
        long prodId = DependencyContainer.getInstance().getGroupDbAdapter().add(new GroupDBModel("prod", null));
        DependencyContainer.getInstance().getGroupDbAdapter().add(new GroupDBModel("web", prodId));
        SshNavigationDrawerActivity activity = startHub();
        clickRow(activity, "prod");
        rowOf(activity, "web");

        DependencyContainer.getInstance().getGroupDbAdapter().removeItemByLocalId(prodId);
        clickRow(activity, "web");
        // The expected path is the all-hosts root, the separator and web, with no entry for prod.
        List<String> path = List.of(activity.getString(R.string.all_hosts), "❯", "web");
        HubScreen.await(() -> path.equals(texts(activity.findViewById(R.id.host_group_path_horizontal_ScrollView))) ? true : null,
                "the path stopping at the missing group");
    }

    @Test
    public void aLocalSessionWithNoHostIsSavedAsAHostFromTheTerminalsList() {
        bindSessionService();
        SshNavigationDrawerActivity activity = startHub();
        // A local session with no saved host is queued to start. The terminals list is then opened
        // from the drawer, which opens and closes without animation.
        TerminalConnectionManager.enqueueStartTerminalSession(
                new Host(null, "zsh", null, null, new LocalProperties(null), null, false));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.terminals_nav_item, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        idle();

        longClickRow(activity, "zsh");
        ((BottomAppBar) activity.findViewById(R.id.bottom_app_bar)).getMenu().performIdentifierAction(R.id.add_to_host, 0);
        idle();
        assertTrue(content(activity) instanceof ChangeAndConnectFragment);
        type(activity, R.id.local_alias_input, "dev shell");
        click(activity, R.id.local_save_button);

        Host host = DependencyContainer.getInstance().getHostsRepository().getHosts().get(0);
        assertEquals("dev shell", host.getAlias());
        assertNotNull(host.getLocalProperties());
    }

    private static TagRepository tagRepository() {
        DependencyContainer container = DependencyContainer.getInstance();
        return new TagRepository(container.getTagHostDbAdapter(), container.getTagDbAdapter(),
                container.getTagHostApiAdapter(), container.getTagApiAdapter());
    }

    /**
     * On the tags screen: the add button, a name in its dialog, a tap that selects the new tag,
     * then Done.
     */
    private static void createAndPickTag(SshNavigationDrawerActivity activity, String name) {
        click(activity, R.id.tags_add_button);
        // The name dialog is the latest one shown. Its positive button creates the tag, and idle
        // lets the new row appear before it is tapped to select it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialog)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        clickRow(activity, name);
        click(activity, R.id.tags_done_button);
    }

    /**
     * The connection started on this port, while it runs or once it failed: an address of
     * TEST-NET may fail at once.
     */
    private static Connection connectionOnPort(int port) {
        // Each poll rebuilds the list from running connections plus those still held as requests,
        // so a connection to an address that failed at once is still found. Returning null keeps
        // await waiting.
        return HubScreen.await(() -> {
            List<Connection> connections = new ArrayList<>(SessionManager.getInstance().getActiveTerminalConnection());
            for (InfoActivityRequest request : ServiceLocator.getConnectionFlowManager().getRequests()) {
                connections.add(request.getConnection());
            }
            for (Connection connection : connections) {
                // The first connection whose port, or the default used when none is set, matches
                // is returned.
                if (connection.getSafeSshProperties().getPortOrDefaultValue() == port) {
                    return connection;
                }
            }
            return null;
        }, "a connection on port " + port);
    }

    /**
     * A depth-first search for the first ListView in the tree. The instanceof test in the loop
     * keeps a non-group from being cast, so a leaf that is not a ListView gives null.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
