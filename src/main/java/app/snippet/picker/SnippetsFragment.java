/*
 * Loads one level of the snippet list through a single loader and shows it in a grid. refresh
 * restarts the loader with the open package and the sort type. The result lands in loadedItems,
 * and applySearch copies the items that match the query into items, the list the adapter shows,
 * then updates the empty state and any running selection. Taps, check-mark taps and long presses
 * arrive through the drag callbacks and drive a contextual action mode whose Run and Delete act on
 * the selected positions; toolbar menu clicks reuse onActionItemClicked. Deletions go through the
 * API adapter and are followed by a reload and a full sync.
 */
package app.snippet.picker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.models.PackageItem;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SnippetPackageEditorScreenArgs;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import app.di.DependencyContainer;
import app.hosts.DragCallbacks;
import app.hosts.StateChangeListener;
import app.onboarding.screens.EmptyStateController;
import app.onboarding.screens.ListLayoutHelper;
import app.onboarding.screens.ToolbarController;
import app.util.ItemMenuPresenter;
import app.util.SearchViewController;
import contracts.ProxyEditorContract;
import hostdetails.ActionModeHelper;
import snippets.SnippetClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Snippets screen of the drawer. The top level lists the packages and the snippets outside any
 * package; opening a package lists its snippets. Items come from the local database through a
 * loader, sorted by name or by date, and can be searched. A long press starts a multi-selection
 * of snippets that can be deleted, or run when it holds one snippet. The add button starts a new
 * snippet and the menu a new package.
 */
public class SnippetsFragment extends Fragment implements ProxyEditorContract, LoaderManager.LoaderCallbacks,
        DragCallbacks, ActionMode.Callback {

    /**
     * The fragment runs a single loader, and each refresh restarts it under this id, dropping the
     * previous load.
     */
    private static final int LOADER_ID = 0;

    protected RecyclerView recyclerView;
    /**
     * Read when each loader is created, so the chosen order applies to every reload.
     */
    protected final SortController sortController = new SortController();
    /**
     * Vault the list is opened for; null when it is not tied to one.
     */
    protected Long selectedVaultId;

    /**
     * The filtered list on screen. The adapter holds this same instance, so the list is cleared
     * and refilled in place and never replaced.
     */
    private final List<SnippetPackageAdapter.ListItem> items = new ArrayList<>();
    /**
     * The last full load of the current level, kept so that a new query can be applied without
     * reading the database again.
     */
    private final List<SnippetPackageAdapter.ListItem> loadedItems = new ArrayList<>();
    private SnippetPackageAdapter adapter;
    private final ActionModeHelper actionModeHelper = new ActionModeHelper();
    private final ItemMenuPresenter itemMenuPresenter = new ItemMenuPresenter();
    private final ToolbarController toolbarController = new ToolbarController();
    private final EmptyStateController emptyState = new EmptyStateController();
    private final ListLayoutHelper layoutHelper = new ListLayoutHelper();
    /**
     * Stays null when the search menu item is absent or filtering is disabled, and is cleared when
     * the view goes away.
     */
    private SearchViewController searchController;
    /**
     * Read by the toolbar's enabled check, so it must be set before toolbarController.update runs.
     */
    private boolean searching;
    private MultiSwipeRefreshLayout refreshLayout;
    private SnippetClickListener snippetClickListener;
    private boolean runOffered = true;
    /**
     * The package whose snippets are listed, or null for the top level.
     */
    private Long openedPackageId;
    /**
     * Kept across reloads, so every finished load is filtered again with it.
     */
    private String searchQuery = "";
    /**
     * The package editor answers 178 once it has saved a package.
     */
    private final ActivityResultLauncher<Intent> packageEditorLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == 178) {
                    // Any other result, such as a cancelled editor, leaves the list as it is.
                    refresh();
                }
            });

    public void setSnippetClickListener(SnippetClickListener listener) {
        this.snippetClickListener = listener;
    }

    /**
     * Whether a single selected snippet offers Run; the startup snippet picker offers none.
     */
    public void setRunOffered(boolean runOffered) {
        this.runOffered = runOffered;
    }

    @Override
    public int getTitleResId() {
        return R.string.snippets_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_view_layout, container, false);
        FrameLayout contentFrame = view.findViewById(R.id.content_frame);
        View listView = inflater.inflate(R.layout.swipable_recycler_fragment, contentFrame);
        ViewGroup emptyContainer = listView.findViewById(R.id.empty_view_container);
        emptyState.setEmptyView(inflater.inflate(R.layout.snippets_empty_layout, emptyContainer));
        emptyState.setHint(R.string.empty_hint_snippets);
        emptyState.setSearchHintView(view.findViewById(R.id.search_hint));

        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter receives the items list itself, which applySearch refills.
        adapter = new SnippetPackageAdapter(items, this, null);
        recyclerView.setAdapter(adapter);
        // Headers take a whole row of the grid.
        layoutHelper.setLayoutManagerListener(layoutManager ->
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // For example, with a span count of 3 a header takes all three columns,
                        // while each snippet or package takes one.
                        return adapter.getItemViewType(position) == -1 ? layoutManager.getSpanCount() : 1;
                    }
                }));
        layoutHelper.attach(requireActivity(), recyclerView);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.apply(refreshLayout);
        refreshLayout.setSwipeableChildren(R.id.recycler_view);
        // Pulling down starts a full sync rather than a local reload. The spinner stops only once
        // the sync state turns false or null.
        refreshLayout.setOnRefreshListener(SnippetsFragment::startSync);
        TermiusStorage.getInstance().getSyncInProgressLiveData().observe(getViewLifecycleOwner(), inProgress -> {
            if (inProgress == null || !inProgress) {
                refreshLayout.setRefreshing(false);
            }
        });

        setupToolbar();
        return view;
    }

    /**
     * Each return to the screen reads the list again, so edits made elsewhere show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Ends any selection before the views go, and drops the search controller so that
        // handleBackPressed cannot reach a controller for a destroyed view.
        actionModeHelper.finish();
        layoutHelper.detach();
        searchController = null;
        super.onDestroyView();
    }

    private void setupToolbar() {
        toolbarController.attach(requireActivity());
        toolbarController.setMenuRes(R.menu.snippets_menu);
        // The add button starts a new snippet, in the open package when one is open.
        toolbarController.setFabIcon(R.drawable.ic_plus_action);
        toolbarController.setOnFabClickListener(v -> {
            if (snippetClickListener != null) {
                snippetClickListener.onNewSnippetClicked(openedPackageId);
            }
        });
        // Reset here because the toolbar is rebuilt with each new view, which starts with the
        // search closed.
        searching = false;
        toolbarController.setEnabledCheck(() -> searching);
        toolbarController.setResumedCheck(this::isResumed);
        // Toolbar menu clicks share the action-mode handler. The mode passed in is null when no
        // selection is running, which is why that handler checks it.
        toolbarController.setOnMenuItemClickListener(item -> onActionItemClicked(actionModeHelper.getActionMode(), item));
        Menu menu = toolbarController.getMenu();
        if (menu != null) {
            // The sort type is itself a menu item id, so it finds the matching item to check.
            MenuItem checkedSort = menu.findItem(sortController.getSortType());
            if (checkedSort != null) {
                checkedSort.setChecked(true);
            }
        }
        setupSearch();
    }

    private void setupSearch() {
        MenuItemImpl searchItem = toolbarController.findMenuItem(R.id.search);
        if (searchItem == null) {
            return;
        }
        // With filtering off, the search item is hidden and no listeners are set. searchQuery then
        // stays empty and every load is shown whole.
        if (isFilteringDisabled()) {
            searchItem.setVisible(false);
            return;
        }
        searchController = new SearchViewController(requireContext(), searchItem);
        searchController.applyThemeColors();
        searchController.setExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The add button hides while the search is open, so it leaves the search's clear button free.
                searching = true;
                // update reapplies the enabled check, which now reads the new value of searching.
                toolbarController.update();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search clears the query, which restores the whole loaded list.
                setSearchQuery("");
                searching = false;
                toolbarController.update();
                return true;
            }
        });
        searchController.setQueryListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                setSearchQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, so a submit only repeats the last filtering.
                setSearchQuery(newText);
                return true;
            }
        });
    }

    /**
     * Whether the list offers no search; the items are then shown as loaded.
     */
    protected boolean isFilteringDisabled() {
        return false;
    }

    /**
     * True when the top level holds neither packages nor snippets, which shows the empty state.
     */
    protected boolean isRootLevelEmpty() {
        // Inside a package this is always false, so an empty package never shows the empty state.
        return openedPackageId == null && loadedItems.isEmpty();
    }

    /**
     * Loads the current level again, for instance after a sync.
     */
    public void refresh() {
        // Before the view exists or after the fragment leaves, nothing is loaded; onResume loads
        // the list later.
        if (isAdded() && getView() != null) {
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        }
    }

    /**
     * Back goes from an open search to the list and from a package to the top level first;
     * returns true when there is nothing left to go back from on this screen.
     */
    public boolean handleBackPressed() {
        // Order matters: an open search closes first, then an open package returns to the top
        // level, and each step takes one press.
        if (searchController != null && searchController.isExpanded()) {
            searchController.collapse();
            return false;
        }
        if (openedPackageId != null) {
            // Only the package is cleared; the query stays and is applied to the reloaded top
            // level.
            openedPackageId = null;
            refresh();
            return false;
        }
        return true;
    }

    public void openPackage(long packageId) {
        // A selection refers to positions in the old list, so it ends before the new level loads.
        actionModeHelper.finish();
        openedPackageId = packageId;
        refresh();
    }

    public SnippetItem getSnippetItemAt(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position).snippetItem : null;
    }

    public PackageItem getPackageItemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position).packageItem : null;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader captures the open package and the sort type now, so later changes take effect
        // only through a restart.
        return new ItemsLoader(requireContext(), openedPackageId, sortController.getSortType());
    }

    @Override
    public void onLoadFinished(Loader loader, Object itemList) {
        onItemsLoaded(loader, (List) itemList);
    }

    public void onItemsLoaded(Loader loader, List itemList) {
        loadedItems.clear();
        // The loader returns a raw List of ListItem objects, so this cast is unchecked.
        loadedItems.addAll((List<SnippetPackageAdapter.ListItem>) itemList);
        applySearch();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Both lists are emptied so the adapter never shows items from a reset loader.
        loadedItems.clear();
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setSearchQuery(String query) {
        // A null query counts as empty, which shows every loaded item.
        searchQuery = query == null ? "" : query;
        applySearch();
    }

    /**
     * Keeps the snippets whose title or script and the packages whose name hold any word of the
     * query; headers are left out while searching.
     */
    private void applySearch() {
        items.clear();
        // Terms are the query trimmed, lower-cased with the English locale and split on runs of
        // whitespace. For example, "  Git  Push " gives "git" and "push", and a blank query gives
        // no terms.
        String[] terms = searchQuery.trim().isEmpty() ? new String[] {}
                : searchQuery.trim().toLowerCase(Locale.ENGLISH).split("\\s+");
        if (terms.length == 0) {
            items.addAll(loadedItems);
        } else {
            for (SnippetPackageAdapter.ListItem item : loadedItems) {
                // Type 0 is a snippet, matched on its title or script; type 1 is a package,
                // matched on its label. Any other type is dropped.
                if (item.getItemType() == 0 && (matches(item.snippetItem.getTitle(), terms)
                        || matches(item.snippetItem.getScript(), terms))) {
                    items.add(item);
                } else if (item.getItemType() == 1 && matches(item.packageItem.getLabel(), terms)) {
                    items.add(item);
                }
            }
        }
        if (adapter != null) {
            // The terms are passed even when there are none, so the adapter always holds the
            // current set.
            adapter.setHighlightTerms(terms);
            adapter.notifyDataSetChanged();
        }
        // Without a query, the empty state follows the top level only. With a query, it shows when
        // nothing matched, and it receives the trimmed query.
        emptyState.update(terms.length == 0 ? isRootLevelEmpty() : items.isEmpty(), searchQuery.trim());
        if (actionModeHelper.isActive()) {
            // The selection title and menu depend on the items list, so they are rebuilt after the
            // list changes.
            actionModeHelper.getActionMode().invalidate();
        }
    }

    /**
     * A null text never matches, and a match needs only one term. For example, "Deploy App"
     * matches "app" even alongside "zzz".
     */
    private static boolean matches(String text, String[] terms) {
        if (text == null) {
            return false;
        }
        String lowerText = text.toLowerCase(Locale.ENGLISH);
        for (String term : terms) {
            if (lowerText.contains(term)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A tap toggles a snippet while selecting; otherwise it opens the snippet or the package.
     */
    @Override
    public void onDragStateChanged(int position, StateChangeListener listener) {
        if (actionModeHelper.isActive()) {
            toggleSnippet(position, listener);
            return;
        }
        // Snippets are checked before packages, and a position that holds neither does nothing.
        SnippetItem snippet = getSnippetItemAt(position);
        if (snippet != null) {
            if (snippetClickListener != null) {
                snippetClickListener.onSnippetClicked(snippet.getId());
            }
            return;
        }
        PackageItem packageItem = getPackageItemAt(position);
        if (packageItem != null) {
            openPackage(packageItem.getId());
        }
    }

    /**
     * A tap on the check mark selects the snippet, starting the selection if needed.
     */
    @Override
    public boolean onDropAllowed(int position, StateChangeListener listener) {
        return startOrToggleSelection(position, listener);
    }

    /**
     * A long press selects the snippet, starting the selection if needed.
     */
    @Override
    public boolean onDragLocation(int position, Point point, StateChangeListener listener) {
        return startOrToggleSelection(position, listener);
    }

    private boolean startOrToggleSelection(int position, StateChangeListener listener) {
        // Only snippets can be selected; returning false leaves the press unhandled.
        if (getSnippetItemAt(position) == null) {
            return false;
        }
        if (!actionModeHelper.isActive()) {
            actionModeHelper.start((AppCompatActivity) requireActivity(), this);
            // Starting may not produce a mode, so this is checked again before toggling.
            if (!actionModeHelper.isActive()) {
                return false;
            }
        }
        toggleSnippet(position, listener);
        return true;
    }

    private void toggleSnippet(int position, StateChangeListener listener) {
        // When the adapter refuses the toggle, the listener is not told and the selection is left
        // unchanged.
        if (getSnippetItemAt(position) == null || !adapter.toggleSelection(position)) {
            return;
        }
        // Reports the item's new selected state together with the current time.
        listener.onStateChanged(adapter.isSelected(position), System.currentTimeMillis());
        // Deselecting the last snippet ends the selection; otherwise the title and menu are
        // refreshed.
        if (adapter.getSelectedItemCount() == 0) {
            actionModeHelper.finish();
        } else {
            actionModeHelper.getActionMode().invalidate();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionModeHelper.onCreate(mode, menu, R.menu.snippets_contextual_menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The title shows the number selected, for example 2 with two snippets ticked.
        mode.setTitle(getString(R.string.d_selected, adapter.getSelectedItemCount()));
        // The presenter is given the current items so it reads the selected positions against the
        // list on screen.
        itemMenuPresenter.setContainers(items);
        itemMenuPresenter.updateMenu(menu, adapter.getSelectedPositions());
        MenuItem run = menu.findItem(R.id.snippet_run_action);
        if (run != null) {
            // Run is shown only when exactly one snippet is selected and the screen offers Run.
            run.setVisible(runOffered && adapter.getSelectedItemCount() == 1);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.sort_type_by_name || itemId == R.id.sort_type_by_date) {
            item.setChecked(true);
            // The setter reloads the list only when the order actually changes.
            sortController.setSortType(itemId);
            return true;
        }
        if (itemId == R.id.create_package) {
            // Opens the package editor with default arguments, as for a new package; its result
            // decides whether the list reloads.
            packageEditorLauncher.launch(new Intent(requireContext(), FragmentNavigationContainerActivity.class)
                    .setAction("snippetPackageEditorFlow")
                    .putExtras(new SnippetPackageEditorScreenArgs.Builder().build().toBundle()));
            return true;
        }
        if (itemId == R.id.snippet_run_action) {
            // The snippet is read before finishing, because finishing the mode clears the
            // adapter's selection.
            SnippetItem snippet = getSnippetItemAt(adapter.getSelectedPositions().get(0));
            if (mode != null) {
                mode.finish();
            }
            if (snippet != null && snippetClickListener != null) {
                snippetClickListener.onRunSnippetClicked(snippet.getId());
            }
            return true;
        }
        if (itemId == R.id.delete) {
            // Deleting comes before finishing for the same reason: finishing clears the selected
            // positions.
            deleteSelectedSnippets();
            if (mode != null) {
                mode.finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the selection here covers every way the mode can end, including the back
        // button.
        actionModeHelper.onDestroy();
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * The deletions go through the sync adapter, so the sync removes the snippets on the server
     * too.
     */
    private void deleteSelectedSnippets() {
        DependencyContainer container = DependencyContainer.getInstance();
        // Positions that hold no snippet, and snippets no longer in the database, are skipped
        // rather than stopping the loop.
        for (int position : adapter.getSelectedPositions()) {
            SnippetItem snippet = getSnippetItemAt(position);
            if (snippet == null) {
                continue;
            }
            SnippetDBModel model = container.getSnippetDBAdapter().getItemByLocalId(snippet.getId());
            if (model != null) {
                container.getSnippetApiAdapter().deleteItem(model);
            }
        }
        // The list reloads at once, and a full sync follows to carry the deletions out.
        refresh();
        startSync();
    }

    private static void startSync() {
        DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Keeps the chosen order, by name or by date, and reloads the list when it changes.
     */
    protected class SortController {
        /**
         * New fragments start sorted by name.
         */
        private int sortType = R.id.sort_type_by_name;

        public int getSortType() {
            return sortType;
        }

        public void setSortType(int sortType) {
            if (this.sortType != sortType) {
                this.sortType = sortType;
                refresh();
            }
        }
    }

    /**
     * Reads one level of the list from the database: at the top level a "Packages" section and
     * a "Snippets" section with the snippets outside any package, inside a package its snippets.
     */
    private static class ItemsLoader extends AsyncTaskLoader<List> {
        /**
         * Fixed for the loader's life, so a different package or sort needs a new loader.
         */
        private final Long packageId;
        private final int sortType;
        private List result;

        ItemsLoader(Context context, Long packageId, int sortType) {
            super(context);
            this.packageId = packageId;
            this.sortType = sortType;
        }

        @Override
        protected void onStartLoading() {
            // A cached result is delivered at once, and a load runs when the content has changed
            // or nothing is cached yet.
            if (result != null) {
                deliverResult(result);
            }
            if (takeContentChanged() || result == null) {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(List data) {
            result = data;
            super.deliverResult(data);
        }

        @Override
        public List loadInBackground() {
            DependencyContainer container = DependencyContainer.getInstance();
            List<SnippetDBModel> snippetModels = container.getSnippetDBAdapter().getItemListWhichNotDeleted();
            // Any sort type other than by date sorts by name.
            boolean byName = sortType != R.id.sort_type_by_date;

            List<SnippetItem> snippets = new ArrayList<>();
            Map<Long, Integer> snippetCounts = new HashMap<>();
            // One pass counts snippets for every package while keeping only those at the current
            // level. For example, three snippets in package 5 give a count of 3 for package 5.
            for (SnippetDBModel model : snippetModels) {
                Long modelPackageId = model.getPackageId();
                if (modelPackageId != null) {
                    Integer count = snippetCounts.get(modelPackageId);
                    snippetCounts.put(modelPackageId, count == null ? 1 : count + 1);
                }
                // Objects.equals lets a null package id match snippets outside any package, which
                // is how the top level collects them.
                if (Objects.equals(modelPackageId, packageId)) {
                    snippets.add(new SnippetItem(model));
                }
            }
            Collections.sort(snippets, byName ? new TitleComparator() : new IdDescComparator());

            List<SnippetPackageAdapter.ListItem> listItems = new ArrayList<>();
            if (packageId == null) {
                List<PackageItem> packages = new ArrayList<>();
                for (SnippetPackageDBModel model : container.getSnippetPackageDbAdapter().getItemListWhichNotDeleted()) {
                    // A package with no snippets gets a count of 0.
                    Integer count = snippetCounts.get(model.getIdInDatabase());
                    packages.add(new PackageItem(model, count == null ? 0 : count));
                }
                Collections.sort(packages, byName ? PACKAGE_BY_NAME : PACKAGE_BY_DATE);
                // Headers appear only when there are packages. With no packages the top level is a
                // bare list of snippets, and the snippets header is added only when both kinds are
                // present.
                if (!packages.isEmpty()) {
                    listItems.add(new SnippetPackageAdapter.ListItem(getContext().getString(R.string.snippet_packages_header)));
                    for (PackageItem packageItem : packages) {
                        listItems.add(new SnippetPackageAdapter.ListItem(packageItem));
                    }
                    if (!snippets.isEmpty()) {
                        listItems.add(new SnippetPackageAdapter.ListItem(getContext().getString(R.string.snippets_header)));
                    }
                }
            }
            for (SnippetItem snippet : snippets) {
                listItems.add(new SnippetPackageAdapter.ListItem(snippet));
            }
            return listItems;
        }

        private static final Comparator<PackageItem> PACKAGE_BY_NAME = (first, second) ->
                String.valueOf(first.getLabel()).compareToIgnoreCase(String.valueOf(second.getLabel()));

        private static final Comparator<PackageItem> PACKAGE_BY_DATE = (first, second) ->
                Long.compare(second.getId(), first.getId());
    }
}
