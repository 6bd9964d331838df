/*
 * Sets out the contract between the bucket-list screen and its presenter. The screen calls create,
 * onResume and onRefresh, and the presenter reports back through PelnoDexView's display methods.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

public interface PelnoDexPresenter {

    void create(PelnoDexView view);

    void onRefresh();

    void onResume(@NonNull String accessKey, @NonNull String secretKey, @NonNull String regionName);

    public interface PelnoDexView {

        void showNetworkError();

        void showEmpty();

        void showLoading();

        void showBuckets(List<? extends HostBucketWrapper> buckets);
    }
}
