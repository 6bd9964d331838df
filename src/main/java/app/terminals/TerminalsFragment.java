/*
 * Shows the active terminal connections held by SessionManager in a RecyclerView, as a list or a
 * grid, and lets the user open them, select them and act on them. refreshConnections rebuilds the
 * shared connections list from getActiveConnections and has the adapter redraw it; it runs on
 * resume and on each bus event received between onResume and onPause. A tap opens a session
 * through the ConnectionActionHandler, while a long press starts an action mode through
 * selectionManager, whose callbacks here swap the bottom toolbar menu and act on the selected
 * positions. When a BottomSheetListener is set, the fragment works as a target picker: taps
 * select, and the run button hands the selected connections to the selection callback.
 */
package app.terminals;

import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.HotkeyEvents;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;

import app.snippet.picker.BottomSheetListener;
import app.snippet.picker.TargetPickerFragment;
import app.util.CoreHolder;
import app.util.ThemeUtils;

import hostdetails.ActionModeHelper;

import app.hosts.SpacingItemDecoration;
import app.hosts.StateChangeListener;

import contracts.ProxyEditorContract;
import common.ViewMode;

import connection.ConnectionType;

import analytics.Analytics;
import analytics.AnalyticsScreen;

import app.onboarding.screens.ToolbarController;
import app.onboarding.screens.ListLayoutHelper;
import app.onboarding.screens.EmptyStateController;

import android.content.SharedPreferences;

import org.greenrobot.eventbus.Subscribe;

import quickconnect.QuickConnectListener;
import quickconnectcli.QuickConnectCliHelper;

import java.util.ArrayList;
import java.util.List;

public class TerminalsFragment extends Fragment implements ProxyEditorContract,
        ActionMode.Callback, ConnectionListAdapter.ItemSelectionListener {
    /**
     * Holds ConnectionListAdapter.ConnectionItem objects and is the same list instance the adapter
     * gets in createAdapter, so it is cleared and refilled in place; adapter positions index
     * straight into it.
     */
    protected List connections = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected ConnectionListAdapter adapter;

    private ConnectionActionHandler connectionActions;
    private QuickConnectListener quickConnectListener;
    private BottomSheetListener bottomSheetListener;
    private MaterialButton runButton;
    private TargetPickerFragment.SelectionCallback selectionCallback;
    private SnippetItem snippet;
    private SharedPreferences preferences;
    private SpacingItemDecoration spacingDecoration;
    private final ListLayoutHelper listLayoutHelper = new ListLayoutHelper();
    private final EmptyStateController emptyStateController = new EmptyStateController();
    /**
     * Used as method references in setupToolbar, so the toolbar is always enabled and never
     * hidden; alwaysFalse ignores its argument.
     */
    private static Boolean alwaysTrue() { return Boolean.TRUE; }
    private static Boolean alwaysFalse(Boolean value) { return Boolean.FALSE; }

    /**
     * Ends any active selection first, so no action mode stays open over quick connect, then opens
     * quick connect with the CLI input layout found under root; it does nothing more if no
     * listener is set.
     */
    private void onQuickConnectClick(View root, View viewForAnimation) {
        if (selectionManager.isActive())
            selectionManager.finish();

        if (quickConnectListener != null)
            quickConnectListener.openQuickConnect(root.findViewById(R.id.quick_connect_cli_layout));
    }

    /**
     * Returns true for the menu ids it handles and false for the rest. For change_view, the mode
     * is toggled first, and the icon and vertical spacing are then set for the new mode: from
     * LIST_MODE it becomes GRID_MODE, which gets the preview spacing. refreshConnections then
     * passes the new mode to the adapter.
     */
    private boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.change_view:
                ViewMode viewMode = toggleViewMode();
                switch (viewMode) {
                    case LIST_MODE:
                        item.setIcon(2131231781);
                        spacingDecoration.setVerticalSpacing(getResources()
                                .getDimensionPixelSize(R.dimen.vertical_space_grid));
                        break;
                    case GRID_MODE:
                        item.setIcon(2131231436);
                        spacingDecoration.setVerticalSpacing(getResources()
                                .getDimensionPixelSize(R.dimen.terminal_preview_vertical_space_grid));
                        break;
                }
                refreshConnections();
                return true;

            case R.id.close_all_connections:
                disconnectAllSessions();
                return true;
            case R.id.serial_connect:
                onSerialConnect();

                return true;
            case R.id.serial_connect_promo:
                onSerialConnectPromo();

                return true;
            default:
                return false;
        }
    }

    /**
     * The same bottom bar shows the contextual menu while a selection is active (see
     * getBottomMenuRes), so its clicks go to the action-mode handler then and to the regular menu
     * handler otherwise.
     */
    private boolean handleActionItem(MenuItem item) {
        return selectionManager.isActive() ?
                onActionItemClicked(selectionManager.getActionMode(), item) :
                handleMenuItem(item);
    }

    private void onSerialConnectPromo() {
        requireActivity().invalidateOptionsMenu();
        OnboardingActivity.Companion.start(requireActivity(), 118);
    }

    /**
     * The close-all item is enabled only while SessionManager reports at least one terminal
     * session id, and its title is re-tinted through ThemeUtils after each change; nothing is done
     * if the current menu lacks the item.
     */
    private void updateCloseAllItem() {
        MenuItem closeAllConnectionsItem = toolbarController.findMenuItem(R.id.close_all_connections);
        if (closeAllConnectionsItem != null) {
            closeAllConnectionsItem.setEnabled(SessionManager.getInstance().getTerminalSessionIds().size() > 0);
            ThemeUtils.tintMenuTitle(requireContext(), closeAllConnectionsItem);
        }
    }

    private void disconnectAllSessions() {
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    /**
     * Returns the first active connection whose type is serial, or null if there is none.
     */
    private ActiveConnection findSerialConnection() {
        for (ActiveConnection connection : (List<ActiveConnection>) getActiveConnections()) {
            if(connection.getType().equals(ConnectionType.serial))
                return connection;
        }

        return null;
    }

    /**
     * Reuses an existing serial session when one is active; otherwise asks the quick connect
     * listener to start a new serial connection, and does nothing if that listener is not set.
     */
    private void onSerialConnect() {
        BaseConnection connection = findSerialConnection();

        if(connection != null) {
            connectionActions.openTerminalSession(connection, connection.getId());
        } else {
            if (quickConnectListener != null) {
                quickConnectListener.startSerialConnection();
            }
        }
    }

    private int getEmptyLayoutRes() {
        return R.layout.terminals_empty_layout;
    }

    /**
     * Picks the bottom menu by selection state: the contextual menu while the action mode is
     * active, and the regular terminals menu otherwise.
     */
    private int getBottomMenuRes() {
        if (selectionManager.isActive()) {
            return getContextMenuRes();
        } else {
            return R.menu.active_terminals_bottom_app_bar;
        }
    }

    /**
     * Leaves the icon as it is when the current menu has no change_view item or viewMode is null;
     * any mode other than LIST_MODE gets the grid-mode icon, as in handleMenuItem.
     */
    private void updateChangeViewIcon() {
        MenuItem menuItem = toolbarController.findMenuItem(R.id.change_view);
        if (menuItem != null && viewMode != null) {
            if (viewMode.equals(ViewMode.LIST_MODE)) {
                menuItem.setIcon(2131231781);
            } else {
                menuItem.setIcon(2131231436);
            }
        }
    }

    private void updateMenuItems() {
        updateCloseAllItem();
    }

    private void setupQuickConnect(View view) {
        ViewGroup cliInputLayout = view.findViewById(R.id.quick_connect_cli_layout);
        QuickConnectCliHelper.setup(view, cliInputLayout);
    }

    /**
     * spacingDecoration is created here, and handleMenuItem dereferences it on later toggles, so
     * this must run before any change_view click. The adapter takes its grid flag from the
     * viewMode already read in onCreate.
     */
    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);

        int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.terminal_preview_horizontal_space_grid);
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        // List mode starts with the list spacing and grid mode with the preview spacing, as in
        // handleMenuItem, which changes it on later toggles.
        if (viewMode == ViewMode.GRID_MODE)
            verticalSpacing = getResources().getDimensionPixelSize(R.dimen.terminal_preview_vertical_space_grid);
        spacingDecoration = new SpacingItemDecoration(horizontalSpacing, verticalSpacing);
        recyclerView.addItemDecoration(spacingDecoration);

        setupQuickConnect(view);
        setupToolbar();

        adapter = createAdapter();
        adapter.setGridMode(viewMode == ViewMode.GRID_MODE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        final View layout = view;
        TerminalsFragment self = this;
        // A click on the quick connect bar passes the whole fragment view as the root, so
        // onQuickConnectClick can find the CLI layout inside it.
        view.findViewById(R.id.quick_connect_layout).setOnClickListener(v -> self.onQuickConnectClick(layout, v));
    }

    /**
     * The serial item is visible only to pro users on devices with the USB host feature; the promo
     * item is visible only to non-pro users on such devices. On a device without USB host, both
     * are hidden whatever the account.
     */
    private void updateSerialMenuVisibility() {
        final TermiusStorage termiusStorage = TermiusStorage.getInstance();
        final boolean isSerialEnabled = termiusStorage.isProUser();
        final boolean isUsbHostApiAvailable = requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        MenuItem item = toolbarController.findMenuItem(R.id.serial_connect);
        if(item != null) {
            item.setVisible(isSerialEnabled && isUsbHostApiAvailable);
        }
        item = toolbarController.findMenuItem(R.id.serial_connect_promo);
        if(item != null) {
            item.setVisible(!isSerialEnabled && isUsbHostApiAvailable);
        }
    }

    @Override
    public boolean onItemClick(final int position, StateChangeListener listener) {
        // A plain click takes the same path as a long press, with no touch point.
        return onItemPressed(position, null, listener);
    }

    public void setConnectionActionHandler(ConnectionActionHandler handler) {
        connectionActions = handler;
    }

    public void setQuickConnectListener(QuickConnectListener listener) {
        this.quickConnectListener = listener;
    }

    public void setBottomSheetListener(BottomSheetListener bottomSheetListener) {
        this.bottomSheetListener = bottomSheetListener;
    }

    /**
     * The run button of the target picker's bar; a click hands the selected connections to the
     * selection callback.
     */
    public void attachRunButton(MaterialButton runButton) {
        // The selection is collected before the selection is finished, so the list is built while
        // the adapter still holds the selected positions.
        this.runButton = runButton;
        runButton.setOnClickListener(v -> {
            ArrayList selected = getSelectedConnections();
            selectionManager.finish();
            if (selectionCallback != null) {
                selectionCallback.onItemsSelected(selected);
            }
        });
    }

    public void setSelectionCallback(TargetPickerFragment.SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setSnippet(SnippetItem snippet) {
        this.snippet = snippet;
    }

    /**
     * Ends the selection and takes the run bar away.
     */
    public void onPageHidden() {
        selectionManager.finish();
        if (bottomSheetListener != null) {
            bottomSheetListener.onDismiss();
        }
    }

    /**
     * Maps each selected adapter position to its connection; the positions must still be valid
     * indices into connections. The list is empty if no adapter exists yet.
     */
    private ArrayList getSelectedConnections() {
        ArrayList selected = new ArrayList<>();
        if (adapter != null) {
            for (int position : adapter.getSelectedPositions()) {
                selected.add(((ConnectionListAdapter.ConnectionItem) connections.get(position)).connection);
            }
        }
        return selected;
    }

    /**
     * In the target picker, shows the run bar while connections are selected.
     */
    private void reportSelection() {
        // Does nothing outside the target picker, where the listener or the run button is missing.
        // With three connections selected and no snippet set, the label is run_snippet_on_targets
        // formatted with 3. runButton's parent must be a ViewSwitcher, which is switched to show
        // the button before the bar is shown.
        if (bottomSheetListener == null || runButton == null) {
            return;
        }
        ArrayList selected = getSelectedConnections();
        if (selected.isEmpty()) {
            bottomSheetListener.onDismiss();
        } else {
            runButton.setText(snippet != null
                    ? getString(R.string.run_named_snippet_on_targets, snippet.getTitle(), selected.size())
                    : getString(R.string.run_snippet_on_targets, selected.size()));
            ViewSwitcher switcher = (ViewSwitcher) runButton.getParent();
            switcher.setDisplayedChild(switcher.indexOfChild(runButton));
            bottomSheetListener.onShow();
        }
    }

    /**
     * Appends without clearing, so callers must clear connections first, as refreshConnections
     * does; otherwise entries would be duplicated.
     */
    protected void loadConnections() {
        for(ActiveConnection connection: (List<ActiveConnection>) getActiveConnections()) {
            connections.add(new ConnectionListAdapter.ConnectionItem(connection));
        }
    }

    /**
     * The list is rebuilt before the adapter refresh so the adapter redraws the new contents. The
     * empty state and the close-all item are updated afterwards from the same fresh list.
     */
    public void refreshConnections() {
        connections.clear();
        loadConnections();
        if(adapter != null) {
            adapter.setGridMode(viewMode == ViewMode.GRID_MODE);
            adapter.refresh();
        }
        emptyStateController.update(connections.isEmpty(), null);
        updateMenuItems();
    }

    @Override
    public void onItemDismissed(int position) {
        // Positions past the end of the list are ignored. Any selection is ended before the
        // session is disconnected; the connection id is narrowed to int for SessionManager.
        if (connections.size() > position) {
            ConnectionListAdapter.ConnectionItem item = (ConnectionListAdapter.ConnectionItem) connections.get(position);
            if (selectionManager.isActive())
                selectionManager.finish();
            SessionManager.getInstance().disconnectTerminalSession((int) item.connection.getId());
        }
    }

    @Override
    public void onItemTap(int position, StateChangeListener listener) {
        // While selecting, a tap toggles the item. Deselecting the last item finishes the action
        // mode; otherwise the mode is invalidated, so onPrepareActionMode recomputes the title and
        // menu.
        if (selectionManager.isActive()) {
            adapter.setAnimationDelay(300L);
            if (adapter.toggleSelection(position)) {
                listener.onStateChanged(adapter.isSelected(position), adapter.getAnimationDelay());
                if (adapter.getSelectedCount() == 0)
                    selectionManager.getActionMode().finish();
                else {
                    selectionManager.getActionMode().invalidate();
                }
            }

        } else if (bottomSheetListener != null) {
            // In the target picker a tap selects, as a long press does.
            onItemPressed(position, null, listener);
        } else {
            // Outside selection and outside the picker, a tap opens the tapped connection's
            // terminal session; out-of-range positions and a missing handler do nothing.
            if (connections.size() > position) {
                ConnectionListAdapter.ConnectionItem item = (ConnectionListAdapter.ConnectionItem) connections.get(position);
                if (connectionActions != null) {
                    connectionActions.openTerminalSession(item.connection, item.connection.getId());
                }
            }
        }
    }

    // Returns the next view mode
    public ViewMode toggleViewMode() {
        // LIST_MODE becomes GRID_MODE, GRID_MODE becomes LIST_MODE, and any other value falls back
        // to LIST_MODE.
        switch (viewMode) {
            case LIST_MODE:
                viewMode = ViewMode.GRID_MODE;
                break;
            case GRID_MODE:
                viewMode = ViewMode.LIST_MODE;
                break;
            default:
                viewMode = ViewMode.LIST_MODE;
        }

        return viewMode;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The title shows the selected count. Per-item actions are shown only when exactly one
        // item is selected. For a single serial connection with no host id, duplicate, add_to_host
        // and connect are all hidden.
        Menu bottomMenu = toolbarController.getMenu();
        List checkedList = adapter.getSelectedPositions();
        mode.setTitle(getString(R.string.d_selected, checkedList.size()));

        if (bottomMenu != null && checkedList.size() == 1) {
            ConnectionListAdapter.ConnectionItem item = (ConnectionListAdapter.ConnectionItem) connections.get((Integer)checkedList.get(0));
            BaseConnection connection = item.connection;
            if (connection != null) {
                bottomMenu.setGroupVisible(R.id.menu_group_individual, true);
                bottomMenu.findItem(R.id.close_connection).setVisible(false);
                bottomMenu.findItem(R.id.add_to_host).setVisible(connection.getHostId() == null);
                bottomMenu.findItem(R.id.duplicate).setVisible(connection.getType() != ConnectionType.serial);
                // This sets add_to_host again, keeping the host-id check from the line above and
                // also hiding it for serial connections.
                bottomMenu.findItem(R.id.add_to_host).setVisible(connection.getHostId() == null
                        && connection.getType() != ConnectionType.serial);
                bottomMenu.findItem(R.id.connect).setVisible(connection.getType() != ConnectionType.serial);

                // close_connection starts hidden and is shown only when the connection's id
                // matches one of the live terminal session ids.
                for (Integer id: SessionManager.getInstance().getTerminalSessionIds()) {
                    if (id.intValue() == connection.getId()) {
                        bottomMenu.findItem(R.id.close_connection).setVisible(true);
                    }
                }
            }
        } else if (bottomMenu != null) {
            bottomMenu.setGroupVisible(R.id.menu_group_individual, false);
        }
        // Run at the end of every prepare, so the picker's run bar follows each change to the
        // selection.
        reportSelection();

        return true;
    }

    /**
     * Positions are read before the selection is cleared. Items with a null connection are
     * skipped, so the id array can be shorter than the selection, and every remaining id is passed
     * to disconnectSessions.
     */
    public void deleteSelectedConnections() {
        List checkedList = adapter.getSelectedPositions();
        adapter.clearSelection();
        List<Long> ids = new ArrayList<>();
        for (Object position1 : checkedList) {
            int position = (int) position1;
            ConnectionListAdapter.ConnectionItem item = (ConnectionListAdapter.ConnectionItem) connections.get(position);
            BaseConnection connection = item.connection;
            if (connection != null) {
                ids.add(connection.getId());
            }
        }
        long[] connectionIds = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            connectionIds[i] = ids.get(i);
        }
        connectionActions.disconnectSessions(connectionIds, true);
    }

    protected List getActiveConnections() {
        return SessionManager.getInstance().getActiveTerminalConnection();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List checkedList = adapter.getSelectedPositions();
        if (checkedList.size() > 0) {
            int position = (int)checkedList.get(0);
            ConnectionListAdapter.ConnectionItem connectionItem = (ConnectionListAdapter.ConnectionItem) connections.get(position);
            BaseConnection connection = connectionItem.connection;
            if (connection != null) {
                switch (item.getItemId()) {
                    case R.id.close_connection:
                        SessionManager.getInstance().disconnectTerminalSession((int)connection.getId());
                        break;
                    case R.id.add_to_host:
                        connectionActions.onEditConnection(connection);
                        break;
                    case R.id.connect:
                        connectionActions.connectAgain(connection);
                        break;
                    case R.id.duplicate:
                        connectionActions.connectAgain(connection);
                        break;
                    case R.id.delete:
                        deleteSelectedConnections();
                        break;
                    default:
                        return false;
                }
            }

            mode.finish();
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = TermiusStorage.getInstance().getPreferences();
        // The mode is stored as its enum ordinal under "LastViewMode", with the resource integer
        // as the default; an ordinal outside ViewMode.values() would throw
        // ArrayIndexOutOfBoundsException.
        int viewModeOrdinal = preferences.getInt("LastViewMode",
                getResources().getInteger(R.integer.default_view_mode));
        viewMode = ViewMode.values()[viewModeOrdinal];
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // getBottomMenuRes chooses the menu by selectionManager.isActive(), so the menu is set
        // after selectionManager.onCreate. The status bar then takes the theme's
        // background-foreground colour.
        Analytics.getInstance().trackScreen(AnalyticsScreen.ScreenId.TERMINALS);
        selectionManager.onCreate(mode, menu, 0);
        toolbarController.setMenuRes(getBottomMenuRes());
        int color = ThemeUtils.resolveThemeColor(requireContext(), R.attr.termius_background_foreground);
        requireActivity().getWindow().setStatusBarColor(color);

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragmentView = inflater.inflate(R.layout.grid_view_layout, container, false);
        FrameLayout contentFrame = fragmentView.findViewById(R.id.content_frame);
        // With a non-null root, inflate attaches the layout to contentFrame and returns
        // contentFrame, so the lookup below searches within that frame. The empty view and its
        // hint are set only when the container exists and the layout id is not zero.
        View actualContentView = inflater.inflate(R.layout.terminals_recycler_layout, contentFrame);
        ViewGroup container2 = actualContentView.findViewById(R.id.empty_view_container);
        int layout = getEmptyLayoutRes();
        if (layout != 0 && container2 != null) {
            emptyStateController.setEmptyView(inflater.inflate(layout, container2));
            emptyStateController.setHint(R.string.empty_terminals_hint_text);
        }
        setupRecyclerView(fragmentView);
        listLayoutHelper.attach(getActivity(), recyclerView);

        return fragmentView;
    }

    /**
     * The adapter shares the connections list and reports item events back to this fragment.
     */
    protected ConnectionListAdapter createAdapter() {
        return new ConnectionListAdapter(connections, this);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // setupToolbar runs after selectionManager.onDestroy, so the regular menu returns. Any
        // selection left over is cleared and redrawn, and reportSelection then dismisses the
        // picker's run bar because nothing is selected.
        selectionManager.onDestroy();
        setupToolbar();
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.refresh();
        }
        reportSelection();
    }

    @Override
    public void onDestroyView() {
        listLayoutHelper.detach();
        super.onDestroyView();
        // Saves the current mode's ordinal, which onCreate reads back when the fragment is created
        // again.
        preferences.edit().putInt("LastViewMode", viewMode.ordinal()).apply();
    }

    @Subscribe
    public void onNewItemEvent(HotkeyEvents.NewItemEvent event) {
        // A new-item hotkey opens quick connect with no CLI layout and posts a toast event on the
        // core bus.
        quickConnectListener.openQuickConnect(null);
        CoreHolder.getCore().post(new SshNavigationDrawerActivity.HotkeysToastEvent(getString(R.string.hotkey_quickconnect_toast)));
    }

    @Override
    public void onPause() {
        // The fragment is on the bus only while resumed, so events arriving while paused do not
        // trigger refreshes.
        CoreHolder.getCore().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refreshed before registering, so the connections are up to date when bus
        // events start arriving.
        refreshConnections();
        CoreHolder.getCore().register(this);
        updateSerialMenuVisibility();
    }

    @Subscribe
    public void onSessionStorageServiceConnected(SessionManager.OnSessionStorageServiceConnectedEvent event) {
        refreshConnections();
    }

    @Override
    public int getTitleResId() {
        return R.string.connections_fragment;
    }

    public int getContextMenuRes() {
        return R.menu.connections_contextual_menu;
    }

    /**
     * Each call reattaches the toolbar and reapplies the menu, checks, icon, item states and click
     * routing, so it can run again after an action mode ends.
     */
    protected void setupToolbar() {
        // In the target picker the hub's bar stays hidden, as the picker left it.
        if (bottomSheetListener != null) return;
        toolbarController.attach(requireActivity());
        toolbarController.setMenuRes(getBottomMenuRes());
        // The toolbar asks the fragment whether it is resumed through this check.
        toolbarController.setResumedCheck(this::isResumed);
        toolbarController.setEnabledCheck(TerminalsFragment::alwaysTrue);
        toolbarController.setHiddenCondition(TerminalsFragment::alwaysFalse);
        updateChangeViewIcon();
        updateMenuItems();
        updateSerialMenuVisibility();
        TerminalsFragment self = this;
        toolbarController.setOnMenuItemClickListener(self::handleActionItem);
    }

    @Subscribe
    public void updateCurrentConnections(events.ConnectionsUpdatedEvent event) {
        refreshConnections();
    }

    @Override
    public boolean onItemPressed(int position, Point point, StateChangeListener listener) {
        // When no selection is active, a successful toggle starts the action mode with this
        // fragment as its callback; while one is active, the press is handled as a tap. Always
        // reports the event as consumed.
        adapter.setAnimationDelay(300L);
        if (!selectionManager.isActive()) {
            if (adapter.toggleSelection(position)) {
                listener.onStateChanged(adapter.isSelected(position), adapter.getAnimationDelay());
                selectionManager.start((AppCompatActivity) requireActivity(), this);
            }
        } else {
            onItemTap(position, listener);
        }
        return true;
    }

    /** Action mode session holder.
     */
    protected ActionModeHelper selectionManager = new ActionModeHelper();
    /**
     * Starts as LIST_MODE, but onCreate replaces it with the saved or default mode before any view
     * is built.
     */
    private ViewMode viewMode = ViewMode.LIST_MODE;
    /**
     * Owns the bottom app bar menu shared by the regular and contextual menus; setupToolbar and
     * onCreateActionMode switch its menu resource.
     */
    protected ToolbarController toolbarController = new ToolbarController();
}
