package aws;

import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * Builds every S3 client of the app. The "s3_endpoint_url" setting names the S3 server: empty, the
 * client reaches AWS in the given region; set, it reaches that address with path-style bucket
 * access, signing for the given region.
 */
public final class S3ClientFactory {

    private static final String ENDPOINT_URL = "s3_endpoint_url";

    private S3ClientFactory() {
    }

    /**
     * Throws IllegalArgumentException when the region name is not one the SDK knows.
     */
    public static AmazonS3Client create(String accessKey, String secretKey, String regionName) {
        AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey),
                Region.getRegion(Regions.fromName(regionName)));
        String endpoint = TermiusStorage.getInstance().getPreferences().getString(ENDPOINT_URL, null);
        if (!TextUtils.isEmpty(endpoint)) {
            client.setEndpoint(endpoint);
            client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
        return client;
    }
}
