/*
 * A loader with id 0 supplies the used hosts. onHistoryLoaded flattens them into the items list,
 * inserting a label item whenever the relative-date text changes, and the adapter renders that
 * list. Reloads come from onResume, from every change of the sync-in-progress live data, and from
 * HistoryEvent posts, which also record whether another page exists for the scroll listener. Long
 * presses and taps drive an action mode, and getMenuRes switches the toolbar between the plain and
 * contextual menus. Clearing and deleting check connectivity first: with sync on but no network
 * they show a retry snackbar instead.
 */
package hostdetails;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import app.util.CoreHolder;
import app.util.DateTimeUtils;
import app.util.NetworkChecker;
import app.util.SnackbarHelper;
import app.util.ThemeUtils;

import app.di.DependencyContainer;

import app.hosts.DragCallbacks;
import app.hosts.SpacingItemDecoration;
import app.hosts.StateChangeListener;

import app.onboarding.screens.EmptyStateController;
import app.onboarding.screens.ListLayoutHelper;
import app.onboarding.screens.ToolbarController;

import encryption.EncryptionSupport;

import analytics.Analytics;
import analytics.AnalyticsScreen;

import kotlin.Unit;

import contracts.ProxyEditorContract;

import lannovio.DialogWrapper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the connection history grouped by relative date, with multi-selection,
 * deletion and pull-to-refresh history sync.
 */
public class HistoryFragment extends Fragment implements ProxyEditorContract, ActionMode.Callback, DragCallbacks, LoaderManager.LoaderCallbacks<List<UsedHost>> {

    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ToolbarController contextMenu;

    private EndlessScrollListener scrollListener;

    /**
     * Passed to the adapter's constructor and rebuilt by onHistoryLoaded. Each entry is either a
     * date-label item or a UsedHost. The adapter's selected positions index into this list.
     */
    private final List<ConnectionActionHandler.ListItem> items = new ArrayList();

    private ConnectionActionHandler adapter;
    private ConnectionListener connectionListener;
    /**
     * Its isActive state decides whether a tap selects or opens an item, and which menu resource
     * getMenuRes returns.
     */
    private final ActionModeHelper selectionHelper = new ActionModeHelper();


    private final ListLayoutHelper gridLayoutHelper = new ListLayoutHelper();
    /**
     * Taken from each HistoryEvent. While false, onLoadMore requests nothing, and
     * stopLoadMoreListener leaves the scroll listener's loading flag set.
     */
    private boolean hasNextPage = false;
    private final EmptyStateController emptyViewHelper = new EmptyStateController();
    private final EncryptionSupport encryptionSupport = EncryptionSupport.Companion.getInstance();
    private final TermiusStorage appSettings = TermiusStorage.getInstance();
    private final Analytics analytics = Analytics.getInstance();


    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return () -> syncHistory();
    }

    @Override
    public Loader<List<UsedHost>> onCreateLoader(int id, Bundle args) {
        return new HistoryLoader(getActivity());
    }

    @Override
    public boolean onDropAllowed(int pos, StateChangeListener listener) {
        // Handled like a long press without a touch point: it starts selection or toggles an item
        // through onDragLocation.
        return onDragLocation(pos, null, listener);
    }

    @Override
    public void onLoadFinished(Loader<List<UsedHost>> loader, List<UsedHost> data) {
        onHistoryLoaded(loader,  data);
    }

    public void onHistoryLoaded(Loader<List<UsedHost>> loader, List<UsedHost> data) {

        // Undoes the adapter.setLoading(true) made in onLoadMore before the list is rebuilt.
        adapter.setLoading(false);
        stopLoadMoreListener();
        items.clear();
        // A label item is added only when a host's label differs from the previous host's. For
        // example, labels A, A, B give label A, host, host, label B, host. Input that is not
        // grouped by date would repeat labels.
        String lastDate = null;
        for (UsedHost host : data) {
            if (lastDate == null) {
                lastDate = formatDate(host);
                items.add(new ConnectionActionHandler.ListItem(lastDate));
            } else {
                String current = formatDate(host);
                if (!lastDate.equals(current)) {
                    items.add(new ConnectionActionHandler.ListItem(current));
                    lastDate = current;
                }
            }
            items.add(new ConnectionActionHandler.ListItem(host));
        }
        adapter.refresh();
        updateEmptyView();
        // The clear-all item is visible whenever any entry exists, label or host.
        MenuItem clearItem = contextMenu.findMenuItem(R.id.clear_all_connections);
        if (clearItem != null) {
            clearItem.setVisible(items.size() > 0);
        }
        // Stores the number of hosts, not items.size(), so label items are not counted.
        TermiusStorage.getInstance().setHistoryCount(data.size());
        contextMenu.update();
    }

    /*
     * lets the scroll listener load the next page once the current one has arrived
     */
    private void stopLoadMoreListener() {
        if (hasNextPage) {
            EndlessScrollListener listener = scrollListener;
            if (listener != null) {
                listener.cancelLoading();
            }
        }
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    @Override
    public int getTitleResId() {
        return R.string.history_title;
    }

    private String formatDate(UsedHost host) {
        // Parses the host's creation timestamp and turns it into a relative-time string. Hosts
        // with equal strings share one label item.
        Date date = DateTimeUtils.parseDisplayDate(host.getCreatedAt());
        return DateTimeUtils.formatRelativeTime(date.getTime()).toString();
    }

    private int getEmptyLayoutRes() {
        return R.layout.history_empty_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Runs once the layout manager exists, because the listener reads its counts from it. The
     * listener is reused while the field is set, and each call adds it to the RecyclerView.
     */
    private void setupScrollListener() {
        if (scrollListener == null) {
            scrollListener = new EndlessScrollListener(gridLayoutHelper.getLayoutManager()) {
                @Override
                public boolean onLoadMore(int currentPage) {
                    // Returning here leaves the listener's loading flag set. No further load fires
                    // until the item count grows or cancelLoading runs.
                    if (!hasNextPage) {
                        Timber.d("not has next");
                        return true;
                    }
                    Timber.d("onLoadMore with offset %d", currentPage);
                    // Passes the offset as the second argument; syncHistory passes null there for
                    // a full sync.
                    DependencyContainer.getInstance().getSyncServiceHelper().startHistorySync(null, currentPage);
                    adapter.setLoading(true);
                    // The refresh is posted because this runs inside a scroll callback, where
                    // RecyclerView does not allow adapter change notifications.
                    recyclerView.post(this::refreshAdapter);
                    return true;
                }

                private void refreshAdapter() {
                    adapter.refresh();
                }
            };
        }
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.grid_view_layout, container, false);
        FrameLayout parent = v.findViewById(R.id.content_frame);
        // Inflating with a parent attaches the layout to content_frame and returns that parent, so
        // the lookup below searches inside it.
        ViewGroup recycler = (ViewGroup) inflater.inflate(R.layout.history_swipable_recycler_fragment, parent);
        ViewGroup emptyViewContainer = (ViewGroup) recycler.findViewById(R.id.empty_view_container);
        // Without empty_view_container, no empty view is given to the helper.
        if (getEmptyLayoutRes() != 0 && emptyViewContainer != null) {
            View layout = inflater.inflate(getEmptyLayoutRes(), emptyViewContainer);
            emptyViewHelper.setEmptyView(layout);
            emptyViewHelper.setHint(R.string.empty_hint_history);
        }
        setupRecyclerView(v);
        setupContextMenu();

        swipeRefreshLayout = (MultiSwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.apply(swipeRefreshLayout);
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        // Set before attach so onLayoutManagerReady can add the scroll listener once a
        // GridLayoutManager exists. attach needs recyclerView from setupRecyclerView.
        gridLayoutHelper.setLayoutManagerListener(this::onLayoutManagerReady);
        gridLayoutHelper.attach(getActivity(), recyclerView);
        // Each emission restarts the loader, whether the flag is true or false.
        TermiusStorage.getInstance()
                .getSyncInProgressLiveData()
                .observe(getViewLifecycleOwner(), this::onHistoryRefresh);

        return v;
    }


    private void onHistoryRefresh(Boolean v) {
        // restartLoader replaces loader 0 and forceLoad starts the query at once. reloadData and
        // onHistoryUpdatedInternal use the same pair.
        Loader loader = getLoaderManager().restartLoader(0, null, this);
        loader.forceLoad();
    }

    private void setupContextMenu() {
        if (getActivity() == null) {
            return;
        }
        contextMenu = new ToolbarController();
        contextMenu.attach(requireActivity());
        // The menu comes from getMenuRes, so it is the plain history menu unless selection is
        // active.
        contextMenu.setMenuRes(getMenuRes());
        MenuItem clearItem = contextMenu.findMenuItem(R.id.clear_all_connections);
        if (clearItem != null) {
            clearItem.setVisible(items.size() > 0);
        }
        contextMenu.setOnMenuItemClickListener(this::onContextMenuItemClick);
        contextMenu.setResumedCheck(this::isResumed);
        contextMenu.setEnabledCheck(() -> true);
        // The toolbar menu is hidden whenever it has no visible items.
        contextMenu.setHiddenCondition(value -> isMenuEmpty(value));
    }

    private void onLayoutManagerReady(GridLayoutManager lm) {
        setupScrollListener();
    }

    /*
     * prepares our recycler view for use. sets it up with it's adapter
     */
    private void setupRecyclerView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpace, verticalSpace));
        // The fragment is passed as the adapter's second argument. Its DragCallbacks methods
        // onDragStateChanged and onDragLocation handle taps and selection.
        adapter = new ConnectionActionHandler(items, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @org.greenrobot.eventbus.Subscribe
    public void stopRefreshing(RefreshEvent event) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onHistoryUpdated(final HistoryEvent event) {
        if (recyclerView != null) {
            // View.post runs the handler on the main thread. Events are dropped while no
            // RecyclerView exists.
            recyclerView.post( () -> onHistoryUpdatedInternal(event));
        }
    }

    private void onHistoryUpdatedInternal(final HistoryEvent event) {
        // Events that arrive while the fragment is not visible are ignored, and hasNextPage keeps
        // its old value.
        if (isVisible()) {
            hasNextPage = event.getHasNext();
            Loader loader = getLoaderManager().restartLoader(0, null, this);
            loader.forceLoad();
            // This fragment is registered from onStart, so its own stopRefreshing receives this
            // event.
            CoreHolder.getCore().post(new RefreshEvent());
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Analytics.getInstance().logScreenView(AnalyticsScreen.ScreenId.HISTORY);
        selectionHelper.onCreate(mode, menu, 0);
        // The menu resource is read again after selectionHelper.onCreate, so the toolbar picks the
        // contextual menu once the helper reports active.
        contextMenu.setMenuRes(getMenuRes());
        requireActivity().getWindow().setStatusBarColor(ThemeUtils.resolveThemeColor(requireContext(), R.attr.termius_background_foreground));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        Menu fab = contextMenu.getMenu();
        if (fab != null) {
            List<Integer> selected = adapter.getSelectedPositions();
            // The title shows the selection count. The individual group appears only with exactly
            // one selection, because onActionItemClicked acts on the first selected position
            // alone.
            mode.setTitle(getString(R.string.d_selected, selected.size()));
            fab.setGroupVisible(R.id.menu_group_individual, selected.size() == 1);
            fab.setGroupVisible(R.id.menu_group_individual, selected.size() == 1);
        }
        return true;
    }

    public int getContextualMenuRes() {
        return R.menu.history_contextual_menu;
    }

    private int getMenuRes() {
        if (selectionHelper.isActive()) {
            return getContextualMenuRes();
        }
        return R.menu.history_menu;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        // With nothing selected, the list scrolls to the top and the click is not consumed.
        if (selectedPositions.size() == 0) {
            recyclerView.scrollToPosition(0);
            return false;
        }
        // The first selected entry is cast to UsedHost. connect and add_to_host use only this
        // host, while delete reads every selected position.
        ConnectionActionHandler.ListItem selectedItem = items.get(selectedPositions.get(0));
        UsedHost host = (UsedHost) selectedItem.data;

        switch (item.getItemId()) {
            case R.id.connect:
                connectionListener.connect(host);
                break;
            case R.id.add_to_host:
                Analytics.getInstance().logActionSource(AnalyticsScreen.ActionSource.HISTORY);
                connectionListener.addToHost(host);
                break;
            case R.id.delete:
                deleteSelectedConnections();
                break;
            default: return false;
        }
        // ActionMode.finish triggers onDestroyActionMode, which clears the selection and restores
        // the plain menu.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selectionHelper.onDestroy();
        // Refreshes only when items were still selected. The menu swap comes after
        // selectionHelper.onDestroy so getMenuRes returns the plain menu.
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.refresh();
        }
        contextMenu.setMenuRes(getMenuRes());
        MenuItem clearItem = contextMenu.findMenuItem(R.id.clear_all_connections);
        if (clearItem != null) {
            clearItem.setVisible(items.size() > 0);
        }
    }

    protected boolean onContextMenuItemClick(MenuItem item) {
        boolean result = false;
        if (selectionHelper.isActive()) {
            // While selecting, toolbar clicks go to onActionItemClicked with the helper's action
            // mode. Otherwise only clear-all is handled, and other items report false.
            result = onActionItemClicked(selectionHelper.getActionMode(), item);
        } else if (item.getItemId() == R.id.clear_all_connections) {
            clearAllConnections();
            result = true;
        }
        return result;
    }

    private boolean isMenuEmpty(Boolean result) {
        Menu menu = contextMenu.getMenu();
        return menu == null || !menu.hasVisibleItems();
    }

    private void clearAllConnections() {
        NetworkChecker.checkConnectivity(this::showClearAllDialog);
    }

    private Unit showClearAllDialog(Boolean isNetworkConnected) {
        // The offline snackbar applies only with sync on. Without sync, clearing is local and the
        // dialog opens regardless of network.
        if (TermiusStorage.getInstance().isSyncEnabled() && !isNetworkConnected) {
            showClearSnackbar();
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
            DialogWrapper dialogWrapper = new DialogWrapper(builder);
            DialogInterface.OnClickListener clickListener = this::onClearDialogClick;
            dialogWrapper.getBuilder()
                    .setPositiveButton(R.string.ok, clickListener)
                    .setNegativeButton(R.string.cancel, clickListener)
                    .create()
                    .show();
        }
        // Returns null as the Unit result the Kotlin callback type expects.
        return null;
    }

    private void onClearDialogClick(DialogInterface dialog, int which) {
        // Both buttons share this listener, and only the positive one clears. Without sync the
        // local rows are deleted at once. With sync, connectivity is checked again before the
        // remote delete.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (!TermiusStorage.getInstance().isSyncEnabled()) {
                clearAllHosts();
            } else {
                NetworkChecker.checkConnectivity(isConnected -> onDeleteAllConfirmed((Boolean) isConnected));
            }
            // The no-argument HistoryEvent carries hasNext false, so handling it turns paging off
            // and reloads the list.
            CoreHolder.getCore().post(new HistoryEvent());
        }
        dialog.cancel();
        dialog.dismiss();
    }

    private Unit onDeleteAllConfirmed(Boolean isNetworkConnected) {
        if (isNetworkConnected) {
            // Deletes local rows, asks the sync service to delete remote history, then reloads.
            // reloadData may also start a fresh sync.
            clearAllHosts();
            DependencyContainer.getInstance().getSyncServiceHelper().deleteAllHistory();
            reloadData();
        } else {
            showClearSnackbar();
        }
        return null;
    }

    private void clearAllHosts() {
        DependencyContainer.getInstance().getHistoryApiAdapter().deleteAllItems();
    }

    private void showClearSnackbar() {
        View v = getView();
        // Without a view there is nothing to anchor the snackbar, so it is skipped.
        if (v == null) {
            return;
        }
        SnackbarHelper.Companion.make(requireContext(), v, R.string.history_snackbar_message, Snackbar.LENGTH_LONG)
                .setAction(R.string.history_snackbar_action, this::onSnackbarAction)
                .show();
    }

    private void onSnackbarAction(View view) {
        // The action repeats the whole clear-all flow, including a fresh connectivity check.
        clearAllConnections();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadData();
    }

    private void reloadData() {
        Loader loader = getLoaderManager().restartLoader(0, null, this);
        loader.forceLoad();
        // The connectivity result is passed to updateClearEnabled.
        NetworkChecker.checkConnectivity(isConnected -> updateClearEnabled((Boolean) isConnected));
    }

    private Unit updateClearEnabled(Boolean isLoggedIn) {
        // Pull-to-refresh is enabled, and a full sync started, only when sync is on and the check
        // reported a connection. Otherwise the gesture is disabled.
        if (TermiusStorage.getInstance().isSyncEnabled() && isLoggedIn) {
            swipeRefreshLayout.setEnabled(true);
            syncHistory();
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        return null;
    }

    public void updateEmptyView() {
        // The empty state shows only when there are no entries and no refresh is running, so it
        // stays hidden during pull-to-refresh.
        emptyViewHelper.update((items == null || items.size() == 0) && !swipeRefreshLayout.isRefreshing(), null);
    }

    @Override
    public void onLoaderReset(Loader<List<UsedHost>> loader) {
        // Drops the entries built from the reset loader's data.
        items.clear();
    }

    @Override
    public void onDestroyView() {
        gridLayoutHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits both @Subscribe handlers to the
        // started state.
        CoreHolder.getCore().register(this);
    }


    @Override
    public void onStop() {
        // With the field nulled, setupScrollListener builds a new listener with reset counters the
        // next time it runs, instead of reusing old previousTotal and loading values.
        recyclerView.clearOnScrollListeners();
        scrollListener = null;
        CoreHolder.getCore().unregister(this);
        super.onStop();
    }

    @Override
    public void onDragStateChanged(final int pos, StateChangeListener stateChangeListener) {
        // Outside selection, a tap opens the tapped host; entries with view type 0 are not opened.
        // Inside selection, it toggles the item. It finishes the action mode when the last item is
        // deselected, or invalidates it so onPrepareActionMode updates the title.
        if (!selectionHelper.isActive()) {
            ConnectionActionHandler.ListItem selected = items.get(pos);
            if (connectionListener != null && selected.getViewType() != 0) {
                connectionListener.open((UsedHost) selected.data, ((UsedHost) selected.data).getId());
            }
        } else {
            adapter.setDuration(300L);
            if (adapter.isSelectable(pos)) {
                stateChangeListener.onStateChanged(adapter.toggleSelection(pos), adapter.getDuration());
                if (adapter.getSelectedCount() == 0) {
                    selectionHelper.getActionMode().finish();
                } else {
                    selectionHelper.getActionMode().invalidate();
                }
            }
        }
    }

    @Override
    public boolean onDragLocation(int pos, Point touchPosition, StateChangeListener stateChangeListener) {
        adapter.setDuration(300L);
        // A long press starts selection with the pressed item already toggled, and during
        // selection it acts like a tap. touchPosition is not read, which is why onDropAllowed can
        // pass null.
        if (!selectionHelper.isActive()) {
            if (adapter.isSelectable(pos)) {
                stateChangeListener.onStateChanged(adapter.toggleSelection(pos), adapter.getDuration());
                selectionHelper.start((AppCompatActivity) requireActivity(), this);
            }
        } else {
            onDragStateChanged(pos, stateChangeListener);
        }
        return true;
    }


    public void deleteSelectedConnections() {
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        List<Long> selectedConnections = new ArrayList<>();
        if (selectedPositions != null) {
            // Positions at or past the current list size are skipped, because a load may rebuild
            // the list after selection. Each kept entry is cast to UsedHost for its id.
            int itemsSize = items.size();
            for (Integer pos: selectedPositions) {
                if(pos < itemsSize) {
                    UsedHost ch = (UsedHost) items.get(pos).data;
                    selectedConnections.add(ch.getId());
                }
            }
        }
        // The ids are copied into a primitive array for connectionListener.deleteConnections.
        long[] selectedConnectionsArray = new long[selectedConnections.size()];
        for (int i = 0; i < selectedConnections.size(); i++) {
            selectedConnectionsArray[i] = selectedConnections.get(i);
        }
        NetworkChecker.checkConnectivity(isConnected -> deleteSelected(selectedConnectionsArray, (Boolean) isConnected));
    }

    private Unit deleteSelected(long[] selectedConnectionsArray, Boolean isNetworkConnected) {
        // Same offline rule as clear-all: with sync on and no network, nothing is deleted.
        if (TermiusStorage.getInstance().isSyncEnabled() && !isNetworkConnected) {
            showClearSnackbar();
        } else {
            connectionListener.deleteConnections(selectedConnectionsArray, true);
            // The stored count is recomputed from the history rows not marked deleted, rather than
            // from the visible list.
            int historySize = DependencyContainer.getInstance().getHistoryApiAdapter().getItemListWhichNotDeleted().size();
            TermiusStorage.getInstance().setHistoryCount(historySize);
        }
        return null;
    }

    private void syncHistory() {
        DependencyContainer.getInstance().getSyncServiceHelper().startHistorySync(null, null);
    }

    /**
     * Marker event with no data; receiving it stops the pull-to-refresh spinner.
     */
    public static class RefreshEvent { }

}
