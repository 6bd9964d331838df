/*
 * Lists the S3 buckets that the stored AWS credentials can reach, and lets the user refresh the
 * list or forget the credentials. onCreate gets a fragment-scoped PelnoDexPresenterImpl, registers
 * this fragment as its view, and gets the activity-scoped AwsCredentialsViewModel. onCreateView
 * builds the bindings and the empty-state view, and onViewCreated wires swipe-to-refresh and
 * creates the adapter. onResume passes the credentials to the presenter, which starts a fetch and
 * later calls showLoading, showBuckets, showEmpty or showNetworkError. Those methods rewrite the
 * adapter's list and the spinner and placeholder state. Row events come in through DragCallbacks,
 * and onDragStateChanged forwards a wrapper to the listener set through Companion.newInstance.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import org.jetbrains.annotations.NotNull;

import binding.ContentS3BucketsBinding;
import binding.FragmentS3BucketsBinding;

import app.onboarding.screens.EmptyStateController;
import app.onboarding.screens.ListLayoutHelper;

import app.hosts.DragCallbacks;
import app.hosts.SpacingItemDecoration;
import app.hosts.StateChangeListener;

import dalvorio.HostSelectionFragment;

import java.util.List;

public final class BucketsFragment extends Fragment implements PelnoDexPresenter.PelnoDexView, DragCallbacks {

    public static final Companion Companion = new Companion();

    private final EmptyStateController placeholderController = new EmptyStateController();
    private final ListLayoutHelper recyclerController = new ListLayoutHelper();
    /**
     * The lambda captures this fragment and delegates to onSwipeRefresh. That asks the presenter
     * to fetch again with the credentials it last received.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> onSwipeRefresh(this);

    private AwsCredentialsViewModel awsCredentialsViewModel;

    private FragmentS3BucketsBinding fragmentBinding;
    private ContentS3BucketsBinding contentBinding;

    private BucketsAdapter adapter;
    private PelnoDexPresenter pelnoDexPresenter;
    /**
     * Set only through setChosenListener, normally from Companion.newInstance. While it is null,
     * onDragStateChanged forwards nothing.
     */
    private HostSelectionFragment.BucketSelectListener chosenListener;

    public static final class Companion {
        private Companion() {
        }

        public final BucketsFragment newInstance(final HostSelectionFragment.BucketSelectListener listener)
        {
            final BucketsFragment fragment = new BucketsFragment();
            BucketsFragment.setChosenListener(fragment, listener);
            return fragment;
        }
    }

    private final int emptyLayoutRes = R.layout.buckets_empty_layout;

    /**
     * A static helper the companion uses to set the private listener on a newly built instance.
     */
    public static final void setChosenListener(final BucketsFragment bucketFragment,
            final HostSelectionFragment.BucketSelectListener listener)
    {
        bucketFragment.chosenListener = listener;
    }

    /**
     * Throws IllegalStateException if called before onCreateView has assigned the binding.
     */
    private final FragmentS3BucketsBinding getFragmentBinding()
    {
        final FragmentS3BucketsBinding binding = this.fragmentBinding;
        if (binding == null) {
            throw new IllegalStateException();
        }
        return binding;
    }

    /**
     * Uses the same guard for the content binding, which is inflated into the fragment binding's
     * contentContainer.
     */
    private final ContentS3BucketsBinding getContentBinding()
    {
        final ContentS3BucketsBinding binding = this.contentBinding;
        if (binding == null) {
            throw new IllegalStateException();
        }
        return binding;
    }

    private void setupRecyclerView()
    {
        final int hSpace = this.getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        final int vSpace = this.getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        this.getContentBinding().recyclerView.addItemDecoration(
                new SpacingItemDecoration(hSpace, vSpace));
        // Takes the left/right padding dimension and applies it to all four sides.
        final int recyclerPadding = (int) this.getResources()
                .getDimension(R.dimen.recycler_padding_right_left);
        this.getContentBinding().recyclerView
                .setPadding(recyclerPadding, recyclerPadding, recyclerPadding, recyclerPadding);
        // Gives the adapter this fragment as its DragCallbacks, so row events come back to the
        // overrides here. The show methods read this field, so they expect onViewCreated to have
        // run.
        this.adapter = new BucketsAdapter(this);
        // Paired with the detach in onDestroyView.
        this.recyclerController.attach(this.getActivity(), this.getContentBinding().recyclerView);
        this.getContentBinding().recyclerView.setItemAnimator(new DefaultItemAnimator());
        final RecyclerView recyclerView = this.getContentBinding().recyclerView;
        final BucketsAdapter adapter = this.adapter;
        recyclerView.setAdapter((BucketsAdapter) adapter);
    }

    private final void showBucketsFragment() {
        // Replaces the activity's R.id.container with a fresh NavHostFragment for the aws_flow
        // graph, which starts the flow again from its start destination.
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, NavHostFragment.create(R.xml.aws_flow))
                .commit();
    }

    /**
     * Runs from the forget-credentials dialog. Credentials are cleared before the flow restarts,
     * so the new screens read empty values from the shared view model.
     */
    private static final void onForgetConfirmed(final BucketsFragment this$0,
            final DialogInterface dialog, int id)
    {
        dialog.dismiss();
        this$0.awsCredentialsViewModel.clearAwsCredentials();
        this$0.showBucketsFragment();
    }

    private static final void onSwipeRefresh(final BucketsFragment this$0)
    {
        // Does nothing until the presenter has received credentials through onResume.
        this$0.pelnoDexPresenter.onRefresh();
    }

    @Override
    public boolean onDropAllowed(int position,
            @NotNull StateChangeListener checkedChangeListener)
    {
        // Bucket rows never accept a drop.
        return false;
    }

    @Override
    public void showNetworkError()
    {
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.getContext(), R.string.network_is_unreachable, 0).show();
    }

    @Override
    public void showEmpty()
    {
        // Clears and notifies the list so that no stale rows stay under the empty placeholder.
        // Passing true to update shows the placeholder, and the spinner is stopped afterwards.
        this.adapter.getItems().clear();
        this.adapter.notifyDataSetChanged();
        this.placeholderController.update(true, null);
        this.getContentBinding().swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showLoading()
    {
        // Hides the placeholder while the refresh spinner runs.
        this.placeholderController.update(false, null);
        this.getContentBinding().swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void showBuckets(@NotNull List<? extends HostBucketWrapper> buckets)
    {
        // Replaces the whole list. Each wrapper becomes a bucket row because its wrapper is
        // non-null (view type 1). For example, three buckets give three items and no header.
        adapter.getItems().clear();
        for (Object s3BucketElement : buckets) {
            adapter.getItems()
                    .add(new BucketsAdapter.BucketItem((HostBucketWrapper) s3BucketElement));
        }
        adapter.notifyDataSetChanged();
        placeholderController.update(false, null);
        getContentBinding().swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // ViewModelProvider(this) ties the presenter to this fragment, so it and its interactor
        // survive configuration changes. They are cancelled in onCleared only when the fragment
        // goes away for good. create(this) then points the presenter at the current fragment
        // instance.
        pelnoDexPresenter = new ViewModelProvider(this).get(PelnoDexPresenterImpl.class);
        pelnoDexPresenter.create(this);
        FragmentActivity currentActiviy = getActivity();
        if (currentActiviy != null) {
            // The activity scope gives this fragment the same instance that S3ContainerFragment
            // uses.
            awsCredentialsViewModel = new ViewModelProvider(currentActiviy).get(AwsCredentialsViewModel.class);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.aws_import_menu, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        fragmentBinding = FragmentS3BucketsBinding.inflate(inflater,container,false);
        final RelativeLayout fragmentRoot = getFragmentBinding().getRoot();
        // Inflates the content layout straight into the fragment layout's contentContainer.
        contentBinding = ContentS3BucketsBinding.inflate(inflater, getFragmentBinding().contentContainer);
        final FrameLayout emptyViewContainer = getContentBinding().emptyViewContainer;
        final int emptyLayoutRes = this.emptyLayoutRes;
        // Skips the placeholder setup when no empty-layout resource is set. Otherwise the inflated
        // layout and its hint become the empty view that showEmpty reveals.
        if (emptyLayoutRes != 0) {
            final View emptyLayout = inflater.inflate(emptyLayoutRes, emptyViewContainer);
            placeholderController.setEmptyView(emptyLayout);
            placeholderController.setHint(R.string.empty_hint_s3_buckets);
        }
        return fragmentRoot;
    }

    @Override
    public void onDestroyView() {
        recyclerController.detach();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the forget item is handled here. Any other item returns false so that other
        // handlers can take it.
        if (item.getItemId() == R.id.forget_aws_credentials) {
            AwsCredentialsUtils.showForgetCredentialsDialog(getActivity(), (dialog, which) -> onForgetConfirmed(this,dialog,which));
            return true;
        }
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // After clearAwsCredentials these values are empty strings, not null, so they still pass
        // the check below.
        String accessKey = (String) awsCredentialsViewModel.getAccessKeyLiveData().getValue();
        String secretKey = (String) awsCredentialsViewModel.getSecretKeyLiveData().getValue();
        String regionName = (String) awsCredentialsViewModel.getRegionLiveData().getValue();
        if (accessKey != null && secretKey != null && regionName != null) {
            // Starts a fetch and shows the spinner at once, before the presenter reports loading.
            pelnoDexPresenter.onResume(accessKey,secretKey,regionName);
            getContentBinding().swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        SwipeRefreshHelper.apply(getContentBinding().swipeRefreshLayout);
        getContentBinding().swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        getContentBinding().swipeRefreshLayout.setOnRefreshListener(this.onRefreshListener);
        // Must run after onCreateView, because it reads the content binding and creates the
        // adapter that the show methods use.
        setupRecyclerView();
    }

    @Override
    public boolean onDragLocation(int position, @NotNull Point touchPoint,
            @NotNull StateChangeListener checkedChangeListener)
    {
        // Drags never report a valid location.
        return false;
    }

    @Override
    public void onDragStateChanged(int state,
            @NotNull StateChangeListener checkedChangeListener)
    {
        if (chosenListener != null) {
            // Uses the state argument as the index into the adapter's list and hands that item's
            // wrapper to the listener.
            chosenListener.onBucketSelected(adapter.getItems().get(state).getWrapper());
        }
    }
}
