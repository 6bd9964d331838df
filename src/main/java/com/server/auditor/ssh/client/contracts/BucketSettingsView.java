/*
 * Declares the calls a presenter makes on the bucket settings screen. They fill the region, access
 * key, secret token and bucket fields, flag errors on those fields, and toggle the loading layout
 * and the clear menu. They also open the region picker or the clear popup, and navigate up, to a
 * bucket list or to a bucket connection. BucketSettingsViewState implements it so that these calls
 * can be queued.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

import moxy.MvpView;

public interface BucketSettingsView extends MvpView {
    void setLoadingLayoutVisible(boolean visible);

    void connectToBucket(HostBucketWrapper bucket);

    void showOfflineError();

    void showRegionPickerDialog();

    void setSecretToken(String token);

    void showRegionFieldError(String message);

    void showSecretTokenFieldError(String message);

    void setSpecificBucketValue(String bucket);

    void navigateToBucketsList(List<? extends HostBucketWrapper> buckets);

    void showAccessKeyFieldError(String message);

    void initView();

    void navigateUp();

    void openClearPopupMenu();

    void setAccessKeyValue(String accessKey);

    void setRegionValue(String region);

    void setClearMenuVisible(boolean visible);
}
