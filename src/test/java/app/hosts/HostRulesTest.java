/*
 * Each test checks one rule against real objects under Robolectric. SortTypes reads its order from
 * the hosts_sort_type preference on each sort, the validators return EmailCheckResult values whose
 * messages carry resource ids, DuplicateNameResolver picks the name for a copy, and
 * GroupSettingsResolver fills a group's unset SSH settings from its parent, with groups and
 * configs stored through DependencyContainer.
 */
package app.hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.models.EmailCheckResult;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.di.DependencyContainer;
import app.history.PortValidator;
import app.sync3.GroupSettingsResolver;
import app.history.ProxyAddressValidator;
import app.util.DuplicateNameResolver;
import sorting.SortOrder;

/**
 * The rules the host editors and list rest on: the sort order from the preferences, the port and
 * address validators, and the name of a duplicate.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRulesTest {

    @Test
    public void hostsSortByNameIgnoringCaseOrByTheirDateFromThePreference() {
        Host older = host("beta", "2024-01-01T10:00:00");
        Host newer = host("Alpha", "2025-01-01T10:00:00");
        Host undated = host("gamma", null);
        List<Host> hosts = new ArrayList<>(Arrays.asList(older, undated, newer));

        // With no preference stored, the order is by name.
        assertEquals(SortOrder.ByName, SortTypes.getSortType());
        SortTypes.sort(hosts);
        // Case is ignored, so Alpha comes before beta and gamma.
        assertEquals(Arrays.asList(newer, older, undated), hosts);

        // By date the order is ascending with the undated host first, then the older before the
        // newer.
        TermiusStorage.getInstance().getPreferences().edit().putString("hosts_sort_type", "ByDate").commit();
        SortTypes.sort(hosts);
        assertEquals(Arrays.asList(undated, older, newer), hosts);
        List<HostContainer> rows = new ArrayList<>(Arrays.asList(new HostContainer(newer), new HostContainer(older)));
        // sortAlt orders HostContainer rows by the same date rule, so the older comes first.
        SortTypes.sortAlt(rows);
        assertEquals(older, rows.get(0).getHost());
    }

    @Test
    public void portsMustBeInRangeAndAddressesRequiredAndWellFormed() {
        PortValidator ports = new PortValidator();
        // Null counts as no port and is valid; 0 through 65535 pass, and anything outside fails
        // with error_incorrect_port.
        assertTrue(ports.validatePort(null).isValid());
        assertTrue(ports.validatePort(0).isValid());
        assertTrue(ports.validatePort(65535).isValid());
        assertMessage(R.string.error_incorrect_port, ports.validatePort(65536));
        assertMessage(R.string.error_incorrect_port, ports.validatePort(-1));

        ProxyAddressValidator addresses = new ProxyAddressValidator();
        assertTrue(addresses.validateProxyAddress("192.0.2.10").isValid());
        assertTrue(addresses.validateProxyAddress("build.example.org").isValid());
        // A valid result carries no message.
        assertNull(addresses.validateProxyAddress("192.0.2.10").getMessage());
        // A blank address counts as missing, while a space or ! inside makes the format wrong.
        assertMessage(R.string.required_field, addresses.validateProxyAddress("  "));
        assertMessage(R.string.error_incorrect_format, addresses.validateProxyAddress("bad host!"));
    }

    @Test
    public void aDuplicateTakesTheFirstFreeNumber() {
        DuplicateNameResolver.DuplicateNameCompanion names = DuplicateNameResolver.companion;
        // The regex is built for one base name and passed along with each call.
        kotlin.text.Regex regex = names.createDuplicateRegex("web");

        // An empty list, or one without the bare name, keeps web; once web is taken the lowest
        // free number wins, so with 1 and 3 taken the result is web (2).
        assertEquals("web", names.resolveUniqueName("web", new ArrayList<>(), regex, 1));
        assertEquals("web", names.resolveUniqueName("web", Arrays.asList("web (1)"), regex, 1));
        assertEquals("web (1)", names.resolveUniqueName("web", Arrays.asList("web"), regex, 1));
        assertEquals("web (2)", names.resolveUniqueName("web", Arrays.asList("web", "web (1)", "web (3)"), regex, 1));
        assertEquals("web", names.resolveUniqueName("web", Arrays.asList("web", "web (1)"), regex, 3));
    }

    @Test
    public void aGroupInheritsWhatItLeavesUnsetFromItsParentsNearestFirst() {
        DependencyContainer container = DependencyContainer.getInstance();
        HostsApiAdapter hosts = container.getHostsApiAdapter(container.getSyncServiceHelper());
        GroupDBModel parent = new GroupDBModel("all", null);
        // The parent's config sets port 2200 and user admin; saveSshConfig returns the config id
        // the group points to.
        parent.setSshConfigId(hosts.saveSshConfig(null, new SshProperties(2200, "admin", null, null, null, null, null)));
        // The parent is added first so its database id exists for the child's parent reference.
        container.getGroupDbAdapter().add(parent);
        GroupDBModel child = new GroupDBModel("prod", parent.getIdInDatabase());
        SshProperties childSettings = new SshProperties(2300, null, null, null, null, null, null);
        childSettings.setCharset("KOI8-R");
        child.setSshConfigId(hosts.saveSshConfig(null, childSettings));
        container.getGroupDbAdapter().add(child);

        // The child keeps its own port 2300 and charset and takes the user it leaves unset, admin,
        // from the parent; a null group id gives null.
        SshProperties resolved = GroupSettingsResolver.resolve(child.getIdInDatabase());
        assertEquals(Integer.valueOf(2300), resolved.getPort());
        assertEquals("admin", resolved.getUser());
        assertEquals("KOI8-R", resolved.getCharset());
        assertNull(GroupSettingsResolver.resolve(null));
        // merge keeps what its first argument sets, port 22 here, and fills unset fields such as
        // the user from the second.
        SshProperties own = GroupSettingsResolver.merge(new SshProperties(22, null, null, null, null, null, null), resolved);
        assertEquals(Integer.valueOf(22), own.getPort());
        assertEquals("admin", own.getUser());
    }

    /**
     * The date is a string, or null for a host with no date.
     */
    private static Host host(String alias, String date) {
        Host host = new Host("192.0.2.1", alias, null);
        host.setCreatedAt(date);
        return host;
    }

    /**
     * The message must be a MessageResId, otherwise the cast throws.
     */
    private static void assertMessage(int resId, EmailCheckResult result) {
        assertFalse(result.isValid());
        assertEquals(resId, ((ConnectionInfo.MessageResId) result.getMessage()).getResId());
    }
}
