/*
 * Shows the saved known hosts in a RecyclerView, with text search, a multi-select action mode,
 * moving hosts between vaults, deletion, and turning a known host into a new host to connect to.
 * reloadHosts reads known hosts through the EncryptionSupport filter and saved hosts from the
 * database, then filterHosts rebuilds displayItems. KnownHostsAdapter shares that list by
 * reference. Adapter selection positions index straight into displayItems, so every selection
 * action depends on the list not changing between selecting and acting. Long-press drags start the
 * action mode through onDragLocation; from then on the toolbar shows the contextual menu and its
 * clicks go to onActionItemClicked. Deletes and connects are delegated to the KnownHostsActions
 * set through setActions.
 */
package app.knownhosts.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.TypedEntityIdentifier;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;
import com.server.auditor.ssh.client.widget.VaultBottomSheet;
import com.server.auditor.ssh.client.widget.VaultSelectionListener;
import com.server.auditor.ssh.client.widget.VaultsFilterBottomSheet;
import com.server.auditor.ssh.client.widget.VaultsFilterCallback;

import app.util.CoreHolder;
import app.util.SearchViewController;
import app.util.ThemeUtils;
import app.util.MenuBinder;
import app.util.ContextMenuHelper;

import kotlin.Unit;

import app.hosts.DragCallbacks;
import app.hosts.SpacingItemDecoration;
import app.hosts.StateChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;

import conflicts.ConflictsArgFactory;
import conflicts.ConflictsResult;

import app.onboarding.screens.TermiusButtonScope;
import app.onboarding.screens.ListLayoutHelper;
import app.onboarding.screens.EmptyStateController;
import app.onboarding.screens.ToolbarController;

import app.di.DependencyContainer;

import selection.ConflictItem;
import vaults.RecreatedCredentialsInfo;
import analytics.Analytics;
import analytics.AnalyticsScreen;
import hostdetails.ActionModeHelper;
import encryption.EncryptionSupport;
import contracts.ProxyEditorContract;
import filter.EntityFilter;
import vaultmove.MoveToVaultService;

public class KnownHostsFragment extends Fragment implements ProxyEditorContract, ActionMode.Callback,
        app.hosts.DragCallbacks, VaultSelectionListener, MoveToVaultService.Callback, VaultsFilterCallback {
    
    private final Analytics analytics = Analytics.getInstance();
    /**
     * Rows currently on screen. The same instance is handed to KnownHostsAdapter, so it is cleared
     * and refilled in place rather than replaced, and adapter positions are indexes into it.
     */
    private final List<KnownHostsAdapter.HostItem> displayItems = new ArrayList<>();
    /**
     * Known hosts after the EncryptionSupport filter but before the search filter; filterHosts
     * always starts from this list.
     */
    private final List<KnownHost> knownHosts = new ArrayList<>();
    /**
     * Saved hosts, used only to find aliases whose address equals a known host's hostname.
     */
    private final List<Host> hosts = new ArrayList<>();
    private final EmptyStateController emptyState = new EmptyStateController();
    private final ListLayoutHelper recyclerHelper = new ListLayoutHelper();
    private final KnownHostsDBAdapter knownHostsDb;
    private final HostsDBAdapter hostsDb;
    private final ActionModeHelper selectionMode = new ActionModeHelper();
    /**
     * Current search text. reloadHosts reapplies it, and onDestroyActionMode restores it into the
     * search view.
     */
    private String filter = "";
    /**
     * True while the search view is expanded. While it is set, reloadHosts does not rebuild the
     * toolbar and onPrepareActionMode shows no context items.
     */
    private boolean searchActive = false;
    private SearchViewController searchHelper = null;
    /**
     * Set when the action mode starts while a search is open, so that onDestroyActionMode reopens
     * the search with the saved filter.
     */
    protected Boolean restoreSearch = false;
    private final EncryptionSupport sorter;
    private final TermiusStorage app;
    protected ToolbarController toolbar = new ToolbarController();
    private final ContextMenuHelper contextMenuHelper = new ContextMenuHelper();
    private MultiSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private KnownHostsAdapter adapter;
    /**
     * Set from outside through setActions. onDragStateChanged checks it for null, but delete and
     * add-to-host call it directly, so it has to be set before those run.
     */
    private KnownHostsActions actions;
    private VaultsFilterBottomSheet vaultSelectorSheet;
    private VaultBottomSheet editorVaultSheet;
    /**
     * Dependencies are taken from singletons at construction, so they are ready before any
     * lifecycle callback runs.
     */
    public KnownHostsFragment() {
        knownHostsDb = DependencyContainer.getInstance()
                .getKnownHostsDbAdapter();
        hostsDb = DependencyContainer.getInstance()
                .getHostsDbAdapter();
        sorter = EncryptionSupport.Companion.getInstance();
        app = TermiusStorage.getInstance();
    }

    private Long getEncryptedWith(KnownHostsAdapter.HostItem item) {
        return item.host.getEncryptedWith();
    }

    /**
     * The toolbar shows the contextual menu while selection mode is active and the bottom app bar
     * menu otherwise. Every toolbar rebuild asks this method, so the menu follows the mode.
     */
    private int getMenuResId() {
        if (selectionMode.isActive()) {
            return getContextMenuRes();
        } else {
            return R.menu.known_hosts_bottom_app_bar;
        }
    }

    /**
     * The search item is looked up in the menu currently set on the toolbar. If there is none,
     * searchHelper keeps its previous value.
     */
    private void setupSearch() {
        MenuItemImpl searchItem = toolbar
                .findMenuItem(R.id.search);
        if (searchItem == null) {
            return;
        }

        searchHelper = new SearchViewController(getActivity(), searchItem);
        searchHelper.applyThemeColors();
        searchHelper.setExpandListener(createExpandListener());
        searchHelper.setQueryListener(createQueryListener());
        // Search is offered only when at least one row is shown.
        searchItem.setVisible(!displayItems.isEmpty());
    }

    private MenuItem.OnActionExpandListener createExpandListener() {
        return new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                resetSearch();
                if (selectionMode.isActive()) {
                    toolbar.setMenuRes(getMenuResId());
                    onPrepareActionMode(selectionMode.getActionMode(), null);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchActive = true;
                // Paired with the true value posted by resetSearch when the search closes.
                CoreHolder.getCore().post(new TermiusButtonScope(false));
                return true;
            }
        };
    }

    private SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                applyFilter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                applyFilter(newText);
                return true;
            }
        };
    }

    /**
     * Returns true only for a non-empty list in which every item's encryptedWith equals vaultId,
     * with null matching null. For example, positions whose items are in vaults 5 and 5 with
     * vaultId 5 give true; 5 and 7 give false; an empty list gives false.
     */
    private boolean allSameVault(List<Integer> ids, Long vaultId) {
        boolean result = ids.size() > 0;
        for (int i = 0; i < ids.size(); i++) {
            KnownHostsAdapter.HostItem item = displayItems.get(ids.get(i));
            boolean match;
            if (vaultId == null) {
                match = item.host.getEncryptedWith() == null;
            } else {
                match = vaultId.equals(item.host.getEncryptedWith());
            }
            result = result && match;
        }
        return result;
    }

    private boolean hasSingleSelection() {
        return adapter.getSelectedPositions().size() == 1;
    }

    /**
     * Null-safe equality, so two items outside any vault (both null) count as the same vault.
     */
    private boolean sameVault(Long vaultId, Long next) {
        return Objects.equals(vaultId, next);
    }

    private static void startSync() {
        DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Used as the toolbar's enabled check, so the toolbar is always enabled.
     */
    private static Boolean trueSupplier() {
        return true;
    }

    /**
     * Bridges the Kotlin callback that bindVaultFilter expects to showVaultSelector.
     */
    private Unit openVaultPicker() {
        showVaultSelector();
        return null;
    }

    /**
     * Only ever stops the spinner. When sync ends (false or null) the indicator is cleared; true
     * leaves it as the swipe gesture set it.
     */
    private void updateRefreshing(Boolean refreshing) {
        if (refreshing == null || !refreshing) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The dragging argument is ignored. The menu counts as hidden when the toolbar has no menu or
     * none of its items is visible.
     */
    private Boolean isMenuHidden(Boolean dragging) {
        Menu menu = toolbar.getMenu();
        return !(menu != null && menu.hasVisibleItems());
    }

    /**
     * Each launch gets a fresh random flow id. It is sent both to analytics and to the flow, so
     * both refer to the same run.
     */
    private void openSetupTeamVault(
            List<TypedEntityIdentifier> objects, AnalyticsScreen.ScreenSource source
    ) {
        String flowId = UUID.randomUUID().toString();
        analytics.trackTeamVaultFlowStarted(source, flowId);
        NavigationPopUpWhenLargeActivity.Companion
                .start(
                        requireActivity(),
                        new NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTeamVaultFlow(
                                new NavigationPopUpWhenLargeActivity.SetupTeamVaultFlowStartDestination.Onboarding(
                                        objects,
                                        flowId
                                )
                        )
                );
    }

    /**
     * Toolbar clicks are handled only in selection mode. Otherwise false is returned and the click
     * is not consumed here.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (selectionMode.isActive()) {
            return onActionItemClicked(selectionMode.getActionMode(), item);
        }
        else {
            return false;
        }
    }

    /**
     * The sheet may offer vault creation unless the app restricts vault selection.
     */
    private void showVaultSelector() {
        boolean canCreate = !app.isVaultSelectionRestricted();
        vaultSelectorSheet = new VaultsFilterBottomSheet(this, canCreate);
        vaultSelectorSheet.show(requireActivity().getSupportFragmentManager(),
                "VaultSelectorBottomSheetDialogTag");
    }

    /**
     * This fragment is the sheet's selection listener, so the pick comes back through
     * onVaultSelected.
     */
    private void showEditorVaultSelector(Long currentVaultId, String title) {
        editorVaultSheet = new VaultBottomSheet(
                ConflictsArgFactory.Companion.createSelectorArgs(currentVaultId, title), this);
        editorVaultSheet.show(requireActivity().getSupportFragmentManager(),
                "EditorVaultSelectorBottomSheetDialogTag");
    }

    /**
     * The current vault is taken from the first selected item. For a single selection the sheet
     * opens on that vault. For several it opens on that vault if all share it, and on -1
     * otherwise. Vaults 4, 4, 4 give 4; vaults 4, 4, 7 give -1. An empty selection shows no sheet.
     */
    private void moveToVault(List<Integer> selectedItems, String title) {
        Long vaultIdCurrent;
        if (selectedItems.size() > 0) {
            vaultIdCurrent = getEncryptedWith(
                    displayItems.get(selectedItems.get(0))
            );
        } else {
            return;
        }

        if (hasSingleSelection()) {
            showEditorVaultSelector(vaultIdCurrent, title);
        } else {
            // -1 when the selected items are in different vaults
            final Long shareVaultId = -1L;
            // Despite its name, vaultChanged is true when every selected item shares the first
            // item's vault.
            boolean vaultChanged = allSameVault(selectedItems, vaultIdCurrent);
            showEditorVaultSelector(vaultChanged ? vaultIdCurrent : shareVaultId, title);
        }
    }

    private void dismissEditorVaultSheet() {
        if (editorVaultSheet != null) {
            editorVaultSheet.dismiss();
            editorVaultSheet = null;
        }
    }

    /**
     * Moves the selected hosts to the vault chosen in the sheet through MoveToVaultService, which
     * reports back to this fragment as its callback. Afterwards it reloads the list and starts a
     * full sync.
     */
    private void moveHosts(ConflictItem action) {
        List<Integer> selected = adapter.getSelectedPositions();
        // Positions are read before the mode is finished, because ending the action mode runs
        // onDestroyActionMode, which clears the adapter selection.
        selectionMode.finish();
        List<KnownHostsDBModel> list = getLocalHosts(selected);
        // The models are passed through EntityFilter.filterByVault with the target vault before
        // they are handed to the move service.
        final List<KnownHostsDBModel> after = EntityFilter.INSTANCE.filterByVault(
                list,
                action.getEncryptedWith()
        );
        Long vaultTo = action.getEncryptedWith();
        String title = action.getCredentialsMode();
        final String analyticsSource = "context_menu";
        MoveToVaultService.Companion.move(
                after,
                vaultTo,
                title,
                analyticsSource,
                this
        );

        reloadHosts();
        DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Called from setupToolbar and onResume, so the condition is set again after every toolbar
     * rebuild.
     */
    private void observeMenuVisibility() {
        toolbar.setHiddenCondition(dragging -> isMenuHidden(dragging));
    }

    private boolean hasVaultAccess() {
        return app.isSyncEnabled();
    }

    /**
     * Updates the empty state for the unfiltered case (null text), clears the search flag and
     * text, and posts true to match the false posted when the search expanded.
     */
    private void resetSearch() {
        emptyState.update(displayItems.size() == 0, null);
        searchActive = false;
        filter = "";
        CoreHolder.getCore().post(new TermiusButtonScope(true));
    }

    /**
     * Each selected row is resolved to its database model by local id. The identifier pairs the
     * model's database id with its runtime class. No selection gives an empty list, and
     * onSetupTeamVaultClicked relies on that to tell a vault-picker launch from a context-menu
     * one.
     */
    private List<TypedEntityIdentifier> getSelectedIdentifiers() {
        final List<Integer> selected = adapter.getSelectedPositions();
        final List<TypedEntityIdentifier> identifiers = new ArrayList<>();
        for (int selectedItem : selected) {
            final KnownHostsAdapter.HostItem item = displayItems.get(
                    selectedItem
            );

            final long localId = item.host.getId();
            SyncableModel model = knownHostsDb.getItemByLocalId(localId);
            final TypedEntityIdentifier identifier = new TypedEntityIdentifier(
                    model.getIdInDatabase(),
                    model.getClass()
            );
            identifiers.add(identifier);
        }
        return identifiers;
    }

    /**
     * Rows whose local id has no database entry are skipped, so the result can be shorter than the
     * selection.
     */
    private List<KnownHostsDBModel> getLocalHosts(List<Integer> selected) {
        List<KnownHostsDBModel> list = new ArrayList<>();
        for (Integer pos : selected) {
            final long localId = displayItems.get(pos)
                    .host.getId();
            KnownHostsDBModel hostsDBModel =
                    knownHostsDb.getItemByLocalId(localId);
            if (hostsDBModel != null) {
                list.add(hostsDBModel);
            }
        }
        return list;
    }

    private KnownHostsAdapter.HostItem createKnownHostItem(KnownHost knownHost) {
        StringBuilder linkedAliases = new StringBuilder();
        String knownHostHostname = knownHost.getHost().startsWith("[")
                ? knownHost.getHost().substring(1).split("]")[0]
                : knownHost.getHost().split(":")[0];

        // Collect aliases of the hosts with the same address
        for (Host host : hosts) {
            // The match is exact and case-sensitive. An empty first alias leaves the builder
            // empty, so the next alias is appended without a comma: aliases "", "web", "db" give
            // "web, db".
            if (knownHostHostname.equals(host.getHost())) {
                if (linkedAliases.length() == 0) {
                    // first alias without comma separator
                    linkedAliases.append(host.getAlias());
                } else if (!TextUtils.isEmpty(host.getAlias())) {
                    // aliases list with comma separator
                    linkedAliases.append(", ").append(host.getAlias());
                }
            }
        }
        return new KnownHostsAdapter.HostItem(knownHost, linkedAliases.toString());
    }

    /**
     * The field is stored first so that a later reloadHosts reapplies the same text. The adapter
     * is then given the text and fully refreshed, because displayItems was rebuilt in place.
     */
    private void applyFilter(final String filter) {
        this.filter = filter;
        filterHosts(filter);
        if (adapter != null) {
            adapter.setFilterText(filter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds displayItems from knownHosts. An empty filter keeps every known host. Otherwise a
     * host is kept if it contains any whitespace-separated token, ignoring case with
     * Locale.ENGLISH, so "prod 22" keeps hosts containing "prod" or "22". Results are ordered by
     * token, then by knownHosts order, and duplicates are skipped.
     */
    private void filterHosts(String filterText) {
        List<KnownHost> filtered = new ArrayList<>(knownHosts.size());
        if (TextUtils.isEmpty(filterText)) {
            filtered.addAll(knownHosts);
        } else {
            // Leading whitespace makes split return an empty first token, for example " web" gives
            // "" and "web".
            String[] filters = filterText.split("\\s+");
            for (String hostFilter : filters) {
                // Without this check an empty token would match every host, since every string
                // contains "".
                if (hostFilter.isEmpty()) {
                    continue;
                }
                for (KnownHost knownHost : knownHosts) {
                    if (knownHost.getHost() != null
                            && knownHost.getHost().toLowerCase(
                            Locale.ENGLISH
                    ).contains(hostFilter.toLowerCase(Locale.ENGLISH))) {
                        if (!filtered.contains(knownHost)) {
                            filtered.add(knownHost);
                        }
                    }
                }
            }
        }

        displayItems.clear();
        for (KnownHost knownHost : filtered) {
            displayItems.add(createKnownHostItem(knownHost));
        }
        // The filter text is passed along, so the empty state can tell "no known hosts" from "no
        // matches".
        emptyState.update(displayItems.size() == 0, filterText);
    }

    protected int getEmptyLayout() {
        return R.layout.known_hosts_empty_layout;
    }

    public int getContextMenuRes() {
        return R.menu.known_hosts_contextual_menu;
    }

    @Override
    public void onConflictsFound(
            ArrayList ordered,
            ConflictsResult vaultInfo,
            Long vaultId,
            final String title
    ) {}

    /**
     * Pull-to-refresh only starts a full sync. The spinner is stopped by updateRefreshing once the
     * sync-in-progress value turns false.
     */
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return KnownHostsFragment::startSync;
    }

    /**
     * A drop is treated like a drag at the same position, without a point.
     */
    @Override
    public boolean onDropAllowed(int x, StateChangeListener listener) {
        return onDragLocation(x, null, listener);
    }

    /**
     * Called from onCreateView, reloadHosts and onDestroyActionMode. setMenuRes must come before
     * setupSearch, because the search item is looked up in the menu just set.
     */
    protected void setupToolbar() {
        toolbar.attach(requireActivity());
        toolbar.setEnabledCheck(KnownHostsFragment::trueSupplier);
        toolbar.setMenuRes(getMenuResId());
        toolbar.setResumedCheck(this::isResumed);
        setupSearch();
        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
        observeMenuVisibility();
    }

    /**
     * Requires a non-empty selection, since it reads position 0. If all selected items are already
     * in the chosen vault, nothing moves and the sheet is just closed. Items all in vault 3 with
     * pick 3 are dismissed; with pick 8 they are moved.
     */
    @Override
    public void onVaultSelected(ConflictItem action) {
        List<Integer> selected = adapter.getSelectedPositions();
        Long vaultIdCurrent = getEncryptedWith(
                displayItems.get(selected.get(0))
        );
        if (allSameVault(selected, vaultIdCurrent) && sameVault(vaultIdCurrent, action.getEncryptedWith())) {
            dismissEditorVaultSheet();
        }
        else {
            moveHosts(action);
        }
    }

    /**
     * Lets the open editor sheet know the move has completed.
     */
    @Override
    public void onCredentialsRecreated(RecreatedCredentialsInfo event) {
        if (editorVaultSheet != null) {
            editorVaultSheet.onMoveFinished();
        }
    }

    /**
     * The adapter receives displayItems itself, not a copy, which is why the list is mutated in
     * place everywhere else.
     */
    protected void setupRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpace, verticalSpace));
        int padding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int paddingBottom = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        int paddingTop = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(padding, paddingTop, padding, paddingBottom);
        adapter = new KnownHostsAdapter(displayItems, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns false after collapsing an expanded search and true in every other case, including a
     * search flagged active with no expanded view.
     */
    public boolean handleBackPress() {
        if (searchActive) {
            if (searchHelper != null && searchHelper.isExpanded()) {
                searchHelper.collapse();
                return false;
            }
        }
        return true;
    }

    public void clearSearchActive() {
        searchActive = false;
    }

    public void setActions(KnownHostsActions actions) {
        this.actions = actions;
    }

    @Override
    public void onFilterCanceled() {}

    /**
     * Handles a tap on row x. In selection mode it toggles the row. When the count drops to zero
     * the action mode is finished; otherwise invalidate makes the action mode call
     * onPrepareActionMode again to refresh the title and items. Outside selection mode it leaves
     * any search state and opens the host through actions.
     */
    @Override
    public void onDragStateChanged(int x, StateChangeListener listener) {
        if (selectionMode.isActive()) {
            // The delay set here is what the listener receives along with the new selection state.
            adapter.setDelay(300L);
            if (adapter.isSelectable(x)) {
                listener.onStateChanged(adapter.toggleSelection(x),
                        adapter.getDelay());
                if (adapter.getSelectedCount() == 0) {
                    selectionMode.getActionMode().finish();
                } else {
                    selectionMode.getActionMode().invalidate();
                }
            }
        } else {
            if (searchActive) {
                resetSearch();
            }
            final KnownHostsAdapter.HostItem host = displayItems.get(x);
            if (actions != null) {
                actions.onHostSelected(host.host);
            }
        }
    }

    public void reloadHosts() {
        // Both knownHosts and hosts are refreshed before filterHosts, because alias lookup in
        // createKnownHostItem reads hosts.
        knownHosts.clear();
        List<KnownHost> items = knownHostsDb.getKnownHostsItems();
        List<?> sorted = sorter.filterKnownHosts(items);
        // The cast is unchecked. It relies on filterKnownHosts returning the same KnownHost elements it
        // was given.
        knownHosts.addAll((List<KnownHost>) sorted);

        hosts.clear();
        hosts.addAll(hostsDb.getItemsForBaseAdapter());
        filterHosts(filter);
        if (adapter != null) {
            // Rows may now sit at different positions, so any old selection is cleared rather than
            // left pointing at other hosts.
            adapter.clearSelection(); // remove selections
            adapter.setFilterText("");
            adapter.notifyDataSetChanged();
        }
        // The toolbar needs an activity, so without one only the data is refreshed.
        if (getActivity() == null) {
            return;
        }
        // Rebuilding the toolbar would replace the expanded search view, so it is skipped while
        // searching.
        if (!searchActive) {
            setupToolbar();
        }
    }

    @Override
    public void reloadVaults() {
        sorter.clearCache();
        reloadHosts();
    }

    /**
     * Picks the analytics source from the selection: none gives VAULT_PICKER with no context-menu
     * event, one gives the single known-host context menu, and two or more give the multi-select
     * context menu. Identifiers are gathered before the action mode is finished, because finishing
     * clears the selection.
     */
    @Override
    public void onSetupTeamVaultClicked() {
        AnalyticsScreen.ScreenSource source =
                AnalyticsScreen.ScreenSource.VAULT_PICKER;
        final List<TypedEntityIdentifier> identifiers =
                getSelectedIdentifiers();
        if (!identifiers.isEmpty()) {
            source =
                    AnalyticsScreen.ScreenSource.CONTEXT_MULTISELECT_KNOWN_HOSTS;
            AnalyticsScreen.MenuKind kind =
                    AnalyticsScreen.MenuKind.KNOWN_HOSTS_MULTIMINUSSELECT_CONTEXT_MENU;
            AnalyticsScreen.ScreenObject object =
                    AnalyticsScreen.ScreenObject.KNOWN_HOSTS_MULTIMINUSSELECT;
            if (identifiers.size() == 1) {
                source =
                        AnalyticsScreen.ScreenSource.CONTEXT_KNOWN_HOSTS;
                kind =
                        AnalyticsScreen.MenuKind.KNOWN_HOSTS_CONTEXT_MENU;
                object =
                        AnalyticsScreen.ScreenObject.KNOWN_HOSTS;
            }
            analytics.trackContextMenuItem(kind, object);
        }

        selectionMode.finish();
        openSetupTeamVault(identifiers, source);
    }

    /**
     * Delete falls through to finish the action mode. Move to vault returns early without
     * finishing, so the selection stays alive until onVaultSelected reads it. Add to host builds a
     * new Host from the known host's address and passes it to actions.onConnect.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List<Integer> selected = adapter.getSelectedPositions();
        int itemId = item.getItemId();
        if (itemId == R.id.delete) {
            deleteSelectedHosts();
        } else if (itemId == R.id.move_to_vault) {
            moveToVault(selected, "Move");
            return true;
        } else if (itemId == R.id.add_to_host) {
            // This action uses only the first selected position. getHost() is split into host and
            // optional port, with brackets stripped, so "[example.org]:2222" gives host example.org
            // and port 2222, and "[::1]:2222" host ::1. A port that is not numeric throws
            // NumberFormatException.
            int position = adapter.getSelectedPositions().get(0);
            KnownHost clickedHost = displayItems.get(position)
                    .host;
            String[] zeroModels = clickedHost.getHost().startsWith("[")
                    ? clickedHost.getHost().substring(1).split("]:?")
                    : clickedHost.getHost().split(":");
            zeroModels[0] = zeroModels[0].replace("[", "")
                    .replace("]", "");
            Host host = null;
            if (zeroModels.length > 1) {
                if (!TextUtils.isEmpty(zeroModels[1])) { // port
                    int port = Integer.parseInt(zeroModels[1]);
                    SshProperties properties = new SshProperties(port,
                            null, null, null, null, null, null);
                    host = new Host(zeroModels[0],
                            null, properties);
                } else {
                    host = new Host(zeroModels[0]);
                }
            } else {
                host = new Host(zeroModels[0]);
            }
            host.setId(-1L);
            actions.onConnect(host);
        } else {
            return false;
        }
        if (mode != null) {
            mode.finish();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run and bind the vault filter item.
        setHasOptionsMenu(true);
    }

    /**
     * If a search is open, its listeners are detached and searchActive is cleared, so later
     * changes to the old search view do not call resetSearch or applyFilter. filter is kept for
     * onDestroyActionMode to restore. The toolbar then switches to the contextual menu.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Analytics.getInstance().trackMultiSelectStarted(AnalyticsScreen.ScreenId.KNOWN_HOSTS);

        selectionMode.onCreate(mode, menu, 0);
        if (searchActive) {
            restoreSearch = true;
            if (searchHelper != null) {
                searchHelper.setExpandListener(null);
                searchHelper.setQueryListener(null);
                searchActive = false;
            }
        }
        toolbar.setMenuRes(getMenuResId());
        requireActivity().getWindow().setStatusBarColor(
                ThemeUtils.resolveThemeColor(requireContext(),
                        R.attr.termius_background_foreground));

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() == null) {
            return;
        }
        // The vault filter entry opens the vault picker through openVaultPicker.
        EncryptionSupport enc = EncryptionSupport.Companion.getInstance();
        MenuBinder.Companion.bindVaultFilter(
                enc,
                menu,
                inflater,
                this::openVaultPicker
        );
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The fragment's list layout is inflated into content_frame of the shared grid layout.
        View rootView = inflater.inflate(R.layout.grid_view_layout, container, false);

        ViewGroup fragmentContainer = rootView.findViewById(R.id.content_frame);
        ViewGroup baseView = (ViewGroup) inflater.inflate(R.layout.known_hosts_recycler_fragment,
                fragmentContainer);
        ViewGroup emptyViewContainer = baseView.findViewById(R.id.empty_view_container);
        // The empty view is set up only when a layout id other than 0 is given and the container
        // exists. Otherwise emptyState has no view to toggle.
        if (getEmptyLayout() != 0 && emptyViewContainer != null) {
            View emptyView = inflater.inflate(getEmptyLayout(), emptyViewContainer);
            emptyState.setEmptyView(emptyView);
            emptyState.setHint(R.string.empty_hint_known_hosts);
            emptyState.setSearchHintView(rootView.findViewById(R.id.search_hint));
        }
        setupRecyclerView(rootView);
        setupToolbar();

        // The refresh layout is assigned before the sync observer is registered, because
        // updateRefreshing uses it.
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.apply(refreshLayout);
        refreshLayout.setSwipeableChildren(R.id.recycler_view);
        refreshLayout.setOnRefreshListener(createRefreshListener());
        recyclerHelper.attach(getActivity(), recyclerView);
        TermiusStorage.getInstance().getSyncInProgressLiveData()
                .observe(getViewLifecycleOwner(),
                        KnownHostsFragment.this::updateRefreshing);
        return rootView;
    }

    /**
     * Clears any leftover selection and rebuilds the toolbar, which is now back on the bottom app
     * bar menu. If a search was open when the action mode started, it reopens the search with the
     * saved query.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selectionMode.onDestroy();
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
        setupToolbar();
        // reopen the search that was closed when the action mode started
        if (restoreSearch) {
            if (searchHelper != null) {
                // filter is copied before expand(), because any query change during expansion goes
                // through applyFilter and would overwrite the field.
                String searchQuery = filter;
                searchHelper.expand();
                searchActive = true;
                searchHelper.setQueryText(searchQuery);
                restoreSearch = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The layout helper is detached while the view still exists, before the fragment tears it
        // down.
        recyclerHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Works on the toolbar menu, not the menu argument, and returns false if the toolbar has none.
     * An empty selection finishes the mode. Otherwise the title shows the count, and outside
     * search the context menu helper shows or hides items for the selected rows.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        hasVaultAccess();
        final Menu toolbarMenu = toolbar
                .getMenu();
        if (toolbarMenu == null)
            return false;
        List<Integer> selected = adapter.getSelectedPositions();
        if (selected.isEmpty()) {
            mode.finish();
            return false;
        }
        final String title = getString(R.string.d_selected,
                selected.size());
        mode.setTitle(title);

        if (searchActive) {
            // no context actions while searching
            return true;
        }

        contextMenuHelper.setItems(displayItems);

        contextMenuHelper.updateMenu(
                toolbarMenu,
                selected
        );

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pull-to-refresh is enabled only when sync is enabled, since refreshing only starts a
        // sync.
        if (!TermiusStorage.getInstance().isSyncEnabled()) {
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
        }
        // The list is reloaded on every resume, so changes made on other screens appear here.
        reloadHosts();
        observeMenuVisibility();
    }

    /**
     * Unlike dismissEditorVaultSheet, the sheet references are not cleared here.
     */
    @Override
    public void dismissVaultSheets() {
        if (vaultSelectorSheet != null) {
            vaultSelectorSheet.dismiss();
        }
        if (editorVaultSheet != null) {
            editorVaultSheet.dismiss();
        }
    }

    /**
     * A long press or drag outside selection mode toggles a selectable row and starts the action
     * mode with this fragment as its callback; the host activity is cast to AppCompatActivity.
     * Once the mode is active, it behaves like a tap through onDragStateChanged. It returns true
     * in every case.
     */
    @Override
    public boolean onDragLocation(int x, Point p, StateChangeListener listener) {
        adapter.setDelay(300L);
        if (!selectionMode.isActive()) {
            if (adapter.isSelectable(x)) {
                listener.onStateChanged(adapter.toggleSelection(x),
                        adapter.getDelay());
                selectionMode.start((AppCompatActivity) getActivity(),
                        this);
            }
            return true;
        }
        onDragStateChanged(x, listener);
        return true;
    }

    public void deleteSelectedHosts() {
        List<Long> hostsToDelete = new ArrayList<>();
        List<Integer> selected = adapter.getSelectedPositions();
        // Positions are read before the selection is cleared.
        adapter.clearSelection();
        if (selected != null) {
            for (int i : selected) {
                KnownHost selectedHost = displayItems.get(i)
                        .host;
                hostsToDelete.add(selectedHost.getId());
            }
            Long[] idsArray = new Long[hostsToDelete.size()];
            hostsToDelete.toArray(idsArray);
            // The boxed ids are unboxed into the long array that KnownHostsActions.deleteHosts
            // takes, and that method also starts the full sync.
            actions.deleteHosts(ArrayUtils.toPrimitive(idsArray));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getTitleResId() {
        return R.string.known_hosts_identities;
    }
}
