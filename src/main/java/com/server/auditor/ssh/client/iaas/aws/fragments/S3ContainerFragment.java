/*
 * Hosts the AWS navigation flow: once its view exists, it places a NavHostFragment for the
 * aws_flow graph in its own container as a child fragment. It also takes the activity-scoped
 * AwsCredentialsViewModel and a bucket listener set through Companion.newInstance. It owns a
 * coroutine supervisor job that is cancelled in onDestroy.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.server.auditor.ssh.client.R;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.SupervisorKt;

import dalvorio.HostSelectionFragment;

import timber.log.Timber;

public final class S3ContainerFragment extends Fragment {

    public static final Companion Companion = new Companion();

    private AwsCredentialsViewModel viewModel;
    /**
     * A supervisor job with no parent, cancelled when this fragment is destroyed.
     */
    private final CompletableJob job = SupervisorKt.SupervisorJob(null);

    private HostSelectionFragment.BucketSelectListener bucketChosenListener;

    public final static class Companion {
        private Companion() {
        }

        public final S3ContainerFragment newInstance(final HostSelectionFragment.BucketSelectListener onBucketChosenListener)
        {
            final S3ContainerFragment fragment = new S3ContainerFragment();
            setListener(fragment, onBucketChosenListener);
            return fragment;
        }
    }

    public static final void setListener(final S3ContainerFragment bucketChosenFragment,
            final HostSelectionFragment.BucketSelectListener bucketChosenListener)
    {
        bucketChosenFragment.bucketChosenListener = bucketChosenListener;
    }

    private final void showBucketsInChildFragment()
    {
        try {
            // Uses the child fragment manager and marks the host as the primary navigation
            // fragment, so back navigation inside the flow goes to this NavHostFragment.
            // Exceptions from creating or committing the transaction are logged, not rethrown.
            Fragment destinationFragment = NavHostFragment.create(R.xml.aws_flow);
            this.getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, destinationFragment)
                    .setPrimaryNavigationFragment(destinationFragment)
                    .commit();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentActivity currentActiviy = getActivity();
        if (currentActiviy != null) {
            // The activity scope gives this fragment the same view model instance that
            // BucketsFragment reads.
            viewModel = new ViewModelProvider(currentActiviy).get(AwsCredentialsViewModel.class);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.s3_buckets_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        job.cancel(null);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created. Replace swaps out any previous host instead of
        // stacking another one.
        showBucketsInChildFragment();
    }
}
