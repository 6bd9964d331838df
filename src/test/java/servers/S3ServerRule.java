package servers;

import org.junit.rules.ExternalResource;

import s3server.S3Server;

/**
 * The S3 server of a test (the stand-in in stubs/s3server) on 127.0.0.1 and a free port, with
 * the given buckets and one pair of keys, ACCESS_KEY and SECRET_KEY.
 */
public class S3ServerRule extends ExternalResource {

    public static final String ACCESS_KEY = "AKIATESTKEY";
    public static final String SECRET_KEY = "test-secret";

    private final S3Server server;

    public S3ServerRule(String... buckets) {
        try {
            server = new S3Server(ACCESS_KEY, SECRET_KEY, buckets);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void before() {
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String getEndpoint() {
        return server.getEndpoint();
    }

    public byte[] getObject(String bucket, String key) {
        return server.getObject(bucket, key);
    }

    public void putObject(String bucket, String key, byte[] data) {
        server.putObject(bucket, key, data);
    }
}
