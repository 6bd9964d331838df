package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.z_2;

import com.amazonaws.regions.Regions;
import com.server.auditor.ssh.client.app.AppStorage;

import storage.KeyValueStorage;

/**
 * Holds AWS credentials and S3 selection shared across fragments; callers obtain it from the
 * activity-scoped ViewModelProvider so every fragment sees the same instance.
 */
public final class AwsCredentialsViewModel extends ViewModel {

    private final z_2 accessKeyLiveData = new z_2();
    private final z_2 secretKeyLiveData = new z_2();
    private final z_2 regionLiveData = new z_2();
    private final z_2 specificBucketLiveData = new z_2();

    private boolean isKeepCredentials = true;

    public AwsCredentialsViewModel() {
        KeyValueStorage keyValueStorage = AppStorage.getInstance().getKeyValueStorage();
        // A missing key yields an empty byte array, so each field starts as an empty string, never
        // null.
        String accessKey = new String(keyValueStorage.get("6150B9DD15CA7CE6C1BE16FFDD83", new byte[0]), cp.d_2.b);
        String secretKey = new String(keyValueStorage.get("617F64535997E3A43AE129A5C868", new byte[0]), cp.d_2.b);
        String bucketName = new String(keyValueStorage.get("6177735F73335F6275636B65745F6E616D65", new byte[0]), cp.d_2.b);
        String regionName = new String(keyValueStorage.get("6177735F73335F726567696F6E5F6E616D65", new byte[0]), cp.d_2.b);
        accessKeyLiveData.p(accessKey);
        secretKeyLiveData.p(secretKey);
        specificBucketLiveData.p(bucketName);
        // An empty stored region falls back to the SDK default region, so the region field is
        // never empty after construction.
        if (!TextUtils.isEmpty(regionName)) {
            regionLiveData.p(regionName);
        } else {
            regionLiveData.p(Regions.DEFAULT_REGION.getName());
        }
    }

    public z_2 getAccessKeyLiveData() {
        return accessKeyLiveData;
    }

    public z_2 getSecretKeyLiveData() {
        return secretKeyLiveData;
    }

    public z_2 getSpecificBucketLiveData() {
        return specificBucketLiveData;
    }

    public z_2 getRegionLiveData() {
        return regionLiveData;
    }

    public boolean isKeepCredentials() {
        return isKeepCredentials;
    }

    public void setKeepCredentials(boolean keepCredentials) {
        isKeepCredentials = keepCredentials;
    }

    /**
     * Writes only to storage; the LiveData fields are not updated, so observers keep the old
     * values until a new instance is built.
     */
    public void keepAwsEc2Credentials(@NonNull String accessKeyPlain, @NonNull String secretTokenPlain,
                                      @NonNull String regionNamePlain) {
        KeyValueStorage keyValueStorage = AppStorage.getInstance().getKeyValueStorage();
        keyValueStorage.put("6150B9DD15CA7CE6C1BE16FFDD83", accessKeyPlain.getBytes(cp.d_2.b));
        keyValueStorage.put("617F64535997E3A43AE129A5C868", secretTokenPlain.getBytes(cp.d_2.b));
        keyValueStorage.put("6177735F73335F726567696F6E5F6E616D65", regionNamePlain.getBytes(cp.d_2.b));
    }

    /**
     * Same as the EC2 variant plus the bucket name; the keys match those read in the constructor.
     */
    public void keepAwsS3Credentials(@NonNull String accessKeyPlain, @NonNull String secretTokenPlain,
                                     @NonNull String bucketNamePlain, @NonNull String regionNamePlain) {
        KeyValueStorage keyValueStorage = AppStorage.getInstance().getKeyValueStorage();
        keyValueStorage.put("6150B9DD15CA7CE6C1BE16FFDD83", accessKeyPlain.getBytes(cp.d_2.b));
        keyValueStorage.put("617F64535997E3A43AE129A5C868", secretTokenPlain.getBytes(cp.d_2.b));
        keyValueStorage.put("6177735F73335F6275636B65745F6E616D65", bucketNamePlain.getBytes(cp.d_2.b));
        keyValueStorage.put("6177735F73335F726567696F6E5F6E616D65", regionNamePlain.getBytes(cp.d_2.b));
    }

    /**
     * Region is set to empty here, unlike the constructor's default, so readers must not assume a
     * non-empty region after a clear.
     */
    public void clearAwsCredentials() {
        AwsCredentialsUtils.clearAwsCredentials();
        accessKeyLiveData.p("");
        secretKeyLiveData.p("");
        regionLiveData.p("");
        specificBucketLiveData.p("");
        // Resets to the initial value so the next credential entry starts with keeping enabled.
        isKeepCredentials = true;
    }
}
