/*
 * Turns interactor callbacks into view calls and lives in a ViewModel scoped to the screen. It
 * keeps the last credentials passed to onResume so that onRefresh can fetch again with them. It
 * cancels the interactor when the ViewModel is cleared.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import app.pelnodex.PelnoDexInteractor;

import java.util.List;

public final class PelnoDexPresenterImpl extends ViewModel implements PelnoDexPresenter,
        PelnoDexInteractor.Callback {

    private PelnoDexInteractor pelnoDexInteractor;
    /**
     * Set by create and used by every callback, so create must run before the first fetch.
     */
    private PelnoDexPresenter.PelnoDexView view;

    private String accessKey;
    private String secretKey;
    private String regionName;

    public PelnoDexPresenterImpl() {
        this.pelnoDexInteractor = new PelnoDexInteractor(this);
    }

    private void refreshing(@NonNull String accessKey, @NonNull String secretKey,
                            @NonNull String regionName) {
        pelnoDexInteractor.fetchBuckets(accessKey, secretKey, regionName);
    }

    @Override
    protected void onCleared() {
        pelnoDexInteractor.cancel();
        super.onCleared();
    }

    @Override
    public void onBucketsResponse(List<? extends HostBucketWrapper> buckets) {
        // An empty result shows the placeholder. Any other result replaces the list.
        if (buckets.isEmpty()) {
            view.showEmpty();
        } else {
            view.showBuckets(buckets);
        }
    }

    @Override
    public void onLoading() {
        view.showLoading();
    }

    @Override
    public void onOfflineError() {
        // Shows the error toast first and then empties the list.
        view.showNetworkError();
        view.showEmpty();
    }

    @Override
    public void onRefresh() {
        // Before the first onResume all three fields are null, so a refresh at that point does
        // nothing.
        if (accessKey != null && secretKey != null && regionName != null) {
            refreshing(accessKey, secretKey, regionName);
        }
    }

    @Override
    public void onResume(@NonNull String accessKey, @NonNull String secretKey,
                         @NonNull String regionName) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.regionName = regionName;
        refreshing(accessKey,secretKey,regionName);
    }

    @Override
    public void create(PelnoDexView view) {
        this.view = view;
    }
}
