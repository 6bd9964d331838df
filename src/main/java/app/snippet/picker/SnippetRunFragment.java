/*
 * Turns the host list into a picker for the hosts and groups a snippet will run on. While action
 * mode is active, taps select rows and onPrepareActionMode writes the count into the run button.
 * onRunClicked sends the chosen host ids to the SelectionCallback, with each group expanded into
 * its hosts. The last confirmed ids are kept in a static list shared by all instances, and the
 * restore button reselects them. On the first resume, the hosts already stored for the snippet are
 * preselected. The buttons, switch, snippet, presenter and callback are all supplied through
 * setters.
 */
package app.snippet.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;

import connection.ConnectionType;
import app.di.DependencyContainer;
import hosts.HostsListFragment;
import app.hosts.GroupItem;
import app.hosts.HostContainer;
import app.hosts.ListItem;
import app.hosts.StateChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnippetRunFragment extends HostsListFragment {
    /**
     * Static, so the last confirmed selection outlives the fragment. Ids leave it only through
     * resetSelection, removeRestoredHostId, or the next run with hosts replacing it.
     */
    private static final List restoredHostIds = new ArrayList<>();

    private SnippetItem snippet;

    private Button runButton;
    private Button restoreButton;

    private MaterialSwitch closeAfterRunSwitch;
    private BottomSheetListener presenter;
    private TargetPickerFragment.SelectionCallback selectionCallback;
    private ViewSwitcher switcher;
    /**
     * Makes onResume preselect the snippet's stored hosts only once.
     */
    private boolean pendingInitialLoad = true;

    /**
     * Set when a run is confirmed, so onDestroyActionMode neither dismisses the presenter nor
     * swaps buttons after a finished run.
     */
    private boolean confirmed = false;

    private void showNextIfSelected() {
        // Switches from the restore button to the run button only when at least one row is
        // selected and the run button is not already showing.
        if (adapter.getSelectedItemCount() <= 0 || switcher.getCurrentView() == runButton) {
            return;
        }
        switcher.showNext();
    }

    private void onRestoreClicked(View view) {
        // reselect the hosts of the previous run, skipping any no longer listed
        for (long hostId : (List<Long>) restoredHostIds) {
            boolean isRestored = false;
            for (int index = 0; index < listItems.size(); index++) {
                ListItem item = (ListItem) listItems.get(index);
                if (item.getType() == 0
                        && ((HostContainer) item).getHost().getId() == hostId) {
                    // Toggles only rows that are not yet selected, so a host that is already
                    // selected stays selected.
                    if (!adapter.isSelected(index)) adapter.toggleSelection(index);
                    isRestored = true;
                }
            }
            // Ids missing from the list are skipped; later ids are still restored.
            if (!isRestored) continue;
        }

        // Starts action mode so the selection title and run button text appear.
        // notifyDataSetChanged first redraws the rows that were toggled.
        if (adapter.getSelectedItemCount() > 0) {
            if (!actionModeController.isActive()) {
                adapter.notifyDataSetChanged();
                actionModeController.start((AppCompatActivity) requireActivity(), this);
            }
        }
        ((ViewSwitcher) view.getParent()).showNext();
    }

    private void confirmSelection(View view) {
        // A switch that was never set counts as off.
        boolean closeAfterRun = closeAfterRunSwitch != null && closeAfterRunSwitch.isChecked();

        ArrayList hostIds = new ArrayList<>();
        for (int position : (List<Integer>) adapter.getSelectedPositions()) {
            ListItem item = (ListItem) listItems.get(position);
            // Type 0 rows are hosts. Any other selected row is treated as a group and replaced by
            // every host the database lists for it, so a group holding 3 hosts adds 3 ids.
            if (item.getType() == 0) {
                // Ids are narrowed to int here and widened back to long when they are saved.
                hostIds.add((int) ((HostContainer) item).getHost().getId());
            } else {
                for (HostDBModel hostDBModel : DependencyContainer.getInstance().getHostsDbAdapter()
                        .getItemsListByGroupId(((GroupItem) item).getGroup().getIdInDatabase())) {
                    hostIds.add((int)hostDBModel.getIdInDatabase());
                }
            }
        }

        // The saved list is replaced only when the run has at least one host, so a run with no
        // hosts keeps the earlier selection available for restore.
        if (hostIds.size() > 0) {
            restoredHostIds.clear();
            for (int hostId : (ArrayList<Integer>) hostIds) {
                restoredHostIds.add((long) hostId);
            }
        }

        confirmed = true;
        // Finishing action mode triggers onDestroyActionMode, which already sees confirmed set to
        // true.
        if (actionModeController.isActive()) actionModeController.getActionMode().finish();
        selectionCallback.onSelectionChanged(closeAfterRun, hostIds);
    }

    @Override
    protected boolean isPickerMode() {
        return true;
    }

    public static void removeRestoredHostId(long id){
        if (restoredHostIds.contains(id)){
            // The Long cast makes this call remove(Object) rather than remove(int index).
            restoredHostIds.remove((Long)id);
        }
    }

    // preselects the hosts stored for this snippet
    private void restoreSelectionFromSnippetHosts() {
        // Loads this snippet's stored host links whose status is not 2, using a where clause such
        // as snippet_id=7 and status!=2.
        List<SnippetHostDBModel> selectedHosts = DependencyContainer.getInstance().getSnippetHostDbAdapter()
                .getItemList(String.format(
                "%s=%s and %s!=%s",
                "snippet_id",
                snippet.getId(),
                "status",
                2
        ));

        for (SnippetHostDBModel selectedHost : selectedHosts) {
            for (int i = 0; i < listItems.size(); i++) {
                ListItem item = (ListItem) listItems.get(i);
                // Rows are matched to each stored link by host id.
                if (item.getType() == 0
                        && ((HostContainer) item).getHost().getId() == selectedHost.getHostId()) {
                    adapter.toggleSelection(i);
                }
            }
        }

        // If anything was preselected, action mode starts, the rows are redrawn and the run button
        // is brought into view.
        if (selectedHosts.size() > 0) {
            if (!actionModeController.isActive()) {
                actionModeController.start((AppCompatActivity) requireActivity(), this);
            }
            adapter.notifyDataSetChanged();
            if (switcher.getCurrentView() == restoreButton) {
                switcher.showNext();
            }
        }
    }

    private void selectItem(int position, StateChangeListener listener) {
        // Only a successful toggle updates the button, the row state and action mode. If the
        // selection becomes empty, action mode ends. Otherwise invalidate reruns
        // onPrepareActionMode, which refreshes the count.
        if (adapter.toggleSelection(position)) {
            showNextIfSelected();
            listener.onStateChanged(adapter.isSelected(position), 0);
            if (adapter.getSelectedItemCount() == 0) {
                actionModeController.getActionMode().finish();
            } else {
                actionModeController.getActionMode().invalidate();
            }
        }
    }

    @Override
    public int getMenuResId() {
        return R.menu.grid_menu;
    }

    @Override
    public boolean onDropAllowed(int position, StateChangeListener listener) {
        // Dropping onto a row counts as tapping it, and a drop is always allowed.
        onDragStateChanged(position, listener);
        return true;
    }

    @Override
    public void configureSelectionOptions() {
        super.configureSelectionOptions();
        // Every row can be selected, groups included.
        selectionOptions.setAllowedProvider(() -> Boolean.TRUE);
        selectionOptions.setAllowedMapper(it -> Boolean.TRUE);
    }

    @Override
    public void onDragStateChanged(int position, StateChangeListener listener) {
        // A position outside listItems is ignored. Outside action mode, tapping a group opens it
        // and tapping a host starts action mode. Inside action mode, both kinds of row toggle
        // their selection.
        try {
            ListItem item = (ListItem) listItems.get(position);
            if (item.getType() == 1) {
                if (!actionModeController.isActive()) {
                    openGroup(((GroupItem) item).getGroup().getIdInDatabase());
                } else {
                    selectItem(position, listener);
                }
            } else {
                if (!actionModeController.isActive()) {
                    actionModeController.start((AppCompatActivity) requireActivity(), this);
                }
                selectItem(position, listener);
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    @Override
    protected boolean isRootLevelEmpty() {
        // The parent's check still runs, but false is always returned.
        super.isRootLevelEmpty();
        return false;
    }

    public void resetSelection() {
        // Also empties the shared saved ids, so instances created later show no restore option.
        restoredHostIds.clear();
        actionModeController.clear();
    }

    public void collapseSearchAction() {
        if (searchMenuItem != null && searchMenuItem.hasCollapsibleActionView()) {
            searchMenuItem.collapseActionView();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The presenter is shown each time action mode starts, so setPresenter must be called
        // before then.
        presenter.onShow();
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        int sideHorizontalOffset = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        // The bottom padding reads the top dimension, so the top and bottom padding are equal.
        int pxBottomOffset = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int pxTopOffset = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(sideHorizontalOffset, pxTopOffset, sideHorizontalOffset, pxBottomOffset);

        adapter.setSelectionEnabled(true);

        // setButtons must run before this view is created; the close-after-run switch is optional.
        if (snippet != null && closeAfterRunSwitch != null) closeAfterRunSwitch.setChecked(snippet.isCloseAfterRun());

        // showNext switches between the restore button and the run button, which share this
        // ViewSwitcher.
        switcher = (ViewSwitcher) restoreButton.getParent();
        // When ids are saved, the sheet is shown once the recycler's pending work has run, and the
        // label shows the count with a plural suffix: 3 ids give 3 and "s", 1 id gives an empty
        // suffix. With no saved ids, the run button is shown instead.
        if (restoredHostIds.size() > 0) {
            recyclerView.post(this::initPresenter);
            String resourceIndex = restoredHostIds.size() > 1 ? "s" : "";
            restoreButton.setText(getString(R.string.restore_previous_selection_count_host, restoredHostIds.size(), resourceIndex));
        } else {
            if (switcher.getCurrentView() == restoreButton) {
                switcher.showNext();
            }
        }
        return v;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        collapseSearchAction();

        // Covers leaving action mode without running. With no saved ids, the presenter is
        // dismissed 200 ms later. With saved ids, the restore button comes back if the run button
        // is showing.
        if (!confirmed) {
            View view = getView();
            if (view != null && restoredHostIds.size() == 0) {
                view.postDelayed(this::dismissPresenter, 200);
            } else if (restoredHostIds.size() > 0 && switcher.getCurrentView() == runButton) {
                switcher.showNext();
            }
        }
    }

    private void initPresenter() {
        presenter.onShow();
    }

    private void dismissPresenter() {
        presenter.onDismiss();
    }

    private void onRunClicked(View v) {
        // When isProUser is false, only a single selected row can be run. Any other count starts
        // OnboardingActivity instead of running.
        if (TermiusStorage.getInstance().isProUser()) {
            confirmSelection(v);
        } else {
            if (adapter.getSelectedPositions().size() == 1) {
                confirmSelection(v);
            } else {
                OnboardingActivity.Companion.start(requireActivity(), 119);
            }
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selection = adapter.getSelectedPositions();
        int selectionSize = selection.size();
        // The title and the run button both show the selection size. The string for one target or
        // for several is chosen, then filled in with the count.
        mode.setTitle(getString(R.string.d_selected, selection.size()));

        String nonTrivialEndPart = selectionSize == 1
                ? this.getString(R.string.run_snippet_on_target)
                : this.getString(R.string.run_snippet_on_targets);

        String resultingText = String.format(nonTrivialEndPart, selectionSize);
        runButton.setText(resultingText);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingInitialLoad) {
            // Posted, so the preselection runs on a later pass of the main loop instead of inside
            // onResume.
            recyclerView.post(this::restoreSelectionFromSnippetHosts);
            pendingInitialLoad = false;
        }
    }

    public void setButtons(Button runButton, Button restoreButton) {
        this.runButton = runButton;
        this.restoreButton = restoreButton;
        this.runButton.setOnClickListener(this::onRunClicked);
        this.restoreButton.setOnClickListener(this::onRestoreClicked);
    }

    public void setCloseAfterRunSwitch(MaterialSwitch closeAfterRunSwitch) {
        this.closeAfterRunSwitch = closeAfterRunSwitch;
    }

    public void setPresenter(BottomSheetListener presenter) {
        this.presenter = presenter;
    }

    @Override
    protected List getHostList() {
        List hostList = super.getHostList();
        Iterator i = hostList.iterator();
        while (i.hasNext()) {
            Host host = (Host) i.next();

            // hosts other than plain SSH stay only when their group has an SSH config
            ConnectionType type = host.getType();
            // A host that is not plain SSH is kept only when its group has an SSH config. That
            // covers a type other than ssh or none, missing SSH properties, or Mosh turned on.
            // Such a host with no group is always removed.
            if ((!type.equals(ConnectionType.ssh) && !type.equals(ConnectionType.none))
                    || host.getSshProperties() == null || host.getSshProperties().isUseMosh()) {
                GroupDBModel group = host.getGroup();
                if (group != null) {
                    if (group.getSshConfigId() == null) i.remove();
                } else {
                    i.remove();
                }
            }
        }
        return hostList;
    }

    public void setSelectionCallback(TargetPickerFragment.SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setSnippet(SnippetItem snippet) {
        this.snippet = snippet;
    }
}
