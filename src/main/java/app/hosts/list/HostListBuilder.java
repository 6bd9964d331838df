/*
 * Builds the flat, sectioned list that the hosts screen shows and reports it through
 * HostListCallback. reload clears the shared listItems and appends sections in a fixed order: a
 * Local header with one SshKeyItemsAdapter entry, a Cloud section when cloud is enabled, top-level
 * groups with nested host counts, visible hosts, then an optional footer. filterByParent instead
 * fills listItems with one group's direct children. The click methods index into whichever list
 * was built last, so positions are valid only against that list.
 */
package app.hosts.list;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.Host;

import app.hosts.ButtonItem;
import app.hosts.DividerContainer;
import app.hosts.GroupItem;
import app.hosts.HeaderContainer;
import app.hosts.HostContainer;
import app.hosts.ListItem;
import app.hosts.SshKeyItemsAdapter;

import app.sync3.HostDbRepository;

import encryption.EncryptionSupport;

import analytics.Analytics;
import analytics.AnalyticsScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class HostListBuilder {
    public static final Companion Companion = new Companion();
    private final HostsDBAdapter hostsDBAdapter;
    private final GroupDBAdapter groupDBAdapter;
    private final HostDbRepository hostDBRepository;
    /**
     * Its filterGroups and filterHosts results decide which groups and hosts reload lists, and
     * whether their headers appear.
     */
    private final EncryptionSupport filterEntityHelper;
    private final HostListCallback callback;
    /**
     * Both flags are rewritten on each reload, by addGroupItems and addHostItems; hostsVisible
     * then decides the footer header.
     */
    private boolean groupsVisible = true;
    private boolean hostsVisible = true;
    /**
     * Reused by every build. reload hands this same instance to onItemsReady, so a receiver that
     * keeps it sees later clears; filterByParent hands over a copy instead.
     */
    private final ArrayList<ListItem> listItems = new ArrayList<>();

    public HostListBuilder(HostsDBAdapter hostsDBAdapter, GroupDBAdapter groupDBAdapter,
            HostDbRepository hostDBRepository, EncryptionSupport filterEntityHelper,
            HostListCallback callback) {
        this.hostsDBAdapter = hostsDBAdapter;
        this.groupDBAdapter = groupDBAdapter;
        this.hostDBRepository = hostDBRepository;
        this.filterEntityHelper = filterEntityHelper;
        this.callback = callback;
    }

    public interface HostListCallback {
        void onItemsReady(ArrayList<ListItem> items);

        void onItemsFiltered(ArrayList<ListItem> items, Long parentId);

        void onHostOpen(Host host);

        void onItemLongClickAction(ListItem item);

        void onItemClickAction(ListItem item);
    }

    private void addLocalItems() {
        HeaderContainer header = new HeaderContainer("Local");
        SshKeyItemsAdapter spacer = new SshKeyItemsAdapter();
        listItems.add(header);
        listItems.add(spacer);
    }

    /**
     * The Hosts header is added here only when addHostItems added none. So with the footer shown,
     * a Hosts header appears whether or not any host is visible, and the divider always ends the
     * list.
     */
    private void addHostsFooter() {
        DividerContainer divider = new DividerContainer();
        if (shouldShowHostsHeader()) {
            HeaderContainer header = new HeaderContainer("Hosts");
            listItems.add(header);
        }
        listItems.add(divider);
    }

    private boolean shouldShowHostsHeader() {
        return !hostsVisible;
    }

    private void addCloudItems() {
        // Read from global storage on every reload, so a change to the cloud setting takes effect
        // at the next reload.
        boolean useAccounts = TermiusStorage.getInstance().isCloudEnabled();
        if (useAccounts) {
            HeaderContainer header = new HeaderContainer("Cloud");
            ButtonItem loading = new ButtonItem();
            listItems.add(header);
            listItems.add(loading);
        }
    }

    private void addGroupItems() {
        List<GroupDBModel> groups = groupDBAdapter.getItemListWhichNotDeleted();
        List<GroupDBModel> visibleGroups = filterEntityHelper.filterGroups(groups);
        // The header depends on all visible groups, but only groups without a parent are listed
        // below it.
        if (!visibleGroups.isEmpty()) {
            groupsVisible = true;
            HeaderContainer header = new HeaderContainer("Groups");
            listItems.add(header);
        } else {
            groupsVisible = false;
        }
        for (GroupDBModel group : visibleGroups) {
            if (group.getParentGroupId() == null) {
                // The count is written into the group model itself before the model is wrapped.
                group.setCountAllNestedHosts(countNestedHosts(group.getIdInDatabase()));
                GroupItem item = new GroupItem(group);
                listItems.add(item);
            }
        }
    }

    /**
     * Counts hosts directly in the group plus, recursively, hosts in every subgroup. A group with
     * 2 hosts and one subgroup holding 3 hosts and no subgroups yields 2 + 3 = 5. Each level
     * recurses without tracking visited groups, so parent links must not form a cycle.
     */
    private int countNestedHosts(long parentId) {
        int hostsCount = hostsDBAdapter.getItemsCountWhichNotDeleted(parentId);
        List<GroupDBModel> groups = groupDBAdapter.getItemsListByGroupId(parentId);
        for (GroupDBModel group : groups) {
            hostsCount += countNestedHosts(group.getIdInDatabase());
        }
        return hostsCount;
    }

    /**
     * Looks up each model by database id, keeps the input order, and drops models for which the
     * repository returns null.
     */
    private ArrayList<Host> resolveHosts(List<HostDBModel> hostModels) {
        ArrayList<Host> hosts = new ArrayList<>();
        for (HostDBModel model : hostModels) {
            Host host = hostDBRepository.getHostById(model.getIdInDatabase());
            if (host != null) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    private void addHostItems() {
        List<HostDBModel> hosts = hostsDBAdapter.getItemListWhichNotDeleted();
        ArrayList<Host> resolvedHosts = resolveHosts(hosts);
        // Resolution happens before filtering, so filterHosts only sees hosts the repository
        // knows.
        List<Host> visibleHosts = filterEntityHelper.filterHosts(resolvedHosts);
        if (!visibleHosts.isEmpty()) {
            hostsVisible = true;
            HeaderContainer header = new HeaderContainer("Hosts");
            listItems.add(header);
        } else {
            hostsVisible = false;
        }
        for (Host host : visibleHosts) {
            HostContainer item = new HostContainer(host);
            listItems.add(item);
        }
    }

    /**
     * Only the upper bound is checked, so position must not be negative. The callback runs before
     * the analytics call.
     */
    public final void onItemClick(int position) {
        if (position < listItems.size()) {
            ListItem item = listItems.get(position);
            callback.onItemClickAction(item);
            openSftpIfNeeded(item);
        }
    }

    /**
     * Opens nothing itself. It only records the SFTP screen with analytics when the item is a
     * DividerContainer.
     */
    private void openSftpIfNeeded(ListItem item) {
        if (item instanceof DividerContainer) {
            Analytics.getInstance().trackScreen(AnalyticsScreen.Screen.SFTP_SCREEN);
        }
    }

    /**
     * An id the repository does not resolve is ignored, with no callback.
     */
    public final void onHostClick(long hostId) {
        Host host = hostDBRepository.getHostById(hostId);
        if (host != null) {
            callback.onHostOpen(host);
        }
    }

    /**
     * A null parent returns at once, leaving listItems and the callback untouched. Only direct
     * children are taken, and unlike reload, no filterGroups or filterHosts step is applied.
     */
    public final void filterByParent(Long parentId) {
        if (parentId == null) {
            return;
        }
        List<GroupDBModel> groups = groupDBAdapter.getItemListWhichNotDeleted();
        List<HostDBModel> hosts = hostsDBAdapter.getItemListWhichNotDeleted();
        ArrayList<GroupDBModel> filteredGroups = new ArrayList<>();
        for (GroupDBModel group : groups) {
            if (Objects.equals(group.getParentGroupId(), parentId)) {
                filteredGroups.add(group);
            }
        }
        ArrayList<HostDBModel> filteredHosts = new ArrayList<>();
        for (HostDBModel host : hosts) {
            if (Objects.equals(host.getGroupId(), parentId)) {
                filteredHosts.add(host);
            }
        }
        listItems.clear();

        if (!filteredGroups.isEmpty()) {
            HeaderContainer header = new HeaderContainer("Groups");
            listItems.add(header);
        }
        for (GroupDBModel group : filteredGroups) {
            group.setCountAllNestedHosts(countNestedHosts(group.getIdInDatabase()));
            GroupItem item = new GroupItem(group);
            listItems.add(item);
        }
        // This header is based on database models before resolution, so it appears even if none of
        // them resolve to a Host.
        if (!filteredHosts.isEmpty()) {
            HeaderContainer header = new HeaderContainer("Hosts");
            listItems.add(header);
        }

        ArrayList<Host> resolvedHosts = resolveHosts(filteredHosts);

        for (Host resolvedHost : resolvedHosts) {
            HostContainer host = new HostContainer(resolvedHost);
            listItems.add(host);
        }
        // A copy is passed, so the receiver's list is not affected by later rebuilds.
        ArrayList<ListItem> result = new ArrayList<>();
        result.addAll(listItems);
        callback.onItemsFiltered(result, parentId);
    }

    /**
     * Same bounds rule as onItemClick: position must not be negative.
     */
    public final void onItemLongClick(int position) {
        if (position < listItems.size()) {
            ListItem item = listItems.get(position);
            callback.onItemLongClickAction(item);
        }
    }

    /**
     * The section order here is the order on screen. When hideFooter is true, the divider and any
     * fallback Hosts header are skipped.
     */
    public final void reload(boolean hideFooter) {
        listItems.clear();
        addLocalItems();
        addCloudItems();
        addGroupItems();
        addHostItems();
        if (!hideFooter) {
            addHostsFooter();
        }
        callback.onItemsReady(listItems);
    }

    public static final class Companion {
        private Companion() {}
    }
}
