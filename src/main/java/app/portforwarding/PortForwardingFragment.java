/*
 * Shows the port forwarding rules as a searchable list and lets the user select rules to connect,
 * disconnect, edit, delete, or copy and move them between vaults. reloadRules loads rules from the
 * database into allItems and filters them by vault. The search query then narrows them into items,
 * which the RecyclerView adapter displays. Selecting rows starts an action mode that swaps the
 * toolbar menu and the FAB into context actions; onDestroyActionMode restores the normal toolbar
 * and any search that was open. Vault copy and move go from bottom sheets through onVaultSelected
 * and applyVaultAction to the copy or move services, and conflicts open a separate screen. The
 * analytics events of one such flow share wizardId.
 */
package app.portforwarding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowQueue;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.TypedEntityIdentifier;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.HotkeyEvents;
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity;
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity;
import com.server.auditor.ssh.client.navigation.PortForwardingEditArgs;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingTypeSelector;
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData;
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData;
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;
import com.server.auditor.ssh.client.widget.VaultBottomSheet;
import com.server.auditor.ssh.client.widget.VaultMoveSheet;
import com.server.auditor.ssh.client.widget.VaultSelectionListener;
import com.server.auditor.ssh.client.widget.VaultsFilterBottomSheet;
import com.server.auditor.ssh.client.widget.VaultsFilterCallback;

import app.di.DependencyContainer;
import app.history.BulkMenuHelper;
import app.hosts.SpacingItemDecoration;
import app.hosts.StateChangeListener;
import app.onboarding.screens.EmptyStateController;
import app.onboarding.screens.ListLayoutHelper;
import app.onboarding.screens.TermiusButtonScope;
import app.onboarding.screens.ToolbarController;
import app.util.ContainerMenuController;
import app.util.CoreHolder;
import app.util.MenuBinder;
import app.util.SearchViewController;
import app.util.ThemeUtils;

import selection.ConflictItem;
import selection.VaultMoveListener;

import encryption.EncryptionSupport;

import analytics.Analytics;
import analytics.AnalyticsScreen;

import mapping.AnalyticsMapper;

import kotlin.Unit;

import requests.CopyRequest;
import requests.MoveRequest;

import hostdetails.ActionModeHelper;

import contracts.ProxyEditorContract;

import connection.ConnectionType;

import conflicts.ConflictsArgFactory;
import conflicts.ConflictsResult;

import filter.EntityFilter;

import copying.CopyToVaultService;

import vaultmove.MoveToVaultService;

import vaults.RecreatedCredentialsInfo;
import vault.VaultRepository;

import org.greenrobot.eventbus.Subscribe;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class PortForwardingFragment extends Fragment implements ProxyEditorContract, ActionMode.Callback, PortForwardingAdapter.Listener, VaultsFilterCallback, VaultSelectionListener, MoveToVaultService.Callback, VaultMoveListener {
    /**
     * Analytics singleton used for screen, selection and flow tracking; several methods also call
     * Analytics.getInstance() directly.
     */
    private final Analytics statusProvider = Analytics.getInstance();
    private final ListLayoutHelper recyclerHelper = new ListLayoutHelper();
    /**
     * Database adapter that reloadRules queries for the list; rulesDb below comes from the same
     * container getter and is used to look up selected rules by local id.
     */
    private final PFRulesDBAdapter pfRulesAdapter = DependencyContainer.getInstance().getPfRulesDbAdapter();
    /**
     * Created in setupRecyclerView during onCreateView. Toolbar callbacks such as
     * checkHostsAvailable read its selection, so they must not run before the view is built.
     */
    protected PortForwardingAdapter adapter;
    /**
     * Set from outside through setActionListener. onItemSelected skips connecting while it is
     * null.
     */
    private KnownHostsAdapter actionListener;
    private VaultsFilterBottomSheet vaultSelectorSheet;
    /**
     * Rows currently shown, rebuilt by setItems from the filtered result. Positions reported by
     * the adapter index into this list.
     */
    protected List<PortForwardingAdapter.RuleItem> items = new ArrayList<>();
    /**
     * Full vault-filtered rule list from the last reloadRules; every search filter pass starts
     * from it.
     */
    protected List<PFRuleViewItem> allItems = new ArrayList<>();
    protected ActionModeHelper actionModeHelper = new ActionModeHelper();
    /**
     * Current search text, kept so reloadRules can reapply it and onDestroyActionMode can restore
     * it.
     */
    private String searchQuery = "";
    /**
     * Flow id shared by the analytics events of one vault copy or move and passed to the conflicts
     * screens; sendVaultMoveRequest replaces it with a fresh UUID.
     */
    private String wizardId = "";
    /**
     * True while the search field is expanded. It stops reloadRules from updating the toolbar and
     * stops onPrepareActionMode from preparing the context menu.
     */
    private boolean searchActive = false;
    private SearchViewController searchHelper = null;
    private RecyclerView recyclerView;
    /**
     * Set when action mode starts over an open search, so onDestroyActionMode reopens the search
     * with the saved query.
     */
    protected Boolean restoreSearch = false;
    private final EmptyStateController emptyState = new EmptyStateController();
    /**
     * Its result handler, onSyncResult, starts a full sync on RESULT_OK; both openWizard and
     * onEditRule launch through it.
     */
    private ActivityResultLauncher wizardLauncher;
    private VaultBottomSheet vaultPickerSheet;
    private VaultMoveSheet editorVaultSheet;
    /**
     * Its result handler, onWizardResult, reloads the rules when the conflicts screen returns
     * result code 1001.
     */
    private ActivityResultLauncher conflictsLauncher;
    private final ToolbarController toolbarHelper = new ToolbarController();
    private MultiSwipeRefreshLayout refreshLayout;
    /**
     * Filters the loaded rules by vault in reloadRules; reloadVaults clears its cache first.
     */
    private final EncryptionSupport ruleMapper = EncryptionSupport.Companion.getInstance();
    private final TermiusStorage appConfig = TermiusStorage.getInstance();
    private final PFRulesDBAdapter rulesDb = DependencyContainer.getInstance().getPfRulesDbAdapter();
    private final ContainerMenuController actionMenuHelper = new ContainerMenuController();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both launchers are registered in onCreate because the Activity Result API only accepts
        // registration before the fragment is started.
        wizardLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSyncResult);
        conflictsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onWizardResult);
    }

    /**
     * Handles the result of the wizard and edit screens: only RESULT_OK triggers a sync, so a
     * cancelled wizard changes nothing.
     */
    private void onSyncResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            startSync();
        }
    }

    /**
     * Rebuilds allItems by querying the database with the ids that NewConnectionFlowQueue returns
     * for the current port forwarding session ids, then filters by vault. It reapplies the saved
     * search so items and the empty state match the query, and refreshes the list.
     */
    public void reloadRules() {
        allItems.clear();
        List<PFRuleViewItem> baseModels = pfRulesAdapter.getItemsForBaseAdapter(NewConnectionFlowQueue.INSTANCE.getPortForwardingQueuedIds(SessionManager.getInstance()
                .getPFSessionsIds()));
        List<PFRuleViewItem> viewModels = ruleMapper.filterRules(baseModels);
        allItems.addAll(viewModels);
        applySearchFilter(searchQuery);
        if (adapter != null) adapter.notifyDataSetChanged();
        // The toolbar is refreshed only while attached to an activity and with search closed, so
        // an open search field is left as it is.
        if (getActivity() != null && !searchActive) {
            toolbarHelper.update();
        }
    }

    /**
     * Rebuilds the toolbar. The menu resource is set first because setupSearch looks up the search
     * item in that menu, and onPrepareActionMode needs the context menu. update() runs last so it
     * sees every callback installed.
     */
    protected void setupToolbar() {
        toolbarHelper.attach(requireActivity());
        toolbarHelper.setMenuRes(getActionMenuId());
        // When the toolbar is rebuilt during action mode, the context menu is re-prepared so it
        // matches the current selection.
        if (actionModeHelper.isActive()) {
            onPrepareActionMode(actionModeHelper.getActionMode(), toolbarHelper.getMenu());
        }
        toolbarHelper.setFabIcon(R.drawable.ic_plus_action);
        setupSearch();
        toolbarHelper.setOnMenuItemClickListener(this::handleMenuItem);
        toolbarHelper.setOnFabClickListener(this::onAddButtonClicked);
        toolbarHelper.setResumedCheck(this::isResumed);
        toolbarHelper.setEnabledCheck(this::checkHostsAvailable);
        toolbarHelper.setHiddenCondition(this::shouldHideMenu);
        toolbarHelper.update();
    }

    /**
     * During action mode, toolbar clicks go to onActionItemClicked; otherwise they are consumed
     * with no action.
     */
    private boolean handleMenuItem(MenuItem item) {
        return actionModeHelper.isActive() ? onActionItemClicked(actionModeHelper.getActionMode(), item) : true;
    }

    private void onAddButtonClicked(View view) {
        onAddClicked();
    }

    /**
     * Scans all hosts for one whose type is not local. Port forwarding needs such a host, so
     * without one the empty view shows the no-hosts hint instead of the default.
     */
    private Boolean checkHostsAvailable() {
        List<Host> hosts = DependencyContainer.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        boolean hasRemoteHost = false;
        for (Host host : hosts) {
            if (host.getType() != ConnectionType.local) {
                hasRemoteHost = true;
                break;
            }
        }
        if (!hasRemoteHost) {
            emptyState.setHint(R.string.empty_hint_pfrules_no_hosts);
        }
        // false only when a remote host exists, search is closed and at most one rule is selected
        return !(hasRemoteHost && !searchActive && adapter.getSelectedItems().size() <= 1);
    }

    /**
     * A pull to refresh starts a full sync; setRefreshing stops the spinner once the sync LiveData
     * reports false.
     */
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return () -> startSync();
    }

    /**
     * Hides the toolbar menu only when hiding is requested and the menu has no visible item; for
     * example, hide=true with the search item visible returns false.
     */
    private Boolean shouldHideMenu(Boolean hide) {
        Menu menu = toolbarHelper.getMenu();
        boolean hasVisibleItems = menu != null && menu.hasVisibleItems();
        return hide && !hasVisibleItems;
    }

    /**
     * Only ever turns the spinner off, when sync stops or the value is null. A true value is
     * ignored because the user's pull gesture already shows the spinner.
     */
    private void setRefreshing(Boolean refreshing) {
        if (refreshing == null || !refreshing) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Applies padding and grid spacing from dimension resources, then binds a new adapter.
     */
    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        int hSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int vSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        int paddingTop = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int paddingSides = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int paddingBottom = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        recyclerView.setPadding(paddingSides, paddingTop, paddingSides, paddingBottom);
        recyclerView.addItemDecoration(new SpacingItemDecoration(hSpace, vSpace));
        // The adapter receives this fragment's items list, which setItems clears and refills, and
        // notifyDataSetChanged then shows the new contents.
        adapter = new PortForwardingAdapter(items, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * The FAB has two roles. With exactly one row selected (action mode sets the connect icon) it
     * connects that row and ends action mode; with zero or two or more selected it opens the
     * new-rule wizard.
     */
    protected void onAddClicked() {
        if (adapter.getSelectedItems().size() == 1) {
            onItemSelected(adapter.getSelectedItems().get(0));
            actionModeHelper.finish();
        } else {
            openWizard();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.grid_view_layout, container, false);
        FrameLayout contentFrame = view.findViewById(R.id.content_frame);
        View rootView = inflater.inflate(R.layout.swipable_recycler_fragment, contentFrame);
        ViewGroup emptyContainer = rootView.findViewById(R.id.empty_view_container);
        // The empty layout is added only when a layout id is given and the container exists;
        // otherwise the empty state controller gets no views.
        if (getEmptyLayoutId() != 0 && emptyContainer != null) {
            View emptyLayout = inflater.inflate(getEmptyLayoutId(), emptyContainer);
            emptyState.setEmptyView(emptyLayout);
            emptyState.setHint(R.string.empty_hint_pfrules);
            emptyState.setSearchHintView(view.findViewById(R.id.search_hint));
        }
        // The recycler view is set up before the toolbar because setupToolbar calls update(),
        // whose enabled check reads the adapter's selection.
        setupRecyclerView(view);
        setupToolbar();
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.apply(refreshLayout);
        // Limits the pull gesture to the recycler view, so the refresh layout only starts a pull
        // when that child is scrolled to the top.
        refreshLayout.setSwipeableChildren(R.id.recycler_view);
        refreshLayout.setOnRefreshListener(createRefreshListener());
        recyclerHelper.attach(getActivity(), recyclerView);
        // Observed with the view lifecycle owner, so LiveData drops the observer when the view is
        // destroyed, before refreshLayout goes stale.
        appConfig.getSyncInProgressLiveData().observe(getViewLifecycleOwner(), this::setRefreshing);
        return view;
    }

    private int getEmptyLayoutId() {
        return R.layout.port_forwarding_empty_layout;
    }

    /**
     * Picks the contextual rules menu while action mode is active, else the plain grid menu.
     */
    private int getActionMenuId() {
        if (actionModeHelper.isActive()) {
            return getContextMenuId();
        } else {
            return R.menu.grid_menu;
        }
    }

    /**
     * Each call builds a new SearchViewController over the search item in the current menu and
     * installs fresh listeners; it does nothing if the menu has no search item.
     */
    private void setupSearch() {
        MenuItemImpl searchItem = toolbarHelper.findMenuItem(R.id.search);
        if (searchItem == null) return;
        searchHelper = new SearchViewController(getActivity(), searchItem);
        searchHelper.applyThemeColors();
        searchHelper.setExpandListener(createExpandListener());
        searchHelper.setQueryListener(createQueryListener());
        // Search is offered only when at least one row is shown.
        searchItem.setVisible(items.size() > 0);
    }

    private MenuItem.OnActionExpandListener createExpandListener() {
        return new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Opening search marks it active, refreshes the toolbar and posts
                // TermiusButtonScope(false) on the event bus; closing it posts true again.
                searchActive = true;
                toolbarHelper.update();
                CoreHolder.getCore().post(new TermiusButtonScope(false));
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // On close, the empty state is updated with a null query so it shows the plain
                // empty view. The query is cleared so the next reloadRules shows all rules again.
                emptyState.update(items.size() == 0, null);
                searchQuery = "";
                searchActive = false;
                CoreHolder.getCore().post(new TermiusButtonScope(true));
                // If action mode is active, the context menu is reinstalled and prepared for the
                // current selection.
                if (actionModeHelper.isActive()) {
                    toolbarHelper.setMenuRes(getActionMenuId());
                    onPrepareActionMode(actionModeHelper.getActionMode(), null);
                }
                toolbarHelper.update();
                return true;
            }
        };
    }

    /**
     * Submit and every text change both filter immediately, so the list updates live as the user
     * types.
     */
    private SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                setSearchText(query);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                setSearchText(newText);
                return true;
            }
        };
    }

    /**
     * Stores the query for later reloads, filters and refreshes the list.
     */
    private void setSearchText(String query) {
        searchQuery = query;
        applySearchFilter(query);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Lowercases with Locale.ENGLISH so case folding does not depend on the device language; the
     * match helpers lowercase each field the same way.
     */
    private void applySearchFilter(String query) {
        setItems(filterItems(query.toLowerCase(Locale.ENGLISH)));
        emptyState.update(items.size() == 0, query);
    }

    /**
     * An empty query keeps every rule. Otherwise each whitespace-separated term is tested against
     * each rule's URI, description, host and label, and a rule is kept if any term is a substring
     * of any of those fields.
     */
    protected List<PFRuleViewItem> filterItems(String query) {
        List<PFRuleViewItem> filtered = new ArrayList<>(allItems.size());
        if (query.isEmpty()) {
            filtered.addAll(allItems);
        } else {
            // Terms are combined with OR, and the result is ordered by term first. For example,
            // "web db" lists the rules matching "web" in list order, then the rules matching only
            // "db".
            String[] terms = query.split("\\s+");
            for (String term : terms) {
                for (PFRuleViewItem item : allItems) {
                    // The helpers each check filtered before adding, so a rule that matches
                    // several fields or terms is added once.
                    matchUri(filtered, term, item);
                    matchDescription(filtered, term, item);
                    matchHost(filtered, term, item);
                    matchLabel(filtered, term, item);
                }
            }
        }
        return filtered;
    }

    /**
     * Matches the term against the lowercased URI string; rules without a URI are skipped.
     */
    private void matchUri(List<PFRuleViewItem> filtered, String term, PFRuleViewItem item) {
        URI uri = item.getUri();
        if (uri != null && uri.toString().toLowerCase(Locale.ENGLISH).contains(term) && !filtered.contains(item)) {
            filtered.add(item);
        }
    }

    /**
     * Same substring match on the description; a null description never matches.
     */
    private void matchDescription(List<PFRuleViewItem> filtered, String term, PFRuleViewItem item) {
        String description = item.getDescription();
        if (description != null && description.toLowerCase(Locale.ENGLISH).contains(term) && !filtered.contains(item)) {
            filtered.add(item);
        }
    }

    /**
     * Same substring match on the host; a null host never matches.
     */
    private void matchHost(List<PFRuleViewItem> filtered, String term, PFRuleViewItem item) {
        String host = item.getHost();
        if (host != null && host.toLowerCase(Locale.ENGLISH).contains(term) && !filtered.contains(item)) {
            filtered.add(item);
        }
    }

    /**
     * Same substring match on the label; a null label never matches.
     */
    private void matchLabel(List<PFRuleViewItem> filtered, String term, PFRuleViewItem item) {
        String label = item.getLabel();
        if (label != null && label.toLowerCase(Locale.ENGLISH).contains(term) && !filtered.contains(item)) {
            filtered.add(item);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerMenuProvider();
    }

    /**
     * The provider is bound to the view lifecycle and only contributes menu items while the
     * fragment is RESUMED, so it is removed along with the view.
     */
    private void registerMenuProvider() {
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private final BulkMenuHelper bulkMenuHelper = new BulkMenuHelper();

    /**
     * Adds the vault filter entry to the activity menu.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public boolean onMenuItemSelected(MenuItem menuItem) {
            // Returns false, leaving menu selections to other handlers.
            return false;
        }
        @Override
        public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
            // Binds the vault filter menu item; its callback opens the vault selector sheet.
            MenuBinder.Companion.bindVaultFilter(
                    EncryptionSupport.Companion.getInstance(),
                    menu,
                    menuInflater,
                    this::onVaultSelectorRequested
            );
        }

        // Returns null to satisfy the Kotlin Unit-returning callback type expected by
        // bindVaultFilter.
        private Unit onVaultSelectorRequested() {
            showVaultSelector();
            return null;
        }
    };

    /**
     * Opens the vault filter sheet, offering vault creation only when vault selection is not
     * restricted. Its choices come back through the VaultsFilterCallback methods such as
     * reloadVaults.
     */
    private void showVaultSelector() {
        boolean showCreate = !appConfig.isVaultSelectionRestricted();
        vaultSelectorSheet = new VaultsFilterBottomSheet(this, showCreate);
        vaultSelectorSheet.show(requireActivity().getSupportFragmentManager(), "VaultSelectorBottomSheetDialogTag");
    }

    /**
     * Returns false after closing an open search, and true when there was nothing to close.
     */
    public boolean collapseSearchIfOpen() {
        if (searchActive && searchHelper != null && searchHelper.isExpanded()) {
            searchHelper.collapse();
            return false;
        }
        return true;
    }

    public void setActionListener(KnownHostsAdapter actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getTitleResId() {
        return R.string.port_forwarding;
    }

    /**
     * Replaces the shown rows in place, wrapping each view item in a RuleItem. It does not notify
     * the adapter; callers call notifyDataSetChanged.
     */
    public void setItems(List<PFRuleViewItem> items) {
        this.items.clear();
        addViewItems(items);
    }

    private void addViewItems(List<PFRuleViewItem> items) {
        for (PFRuleViewItem item : items) {
            this.items.add(new PortForwardingAdapter.RuleItem(item));
        }
    }

    @Override
    public void reloadVaults() {
        // Clears the vault filter cache before reloading, so the changed filter is read fresh and
        // not served from what was cached before the change.
        ruleMapper.clearCache();
        reloadRules();
    }

    /**
     * Tells both vault sheets that the move finished, when they exist.
     */
    private void dismissSheets() {
        if (vaultPickerSheet != null) vaultPickerSheet.onMoveFinished();
        if (editorVaultSheet != null) editorVaultSheet.onMoveFinished();
    }

    /**
     * Maps adapter positions to rows, then loads each rule's database model by local id; ids with
     * no stored rule are left out, so the result can be shorter than the selection.
     */
    private List<SyncableModel> getSelectedRules(List<Integer> selected) {
        List<SyncableModel> selectedModels = new ArrayList<>();
        for (Integer position : selected) {
            long id = items.get(position).item.getId();
            RuleDBModel rule = rulesDb.getItemByLocalId(id);
            if (rule != null) selectedModels.add(rule);
        }
        return selectedModels;
    }

    /**
     * Connects the tapped row only when a listener is set and the row's view type is 1.
     */
    private void onItemSelected(int position) {
        PortForwardingAdapter.RuleItem item = items.get(position);
        if (actionListener != null && item.getViewType() == 1) {
            actionListener.connect(item.item, item.item.getId());
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        statusProvider.trackScreen(AnalyticsScreen.ScreenId.PORT_FORWARDING);
        actionModeHelper.onCreate(mode, menu, 0);
        // An open search is remembered for restoring. Its listeners are detached so that closing
        // the search view during action mode cannot clear searchQuery, which onDestroyActionMode
        // needs.
        if (searchActive) {
            restoreSearch = true;
            if (searchHelper != null) {
                searchHelper.setExpandListener(null);
                searchHelper.setQueryListener(null);
                searchActive = false;
            }
        }
        toolbarHelper.setMenuRes(getActionMenuId());
        requireActivity().getWindow().setStatusBarColor(ThemeUtils.resolveThemeColor(requireContext(), R.attr.termius_background_foreground));
        toolbarHelper.setFabIcon(R.drawable.ic_connect_action);
        return true;
    }

    @Override
    public boolean onItemLongPress(int position, Point point, StateChangeListener stateChangeListener) {
        adapter.setDelay(300);
        if (!actionModeHelper.isActive()) {
            if (adapter.isSelectableAt(position)) {
                stateChangeListener.onStateChanged(adapter.isActiveAt(position), adapter.getTargetId());
                actionModeHelper.start((AppCompatActivity) requireActivity(), this);
            }
        } else {
            onItemTapped(position, stateChangeListener);
        }
        return true;
    }

    @Override
    public boolean onItemClick(int position, StateChangeListener stateChangeListener) {
        return onItemLongPress(position, null, stateChangeListener);
    }

    public int getContextMenuId() {
        return R.menu.pfrules_contextual_menu;
    }

    /**
     * Does nothing with an empty selection. Otherwise it builds one id per selected position,
     * deletes through the listener and reloads.
     */
    public void deleteSelected() {
        List<Integer> selectedItems = adapter.getSelectedItems();
        if (selectedItems.size() == 0) return;
        adapter.setDelay(0);
        long[] ids = new long[selectedItems.size()];
        // ids stays parallel to the selection; rows whose view type is not 1 keep -1.
        for (int i = 0; i < selectedItems.size(); i++) {
            ids[i] = -1L;
            int idx = selectedItems.get(i);
            if (items.get(idx).getViewType() == 1) {
                ids[i] = (long) items.get(idx).item.getId();
            }
        }
        actionListener.deleteItems(ids, true);
        reloadRules();
    }

    /**
     * Edits only when exactly one row with view type 1 is selected. The rule's stored fields
     * prefill the wizard, launched with the edit action through wizardLauncher, so saving triggers
     * a sync.
     */
    public void onEditRule() {
        List<Integer> selected = adapter.getSelectedItems();
        if (selected == null || selected.size() != 1) return;
        PortForwardingAdapter.RuleItem item = items.get(selected.get(0));
        if (item.getViewType() != 1) return;
        long id = item.item.getId();
        PortForwardingWizardData wizardData = buildWizardData(id);
        Intent intent = new Intent(requireActivity(), FragmentNavigationContainerActivity.class);
        intent.setAction("portForwardingEditRule");
        Bundle args = new PortForwardingEditArgs.Builder(wizardData).build().toBundle();
        intent.putExtras(args);
        wizardLauncher.launch(intent);
    }

    @Override
    public void disconnectItem(int position) {
        List<Integer> activeSessionIds = SessionManager.getInstance().getPFSessionsIds();
        if (items.size() > position) {
            PortForwardingAdapter.RuleItem item = items.get(position);
            // The id is cast to int because the session ids are Integers; contains() with a boxed
            // Long would never match.
            if (item.item != null && item.item.isActive() && activeSessionIds.contains((int) item.item.getId())) {
                SessionManager.getInstance().getPFSessionById(item.item.getId());
                SessionManager.getInstance().disconnectPFSession(item.item.getId());
                if (actionModeHelper != null && actionModeHelper.isActive()) {
                    adapter.setDelay(0);
                    adapter.clearSelection();
                    actionModeHelper.finish();
                }
            }
        }
    }

    @Override
    public void onFilterCanceled() {
        // No operation required
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        Menu toolbarMenu = toolbarHelper.getMenu();
        if (toolbarMenu == null) return false;
        List<Integer> selectedIds = adapter.getSelectedItems();
        if (selectedIds.isEmpty()) {
            mode.finish();
            return false;
        }
        mode.setTitle(getString(R.string.d_selected, selectedIds.size()));
        if (searchActive) return true;
        actionMenuHelper.setContainers(items);
        actionMenuHelper.prepareMenu(toolbarMenu, selectedIds);
        if (!searchActive) toolbarHelper.update();
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List<Integer> selectedItems = adapter.getSelectedItems();
        int itemId = item.getItemId();
        if (itemId == R.id.close) {
            // Close disconnects the session of every selected rule, while connect below uses only
            // the first selected row.
            for (Integer pos : selectedItems) {
                PFRuleViewItem rule = items.get(pos).item;
                SessionManager.getInstance().disconnectPFSession(rule.getId());
            }
        } else if (itemId == R.id.connect) {
            if (selectedItems.size() > 0) {
                PFRuleViewItem rule = items.get(selectedItems.get(0)).item;
                actionListener.connect(rule, rule.getId());
            }
        } else if (itemId == R.id.copy_to_vault) {
            openVaultPicker(selectedItems, "Copy");
            return true;
        } else if (itemId == R.id.move_to_vault) {
            openVaultPicker(selectedItems, "Move");
            return true;
        } else if (itemId == R.id.delete) {
            deleteSelected();
        } else if (itemId == R.id.edit) {
            onEditRule();
        } else {
            return false;
        }
        // The remaining actions end action mode only after they run, since deleteSelected and
        // onEditRule read the selection first.
        if (mode != null) mode.finish();
        return true;
    }

    /**
     * One selected rule preselects its own vault. Several preselect their common vault, or -1 if
     * they differ; for example, vaults 5 and 5 give 5, while 5 and 7 give -1.
     */
    private void openVaultPicker(List<Integer> selected, String action) {
        if (selected.size() > 0) {
            PortForwardingAdapter.RuleItem item = items.get(selected.get(0));
            Long encryptedWith = getEncryptedWithOf(item);
            if (hasSingleSelection()) {
                showEditorVaultSelector(encryptedWith, action);
            } else {
                Long library = !allHaveEncryptedWith(selected, encryptedWith) ? Long.valueOf(-1L) : encryptedWith;
                showEditorVaultSelector(library, action);
            }
        }
    }

    private Long getEncryptedWithOf(PortForwardingAdapter.RuleItem ruleItem) {
        return ruleItem.item.getEncryptedWith();
    }

    private boolean hasSingleSelection() {
        return adapter.getSelectedItems().size() == 1;
    }

    /**
     * Compares each selected rule's vault with encryptedWith, treating two nulls as equal; an
     * empty selection yields false.
     */
    private boolean allHaveEncryptedWith(List<Integer> selected, Long encryptedWith) {
        boolean allHaveTags = selected.size() > 0;
        for (Integer position : selected) {
            PortForwardingAdapter.RuleItem item = items.get(position);
            Long itemEncrypted = item.item.getEncryptedWith();
            boolean matches = encryptedWith == null ? itemEncrypted == null : encryptedWith.equals(itemEncrypted);
            if (!matches) allHaveTags = false;
        }
        return allHaveTags;
    }

    @Override
    public void onVaultSelected(ConflictItem item) {
        List<Integer> selectedIds = adapter.getSelectedItems();
        PortForwardingAdapter.RuleItem ruleItem = items.get(selectedIds.get(0));
        Long from = getEncryptedWithOf(ruleItem);
        Long to = item.getEncryptedWith();
        boolean allHaveEncryptedWith = allHaveEncryptedWith(selectedIds, from);
        boolean sameSetting = sameEncryptedWith(from, to);
        if (allHaveEncryptedWith && sameSetting) {
            dismissEditorSheet();
        } else {
            sendVaultMoveRequest(item.getAction(), item.getEncryptedWith() == null);
            // A null target goes straight to copy or move. Otherwise, when any rule comes from the
            // personal vault, the move sheet asks about credentials first.
            if (to == null) {
                applyVaultAction(item);
            } else {
                boolean inSameVault = VaultRepository.Companion.hasUnencryptedCheckedItem(items, selectedIds);
                handleVaultChoice(item, inSameVault);
            }
        }
    }

    /**
     * When the check is true, the move sheet is shown first; its confirmation comes back through
     * onMoveConfirmed. Otherwise the action is applied directly.
     */
    private void handleVaultChoice(ConflictItem item, Boolean sameVault) {
        if (sameVault) {
            showEditorVaultSheet(item);
        } else {
            applyVaultAction(item);
        }
    }

    private boolean sameEncryptedWith(Long from, Long to) {
        return Objects.equals(from, to);
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        // The helper is reset before setupToolbar so the rebuilt toolbar is no longer treated as
        // being in action mode.
        actionModeHelper.onDestroy();
        setupToolbar();
        if (restoreSearch) {
            if (searchHelper != null) {
                // The query is captured before expand() because the query listener installed by
                // setupToolbar writes searchQuery on any text change.
                final String query = searchQuery;
                searchHelper.expand();
                searchActive = true;
                searchHelper.setQueryText(query);
                restoreSearch = false;
            }
        }
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CoreHolder.getCore().register(this);
        reloadRules();
    }

    @Override
    public void onDestroyView() {
        recyclerHelper.detach();
        super.onDestroyView();
    }

    @Subscribe
    public void onNewItemEvent(HotkeyEvents.NewItemEvent event) {
        openWizardFromEvent();
        CoreHolder.getCore().post(new SshNavigationDrawerActivity.HotkeysToastEvent(getString(R.string.hotkey_new_rule_toast)));
    }

    private void openWizardFromEvent() {
        openWizard();
    }

    /**
     * Starts the new-rule wizard through wizardLauncher, so a RESULT_OK finish triggers a sync,
     * and records the wizard start.
     */
    private void openWizard() {
        Intent intent = new Intent(requireActivity(), FragmentNavigationContainerActivity.class);
        intent.setAction("portForwardingWizardFeature");
        wizardLauncher.launch(intent);
        Analytics.getInstance().trackWizardStart();
    }

    /**
     * Reloads only for result code 1001; other results from the conflicts screen leave the list
     * unchanged.
     */
    private void onWizardResult(ActivityResult result) {
        if (result.getResultCode() == 1001) {
            reloadRules();
        }
    }

    /**
     * Copies the stored rule's fields into wizard data flagged as editing, with the rule type
     * converted to the selector's index.
     */
    private PortForwardingWizardData buildWizardData(long ruleId) {
        RuleDBModel rule = DependencyContainer.getInstance().getPfRulesDbAdapter().getItemByLocalId(ruleId);
        int type = PortForwardingTypeSelector.Companion.typeIndex(rule.getType());
        PortForwardingWizardData wizardData = new PortForwardingWizardData();
        wizardData.setIdOfExistRule(ruleId);
        wizardData.setPortForwardingType(type);
        wizardData.setRuleLabel(rule.getLabel());
        wizardData.setLocalPortNumber(rule.getLocalPort());
        wizardData.setBindAddress(rule.getBoundAddress());
        wizardData.setIntermediateHostId(rule.getHostId());
        wizardData.setDestinationAddress(rule.getHost());
        wizardData.setDestinationPortNumber(rule.getRemotePort());
        wizardData.setOpenToEditExistRule(true);
        // The initial and target vault are both the rule's current vault, so the editor starts
        // with no vault change pending.
        wizardData.setInitialEncryptedWith(rule.getEncryptedWith());
        wizardData.setTargetEncryptedWith(rule.getEncryptedWith());
        return wizardData;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (refreshLayout != null) {
            boolean refreshEnabled = TermiusStorage.getInstance().isSyncEnabled();
            refreshLayout.setEnabled(refreshEnabled);
        }
    }

    @Subscribe
    public void onSessionStorageServiceConnected(final SessionManager.OnSessionStorageServiceConnectedEvent event) {
        reloadRules();
    }

    public void resetSearchFlag() {
        searchActive = false;
    }

    @Override
    public void onPause() {
        CoreHolder.getCore().unregister(this);
        super.onPause();
    }

    @Override
    public void onMoveConfirmed(ConflictItem item) {
        boolean showMultikey = TermiusStorage.getInstance()
                .getPreferences()
                .getBoolean("authorized_feature_show_multikey_promotion", true);
        if (item.getCredentialsMode().equals("multikey") && showMultikey) {
            showMultikeyPromotion();
        } else {
            sendVaultSelection(item.getCredentialsMode());
            applyVaultAction(item);
        }
    }

    /**
     * Selected positions are read before finish(), because ending action mode leads to
     * onDestroyActionMode, which clears the selection.
     */
    private void applyVaultAction(ConflictItem item) {
        List<Integer> selected = adapter.getSelectedItems();
        actionModeHelper.finish();
        List<SyncableModel> selectedModels = getSelectedRules(selected);
        // Selected models are passed through filterByVault with the target vault before copying or
        // moving.
        selectedModels = EntityFilter.INSTANCE.filterByVault(selectedModels, item.getEncryptedWith());
        Long library = item.getEncryptedWith();

        // Copy runs at once and closes the sheets. Move passes this fragment as the callback, so
        // conflicts arrive in onConflictsFound and credential recreation in
        // onCredentialsRecreated. Any other action copies nothing but still reloads and syncs.
        switch (item.getAction()) {
            case "Copy":
                CopyToVaultService.Companion.copy(selectedModels, library, item.getCredentialsMode());
                dismissSheets();
                sendVaultCopyRequest(item.getAction());
                break;
            case "Move":
                MoveToVaultService.Companion.move(
                        selectedModels, library, item.getCredentialsMode(),
                        "context_menu", this
                );
                break;
        }
        reloadRules();
        startSync();
    }

    @Override
    public void onConflictsFound(ArrayList<SyncableModel> sources, ConflictsResult conflicts, Long target, String action) {
        ConflictsArgFactory.Companion factory = ConflictsArgFactory.Companion;
        dismissVaultSheets();
        ConflictsArgData[] conflictsArgs = factory.toConflictsArgs(conflicts);
        boolean pfConflicts = bulkMenuHelper.hasPfConflicts(conflictsArgs);
        // A null target becomes -1 because the intent extra is a primitive long.
        long lib = target == null ? -1 : target;
        SourceEntitiesArgData[] sourceArgs = factory.toSourceArgs(sources);
        if (pfConflicts) {
            startPFConflicts(lib, action, conflictsArgs, sourceArgs);
        } else {
            startOrdinaryConflicts(lib, action, conflictsArgs, sourceArgs);
        }
    }

    /**
     * Same extras as startOrdinaryConflicts plus the ordinary resolve method. The result returns
     * through conflictsLauncher, and code 1001 reloads the rules.
     */
    private void startPFConflicts(long target, String action, ConflictsArgData[] conflicts, SourceEntitiesArgData[] sources) {
        Intent intent = new Intent(requireActivity(), NavigationRouterActivity.class);
        intent.setAction("showPFConflictsScreen");
        intent.putExtra("ordinaryConflictsResolveMethod", "No conflicts");
        intent.putExtra("sourceData", sources);
        intent.putExtra("conflictsData", conflicts);
        intent.putExtra("targetEncryptedWith", target);
        intent.putExtra("credentialsMode", action);
        intent.putExtra("targetDragAndDropIdArg", -1L);
        intent.putExtra("wizardId", wizardId);
        intent.putExtra("wayToMove", "context_menu");
        conflictsLauncher.launch(intent);
    }

    /**
     * Launches the ordinary conflicts screen with the sources, conflicts, target vault and
     * wizardId; the result is handled the same way.
     */
    private void startOrdinaryConflicts(long target, String action, ConflictsArgData[] conflicts, SourceEntitiesArgData[] sources) {
        Intent intent = new Intent(requireActivity(), NavigationRouterActivity.class);
        intent.setAction("showOrdinaryConflictsScreen");
        intent.putExtra("sourceData", sources);
        intent.putExtra("conflictsData", conflicts);
        intent.putExtra("targetEncryptedWith", target);
        intent.putExtra("credentialsMode", action);
        intent.putExtra("targetDragAndDropIdArg", -1L);
        intent.putExtra("wizardId", wizardId);
        intent.putExtra("wayToMove", "context_menu");
        conflictsLauncher.launch(intent);
    }

    @Override
    public void onItemTapped(int position, StateChangeListener stateChangeListener) {
        if (actionModeHelper.isActive()) {
            adapter.setDelay(300);
            if (adapter.isSelectableAt(position)) {
                stateChangeListener.onStateChanged(adapter.isActiveAt(position), adapter.getTargetId());
                if (adapter.getSelectedCount() == 0) {
                    actionModeHelper.getActionMode().finish();
                } else {
                    actionModeHelper.getActionMode().invalidate();
                }
            }
        } else {
            onItemSelected(position);
        }
    }

    @Override
    public void dismissVaultSheets() {
        if (vaultSelectorSheet != null) vaultSelectorSheet.dismiss();
        if (vaultPickerSheet != null) vaultPickerSheet.dismiss();
        if (editorVaultSheet != null) editorVaultSheet.dismiss();
    }

    @Override
    public void onCredentialsRecreated(RecreatedCredentialsInfo recreatedCredentialsInfo) {
        dismissSheets();
        sendVaultCopyRequest("Move");
    }

    /**
     * Maps the chosen credentials mode to an analytics target and tracks it under the current
     * wizardId.
     */
    private void sendVaultSelection(final String idName) {
        final AnalyticsScreen.VaultTarget vault = AnalyticsMapper.Companion.targetOf(idName);
        final Analytics analytics = Analytics.getInstance();
        analytics.trackVaultSelected(vault, wizardId);
    }

    /**
     * Reports a move request for the selection, giving its source vault and whether the target
     * vault is null. Nothing is sent if the action has no analytics reference or no selected rule
     * is found.
     */
    private void sendVaultMoveRequest(final String idName, final boolean isVaultEmpty) {

        final AnalyticsMapper.Companion mapper = AnalyticsMapper.Companion;
        final AnalyticsScreen.VaultRef vaultRef = mapper.vaultRef(idName);
        if (vaultRef == null) return;

        // A fresh flow id is set before the empty-selection check, and later events in this flow
        // reuse it.
        wizardId = UUID.randomUUID().toString();
        List<Integer> selectedItems = adapter.getSelectedItems();
        final List<SyncableModel> selected = getSelectedRules(selectedItems);
        if (selected.isEmpty()) return;

        final SyncableModel firstEntity = selected.get(0);

        final AnalyticsScreen.VaultFlag vaultFlag = mapper.flagOf(isVaultEmpty);

        final List<SyncableModel> entities = selected;
        // The source vault is taken from the first selected rule only.
        final Long library = firstEntity.getEncryptedWith();

        final AnalyticsScreen.VaultKey vaultKey = mapper.keyOf(library);
        final AnalyticsScreen.ItemsRef itemsRef = mapper.itemsOf(entities);

        final MoveRequest request = new MoveRequest(
                vaultRef,
                AnalyticsScreen.EntryPoint.CONTEXT_MENU,
                itemsRef,
                wizardId,
                vaultFlag,
                vaultKey
        );

        final Analytics analytics = Analytics.getInstance();
        analytics.sendMoveRequest(request);
    }

    /**
     * Reports a copy request for the current selection under the current wizardId; an action with
     * no analytics reference sends nothing.
     */
    private void sendVaultCopyRequest(final String idName) {
        final AnalyticsScreen.VaultRef vaultRef = AnalyticsMapper.Companion.vaultRef(idName);
        if (vaultRef == null) return;

        List<Integer> selectedItems = adapter.getSelectedItems();
        final List<SyncableModel> selected = getSelectedRules(selectedItems);
        final AnalyticsScreen.ItemsRef itemsRef = AnalyticsMapper.Companion.itemsOf(selected);

        final CopyRequest request = new CopyRequest(
                vaultRef, wizardId, itemsRef, AnalyticsScreen.EntryPoint.CONTEXT_MENU
        );

        final Analytics analytics = Analytics.getInstance();
        analytics.sendCopyRequest(request);
    }

    /**
     * Opens the vault picker preselecting vaultId; the user's choice returns through
     * onVaultSelected.
     */
    private void showEditorVaultSelector(Long vaultId, String action) {
        vaultPickerSheet = new VaultBottomSheet(ConflictsArgFactory.Companion.createSelectorArgs(vaultId, action), this);
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        vaultPickerSheet.show(fm, "EditorVaultSelectorBottomSheetDialogTag");
    }

    /**
     * The field is cleared so later dismiss calls skip a sheet that is already gone.
     */
    private void dismissEditorSheet() {
        if (vaultPickerSheet != null) {
            vaultPickerSheet.dismiss();
            vaultPickerSheet = null;
        }
    }

    /**
     * Replaces the picker with the move sheet and marks the selection step done in analytics; the
     * sheet's confirmation calls onMoveConfirmed.
     */
    private void showEditorVaultSheet(ConflictItem conflictItem) {
        dismissEditorSheet();
        notifyFlowDone();
        editorVaultSheet = new VaultMoveSheet(this, conflictItem, true);
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        editorVaultSheet.show(fm, "EditorVaultSelectorBottomSheetDialogTag");
    }

    private void notifyFlowDone() {
        Analytics.getInstance().trackFlowDone(wizardId);
    }

    /**
     * Starts a full sync through the shared sync helper; it is static because it uses no fragment
     * state.
     */
    private static void startSync() {
        DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Builds database id and model class pairs for every selected row, loading each rule by its
     * local id.
     */
    private List<TypedEntityIdentifier> getSelectedRuleIds() {
        List<TypedEntityIdentifier> ids = new ArrayList<>();
        for (int position : adapter.getSelectedItems()) {
            PortForwardingAdapter.RuleItem item = items.get(position);
            long id = item.item.getId();
            RuleDBModel rule = rulesDb.getItemByLocalId(id);
            ids.add(new TypedEntityIdentifier(rule.getIdInDatabase(), rule.getClass()));
        }
        return ids;
    }

    /**
     * Starts the team vault setup screen with a new flow id, tracked first so later events can
     * join the same flow.
     */
    private void startTeamVaultSetup(List<TypedEntityIdentifier> entities, AnalyticsScreen.FlowSource source) {
        final String flowId = UUID.randomUUID().toString();
        statusProvider.trackFlowStart(source, flowId);
        NavigationPopUpWhenLargeActivity.Companion.start(
                requireActivity(),
                new NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTeamVaultFlow(
                        new NavigationPopUpWhenLargeActivity.SetupTeamVaultFlowStartDestination.Onboarding(
                                entities,
                                flowId
                        )
                )
        );
    }

    /**
     * Opens the multikey promotion screen; applyVaultAction is not called on this path.
     */
    private void showMultikeyPromotion() {
        NavigationPopUpWhenLargeActivity.Companion.start(
                requireActivity(),
                NavigationPopUpWhenLargeActivity.NavigationDestination.MultikeyPromotionFlow.INSTANCE
        );
    }

    @Override
    public void onSetupTeamVaultClicked() {
        final List<TypedEntityIdentifier> entities = getSelectedRuleIds();
        AnalyticsScreen.FlowSource source = AnalyticsScreen.FlowSource.VAULT_PICKER;
        if (!entities.isEmpty()) {
            source = AnalyticsScreen.FlowSource.CONTEXT_MULTISELECT_PORT_FORWARDING;
            AnalyticsScreen.ActionSource action = AnalyticsScreen.ActionSource.PORT_FORWARDING_MULTIMINUSSELECT_CONTEXT_MENU;
            AnalyticsScreen.ItemKind kind = AnalyticsScreen.ItemKind.PORT_FORWARDING_MULTIMINUSSELECT;
            if (entities.size() == 1) {
                source = AnalyticsScreen.FlowSource.CONTEXT_PORT_FORWARDING;
                action = AnalyticsScreen.ActionSource.PORT_FORWARDING_CONTEXT_MENU;
                kind = AnalyticsScreen.ItemKind.PORT_FORWARDING;
            }
            statusProvider.trackSelection(action, kind);
        }
        // The ids were gathered above because ending action mode clears the selection.
        actionModeHelper.finish();
        startTeamVaultSetup(entities, source);
    }
}
