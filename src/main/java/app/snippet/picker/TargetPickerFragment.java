/*
 * Shows two child pages, a hosts picker and a terminals list, in a pager whose tabs live in the
 * host activity. onCreateView inflates the root binding, and setupViews then builds the hosts
 * panel and a shared run-button bar. Those views, the sheet listener and the selection callback go
 * to both children before the pager and tabs are set up. The hosts panel sits in the root
 * container while page 0 is shown and is removed on page 1. The sheet listener adds or removes the
 * button bar as either child shows or dismisses its sheet.
 */
package app.snippet.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SnippetItem;

import app.terminals.TerminalsFragment;

import app.binding.ButtonSnippetExecutorBinding;
import app.binding.HostsPickerBinding;
import app.binding.TargetPickerBinding;

import app.onboarding.screens.ToolbarController;

import contracts.ProxyEditorContract;

import java.util.ArrayList;
import java.util.List;

public final class TargetPickerFragment extends Fragment implements ProxyEditorContract {

    private final SnippetRunFragment hostsFragment = new SnippetRunFragment();
    private SelectionCallback callback;
    private final TerminalsFragment terminalsFragment = new TerminalsFragment();
    private TargetPickerBinding binding;
    private HostsPickerBinding hostsBinding;
    private final TargetPickerFragment.PageChangeListener pageChangeListener = new TargetPickerFragment.PageChangeListener();
    private TabLayout tabLayout;
    private ButtonSnippetExecutorBinding terminalsBinding;
    private final TargetPickerFragment.SheetListener sheetListener = new TargetPickerFragment.SheetListener();


    /**
     * Both bindings must exist before configureTerminals and wireFragments read their buttons. The
     * hosts panel is added first, so it starts at index 0 of the container. Tabs come last because
     * setupWithViewPager builds them from the pager's adapter.
     */
    private void setupViews() {
        this.hostsBinding = HostsPickerBinding.inflate(this.getLayoutInflater(), binding.container, false);
        this.terminalsBinding = ButtonSnippetExecutorBinding.inflate(this.getLayoutInflater(), this.binding.container, false);
        this.binding.container.addView(this.hostsBinding.getRoot());
        this.configureTerminals();
        this.wireFragments();
        this.showOverlay();
        this.setupPager();
        this.setupTabs();
    }

    private void showOverlay() {
        ToolbarController controller = new ToolbarController();
        FragmentActivity activity = this.requireActivity();
        controller.attach(activity);
        controller.update();
    }

    private void wireFragments() {
        this.hostsFragment.setPresenter(this.sheetListener);
        this.hostsFragment.setContainerView(this.hostsBinding.container);
        // The hosts page gets both the run and restore buttons, but the terminals page gets only
        // the run button.
        this.hostsFragment.setButtons(this.terminalsBinding.runSnippetButton, this.terminalsBinding.restorePreviousSelectionButton);
        // The callback is copied here once, so setCallback must run before the view is created;
        // later calls do not reach the children.
        this.hostsFragment.setSelectionCallback(this.callback);
    }

    private void setupTabs() {
        // The tab layout belongs to the activity's view, not this fragment, which is why onStart
        // and onStop switch its visibility.
        this.tabLayout = this.requireActivity().findViewById(R.id.tabLayout);
        this.tabLayout.setupWithViewPager(this.binding.pager);
    }

    private void configureTerminals() {
        this.terminalsFragment.setBottomSheetListener(this.sheetListener);
        this.terminalsFragment.attachRunButton(this.terminalsBinding.runSnippetButton);
        this.terminalsFragment.setSelectionCallback(this.callback);
    }

    private void setupPager() {
        // The child fragment manager makes the two pages belong to this fragment rather than to
        // the activity.
        TargetPagerAdapter adapter = new TargetPagerAdapter(this.getChildFragmentManager());
        List items = new ArrayList<Fragment>();
        items.add(this.hostsFragment);
        items.add(this.terminalsFragment);
        adapter.setFragments(items);
        this.binding.pager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.binding = TargetPickerBinding.inflate(inflater, container, false);
        this.setupViews();
        return this.binding.getRoot();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // SheetListener checks binding for null, so sheet callbacks that arrive after the view is
        // destroyed do nothing. PageChangeListener has no such check, but onStop detaches it
        // before onDestroyView runs.
        this.binding = null;
        this.hostsBinding = null;
        this.terminalsBinding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity's tabs are visible only while this fragment is started.
        this.tabLayout.setVisibility(View.VISIBLE);
        // Each start returns to the hosts page once the page listener is attached, so a return
        // from the terminals page puts the hosts panel back.
        this.binding.pager.addOnPageChangeListener(this.pageChangeListener);
        this.binding.pager.setCurrentItem(0);
    }

    @Override
    public void onStop() {

        super.onStop();
        this.tabLayout.setVisibility(View.GONE);
        // Detached so that page changes while stopped do not touch views that may be destroyed
        // next.
        this.binding.pager.removeOnPageChangeListener(this.pageChangeListener);
    }

    public void setCallback(SelectionCallback cb) {
        this.callback = cb;
    }

    /**
     * Both children get the same snippet, whichever page is showing.
     */
    public void onSnippetSelected(SnippetItem item) {

        this.terminalsFragment.setSnippet(item);
        this.hostsFragment.setSnippet(item);
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_target;
    }

    public interface SelectionCallback {

        void onItemsSelected(ArrayList selectedItems);

        void onSelectionChanged(boolean changeResult, ArrayList selectedItems);
    }


    private class SheetListener implements BottomSheetListener {

        @Override
        public void onShow() {
            // If the bar's root carries the bottom_snippet_container id, this check stops a second
            // add, which ViewGroup would reject for a view that already has a parent.
            if (binding != null && binding.container.findViewById(R.id.bottom_snippet_container) == null) {
                binding.container.setVisibility(View.VISIBLE);
                binding.container.addView(terminalsBinding.getRoot());
            }
        }

        @Override
        public void onDismiss() {
            if (binding != null) {
                // On page 0 the container holds the hosts panel and the bar, so removing the bar
                // leaves one child and the container stays visible. On page 1 the bar is the only
                // child, so the count drops to 0 and the container is hidden.
                if (binding.container.getChildCount() > 0) {
                    binding.container.removeView(terminalsBinding.getRoot());
                }
                if (binding.container.getChildCount() == 0) {
                    binding.container.setVisibility(View.GONE);
                }
            }
        }
    }

    // Moves the hosts panel and the run button between the two pages.
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int p0) {

        }

        @Override
        public void onPageScrolled(int p0, float p1, int p2) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                // The panel goes back in at index 0, so it sits before a button bar that may
                // already be in the container.
                binding.container.addView(hostsBinding.getRoot(), 0);
                binding.container.setVisibility(View.VISIBLE);
                terminalsFragment.onPageHidden();
                // The buttons are handed back to the hosts page because page 1 gave the run button
                // to the terminals page.
                hostsFragment.setButtons(terminalsBinding.runSnippetButton, terminalsBinding.restorePreviousSelectionButton);
            } else {
                // The hosts page is told it is hidden before its views leave the container.
                hostsFragment.onPageHidden();
                // removeAllViews also drops the button bar, so page 1 starts with an empty, hidden
                // container until a sheet is shown again.
                binding.container.removeAllViews();
                binding.container.setVisibility(View.GONE);
                hostsFragment.onContainerCleared();
                terminalsFragment.attachRunButton(terminalsBinding.runSnippetButton);
            }
        }
    }

}
