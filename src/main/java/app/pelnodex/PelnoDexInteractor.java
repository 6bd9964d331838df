package app.pelnodex;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.HeadBucketRequest;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.iaas.aws.fragments.AwsCredentialsUtils;
import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import aws.AwsCredentials;
import aws.S3ClientFactory;
import storage.KeyValueStorage;

/**
 * Keeps, checks and forgets the keys of a cloud storage account and lists its buckets. The keys are
 * kept in the key-value storage under the names AwsCredentialsUtils clears. Requests run off the
 * main thread; every answer reaches the callback on the main thread.
 */
public class PelnoDexInteractor {

    static final String ACCESS_KEY = "6177735F6163636573735F6B6579";
    static final String SECRET_KEY = "6177735F7365637265745F6B6579";
    static final String BUCKET_NAME = "6177735F73335F6275636B65745F6E616D65";
    static final String REGION_NAME = "6177735F73335F726567696F6E5F6E616D65";

    private final BucketsCallback bucketsCallback;
    private final Callback callback;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public PelnoDexInteractor(BucketsCallback bucketsCallback) {
        this.bucketsCallback = bucketsCallback;
        this.callback = null;
    }

    public PelnoDexInteractor(Callback callback) {
        this.bucketsCallback = null;
        this.callback = callback;
    }

    /**
     * Answers onCredentialsSaved with the kept keys, when there are any.
     */
    public void loadSavedCredentials() {
        KeyValueStorage storage = storage();
        String accessKey = read(storage, ACCESS_KEY);
        if (!accessKey.isEmpty()) {
            bucketsCallback.onCredentialsSaved(new AwsCredentials(accessKey, read(storage, SECRET_KEY),
                    read(storage, REGION_NAME), read(storage, BUCKET_NAME)));
        }
    }

    /**
     * Answers onFlagChanged with whether keys are kept, which is what there is to forget.
     */
    public void loadBucketsFlag() {
        bucketsCallback.onFlagChanged(!read(storage(), ACCESS_KEY).isEmpty());
    }

    public void clearCredentials() {
        AwsCredentialsUtils.clearAwsCredentials();
        bucketsCallback.onCredentialsCleared();
    }

    /**
     * A blank key or secret, or a region the SDK does not know, is told to its field and goes no
     * further. Otherwise the form is kept on the device when keep is set (and any kept keys are
     * forgotten when it is not) and onSaveRequested asks for the check.
     */
    public void validateAndSave(AwsCredentials credentials, boolean keep) {
        boolean valid = true;
        if (TextUtils.isEmpty(credentials.getAccessKey().trim())) {
            bucketsCallback.showKeyError("Enter the access key");
            valid = false;
        }
        if (TextUtils.isEmpty(credentials.getSecretToken().trim())) {
            bucketsCallback.showFieldError("Enter the secret token");
            valid = false;
        }
        if (!isKnownRegion(credentials.getRegion())) {
            bucketsCallback.showRegionError("Choose a region");
            valid = false;
        }
        if (!valid) {
            return;
        }
        if (keep) {
            KeyValueStorage storage = storage();
            storage.put(ACCESS_KEY, credentials.getAccessKey().trim().getBytes(StandardCharsets.UTF_8));
            storage.put(SECRET_KEY, credentials.getSecretToken().trim().getBytes(StandardCharsets.UTF_8));
            storage.put(REGION_NAME, credentials.getRegion().getBytes(StandardCharsets.UTF_8));
            storage.put(BUCKET_NAME, credentials.getSpecificBucket().trim().getBytes(StandardCharsets.UTF_8));
        } else {
            AwsCredentialsUtils.clearAwsCredentials();
        }
        bucketsCallback.onFlagChanged(keep);
        bucketsCallback.onSaveRequested(credentials);
    }

    /**
     * Lists the account's buckets: onBucketsResponse, or onListFailed when the service refuses the
     * keys, or onOfflineError when it can't be reached.
     */
    public void checkBuckets(AwsCredentials credentials) {
        bucketsCallback.onLoading();
        executor.execute(() -> {
            try {
                List<HostBucketWrapper> buckets = listBuckets(credentials.getAccessKey().trim(),
                        credentials.getSecretToken().trim(), credentials.getRegion());
                post(() -> bucketsCallback.onBucketsResponse(buckets));
            } catch (AmazonServiceException e) {
                post(bucketsCallback::onListFailed);
            } catch (AmazonClientException e) {
                post(bucketsCallback::onOfflineError);
            }
        });
    }

    /**
     * Checks that the form's bucket can be reached with its keys: onConnected with the bucket, or
     * onConnectFailed when the service refuses, or onOfflineError when it can't be reached.
     */
    public void testConnection(AwsCredentials credentials) {
        bucketsCallback.onLoading();
        executor.execute(() -> {
            String accessKey = credentials.getAccessKey().trim();
            String secretKey = credentials.getSecretToken().trim();
            String bucketName = credentials.getSpecificBucket().trim();
            try {
                S3ClientFactory.create(accessKey, secretKey, credentials.getRegion())
                        .headBucket(new HeadBucketRequest(bucketName));
                HostBucketWrapper bucket = new HostBucketWrapper(new HostBucketWrapper.S3Connection(
                        accessKey, secretKey, credentials.getRegion(), new Bucket(bucketName)));
                post(() -> bucketsCallback.onConnected(bucket));
            } catch (AmazonServiceException e) {
                post(bucketsCallback::onConnectFailed);
            } catch (AmazonClientException e) {
                post(bucketsCallback::onOfflineError);
            }
        });
    }

    /**
     * Lists the buckets for the given keys: onBucketsResponse, or onOfflineError when the list
     * can't be had.
     */
    public void fetchBuckets(String accessKey, String secretKey, String regionName) {
        callback.onLoading();
        executor.execute(() -> {
            try {
                List<HostBucketWrapper> buckets = listBuckets(accessKey, secretKey, regionName);
                post(() -> callback.onBucketsResponse(buckets));
            } catch (AmazonClientException | IllegalArgumentException e) {
                post(callback::onOfflineError);
            }
        });
    }

    /**
     * Stops the requests under way; no answer reaches a callback after this.
     */
    public void cancel() {
        cancelled = true;
        executor.shutdownNow();
    }

    private List<HostBucketWrapper> listBuckets(String accessKey, String secretKey, String regionName) {
        AmazonS3Client client = S3ClientFactory.create(accessKey, secretKey, regionName);
        List<HostBucketWrapper> buckets = new ArrayList<>();
        for (Bucket bucket : client.listBuckets()) {
            buckets.add(new HostBucketWrapper(new HostBucketWrapper.S3Connection(accessKey, secretKey, regionName, bucket)));
        }
        return buckets;
    }

    private void post(Runnable answer) {
        mainHandler.post(() -> {
            if (!cancelled) {
                answer.run();
            }
        });
    }

    private static boolean isKnownRegion(String regionName) {
        try {
            Regions.fromName(regionName);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static KeyValueStorage storage() {
        return TermiusStorage.getInstance().getKeyValueStorage();
    }

    private static String read(KeyValueStorage storage, String key) {
        return new String(storage.get(key, new byte[0]), StandardCharsets.UTF_8);
    }

    /**
     * Answers of the bucket list screen's requests.
     */
    public interface Callback {
        void onBucketsResponse(List<? extends HostBucketWrapper> buckets);

        void onLoading();

        void onOfflineError();
    }

    /**
     * Answers of the key form's requests.
     */
    public interface BucketsCallback {
        void onFlagChanged(boolean enabled);

        void onCredentialsCleared();

        void onLoading();

        void showKeyError(String errorMessage);

        void showFieldError(String errorMessage);

        void showRegionError(String errorMessage);

        void onOfflineError();

        void onListFailed();

        void onConnectFailed();

        void onConnected(HostBucketWrapper bucket);

        void onBucketsResponse(List<HostBucketWrapper> buckets);

        void onCredentialsSaved(AwsCredentials awsCredentials);

        void onSaveRequested(AwsCredentials awsCredentials);
    }
}
