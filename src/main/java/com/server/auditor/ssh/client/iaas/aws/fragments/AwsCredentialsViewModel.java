/*
 * Keeps AWS credentials, the region and the bucket name for the AWS screens. The constructor loads
 * them once from the app's key-value storage into four LiveData fields, which the fragments read.
 * The keep methods write values back under the same hex-string keys the constructor reads.
 * clearAwsCredentials wipes both the stored values, through AwsCredentialsUtils, and the LiveData.
 * Fragments get this class from the activity's ViewModelProvider, so one instance is shared by
 * every fragment of that activity.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.amazonaws.regions.Regions;
import com.server.auditor.ssh.client.app.TermiusStorage;

import storage.KeyValueStorage;

public final class AwsCredentialsViewModel extends ViewModel {

    private final MutableLiveData accessKeyLiveData = new MutableLiveData();
    private final MutableLiveData secretKeyLiveData = new MutableLiveData();
    private final MutableLiveData regionLiveData = new MutableLiveData();
    private final MutableLiveData specificBucketLiveData = new MutableLiveData();

    /**
     * Starts as true and goes back to true in clearAwsCredentials. Only the getter and setter here
     * read or change it otherwise.
     */
    private boolean isKeepCredentials = true;

    public AwsCredentialsViewModel() {
        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();
        // Each stored value is raw bytes decoded as UTF-8. An empty byte array is passed as the
        // default argument alongside each key.
        String accessKey = new String(keyValueStorage.get("6150B9DD15CA7CE6C1BE16FFDD83", new byte[0]), kotlin.text.Charsets.UTF_8);
        String secretKey = new String(keyValueStorage.get("617F64535997E3A43AE129A5C868", new byte[0]), kotlin.text.Charsets.UTF_8);
        String bucketName = new String(keyValueStorage.get("6177735F73335F6275636B65745F6E616D65", new byte[0]), kotlin.text.Charsets.UTF_8);
        String regionName = new String(keyValueStorage.get("6177735F73335F726567696F6E5F6E616D65", new byte[0]), kotlin.text.Charsets.UTF_8);
        accessKeyLiveData.setValue(accessKey);
        secretKeyLiveData.setValue(secretKey);
        specificBucketLiveData.setValue(bucketName);
        // If the stored region is empty, the AWS SDK's default region is used instead, so right
        // after construction the region LiveData holds a non-empty name.
        if (!TextUtils.isEmpty(regionName)) {
            regionLiveData.setValue(regionName);
        } else {
            regionLiveData.setValue(Regions.DEFAULT_REGION.getName());
        }
    }

    public MutableLiveData getAccessKeyLiveData() {
        return accessKeyLiveData;
    }

    public MutableLiveData getSecretKeyLiveData() {
        return secretKeyLiveData;
    }

    public MutableLiveData getSpecificBucketLiveData() {
        return specificBucketLiveData;
    }

    public MutableLiveData getRegionLiveData() {
        return regionLiveData;
    }

    public boolean isKeepCredentials() {
        return isKeepCredentials;
    }

    public void setKeepCredentials(boolean keepCredentials) {
        isKeepCredentials = keepCredentials;
    }

    /**
     * Writes only the access key, the secret and the region, and leaves the bucket-name entry as
     * it was. None of these writes touch the LiveData fields, so observers keep the old values
     * until a new instance loads them.
     */
    public void keepAwsEc2Credentials(@NonNull String accessKeyPlain, @NonNull String secretTokenPlain,
                                      @NonNull String regionNamePlain) {
        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();
        keyValueStorage.put("6150B9DD15CA7CE6C1BE16FFDD83", accessKeyPlain.getBytes(kotlin.text.Charsets.UTF_8));
        keyValueStorage.put("617F64535997E3A43AE129A5C868", secretTokenPlain.getBytes(kotlin.text.Charsets.UTF_8));
        keyValueStorage.put("6177735F73335F726567696F6E5F6E616D65", regionNamePlain.getBytes(kotlin.text.Charsets.UTF_8));
    }

    /**
     * Does the same as the EC2 variant and also writes the bucket name, under the key the
     * constructor reads into specificBucketLiveData.
     */
    public void keepAwsS3Credentials(@NonNull String accessKeyPlain, @NonNull String secretTokenPlain,
                                     @NonNull String bucketNamePlain, @NonNull String regionNamePlain) {
        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();
        keyValueStorage.put("6150B9DD15CA7CE6C1BE16FFDD83", accessKeyPlain.getBytes(kotlin.text.Charsets.UTF_8));
        keyValueStorage.put("617F64535997E3A43AE129A5C868", secretTokenPlain.getBytes(kotlin.text.Charsets.UTF_8));
        keyValueStorage.put("6177735F73335F6275636B65745F6E616D65", bucketNamePlain.getBytes(kotlin.text.Charsets.UTF_8));
        keyValueStorage.put("6177735F73335F726567696F6E5F6E616D65", regionNamePlain.getBytes(kotlin.text.Charsets.UTF_8));
    }

    public void clearAwsCredentials() {
        AwsCredentialsUtils.clearAwsCredentials();
        accessKeyLiveData.setValue("");
        secretKeyLiveData.setValue("");
        // Unlike the constructor, this leaves the region as an empty string rather than the SDK
        // default. Readers that only check for null will still see it as present.
        regionLiveData.setValue("");
        specificBucketLiveData.setValue("");
        isKeepCredentials = true;
    }
}
