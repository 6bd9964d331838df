/*
 * Drives the key checks of the interactor against a recording callback and a server rule given the
 * bucket name photos. A dynamic proxy implements the callback interface and appends each invoked
 * method's name, joined with its first argument if there is one, to a shared list. Both tests then
 * assert on the exact order of those entries. The first test covers form validation and what
 * saving with and without the remember flag leaves behind. The second points the interactor at the
 * rule's endpoint, then at a closed port, and waits for the asynchronous answers by idling the
 * main looper.
 */
package app.pelnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.server.auditor.ssh.client.app.TermiusStorage;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import aws.AwsCredentials;
import servers.S3ServerRule;

/**
 * The checks of cloud storage keys: what the key form refuses before asking the server, what is
 * kept and forgotten, and how the server's answers are told apart.
 */
@RunWith(RobolectricTestRunner.class)
public class PelnoDexInteractorTest {

    @Rule
    public S3ServerRule s3 = new S3ServerRule("photos");

    /**
     * A copy-on-write list lets the callback append while the test thread polls its size in
     * awaitCalls.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Each entry is the method name followed by args[0], so a call without arguments records just
     * its name, e.g. onLoading, and onFlagChanged(true) records onFlagChangedtrue.
     */
    private final PelnoDexInteractor interactor = new PelnoDexInteractor((PelnoDexInteractor.BucketsCallback)
            Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PelnoDexInteractor.BucketsCallback.class},
                    (proxy, method, args) -> calls.add(method.getName() + (args != null ? args[0] : ""))));

    @Test
    public void theFormIsCheckedBeforeTheKeysAreKeptOrForgotten() {
        // A blank key, an empty secret and the placeholder region each give one field error, in
        // key, secret, region order, and no flag or save callback follows.
        interactor.validateAndSave(new AwsCredentials(" ", "", "Choose region", ""), true);
        assertEquals(List.of("showKeyErrorEnter the access key", "showFieldErrorEnter the secret token",
                "showRegionErrorChoose a region"), calls);

        calls.clear();
        AwsCredentials keys = new AwsCredentials("AKID", "secret", "eu-west-1", "photos");
        // With valid keys and the flag true, the flag change is reported before the save request.
        interactor.validateAndSave(keys, true);
        assertEquals(List.of("onFlagChangedtrue", "onSaveRequested" + keys), calls);
        calls.clear();
        // After a remembered save, reading back gives the same keys and the true flag.
        interactor.loadSavedCredentials();
        interactor.loadBucketsFlag();
        assertEquals(List.of("onCredentialsSaved" + keys, "onFlagChangedtrue"), calls);

        calls.clear();
        // Saving with the flag false still requests the save, but a later load reports no
        // credentials and the flag reads false.
        interactor.validateAndSave(keys, false);
        interactor.loadSavedCredentials();
        interactor.loadBucketsFlag();
        assertEquals(List.of("onFlagChangedfalse", "onSaveRequested" + keys, "onFlagChangedfalse"), calls);
        // The secret entry reads as empty afterwards, so a forgotten save leaves no secret in
        // storage.
        assertEquals(0, TermiusStorage.getInstance().getKeyValueStorage().get(PelnoDexInteractor.SECRET_KEY, new byte[0]).length);
    }

    @Test
    public void refusedKeysAMissingBucketAndNoServerAreToldApart() throws Exception {
        useEndpoint(s3.getEndpoint());
        // A wrong secret and an unknown access key both end in onListFailed, the bucket videos
        // ends in onConnectFailed, and each of the four calls reports onLoading first.
        interactor.checkBuckets(new AwsCredentials(S3ServerRule.ACCESS_KEY, "wrong", "us-east-1", ""));
        interactor.checkBuckets(new AwsCredentials("OTHERKEY", S3ServerRule.SECRET_KEY, "us-east-1", ""));
        interactor.testConnection(new AwsCredentials(S3ServerRule.ACCESS_KEY, S3ServerRule.SECRET_KEY, "us-east-1", "videos"));
        interactor.testConnection(new AwsCredentials(S3ServerRule.ACCESS_KEY, S3ServerRule.SECRET_KEY, "us-east-1", "photos"));
        // Eight callbacks are expected: four onLoading, three failures and one success. Only the
        // first seven are compared exactly, since onConnected carries an argument.
        awaitCalls(8);
        assertEquals(List.of("onLoading", "onLoading", "onLoading", "onLoading", "onListFailed", "onListFailed",
                "onConnectFailed"), calls.subList(0, 7));
        assertTrue(calls.get(7).startsWith("onConnected"));

        calls.clear();
        // Binding port 0 takes a free port, and closing the socket at the end of the block leaves
        // nothing listening there. The request then ends in the offline error rather than a key
        // error.
        try (ServerSocket closed = new ServerSocket(0)) {
            useEndpoint("http://127.0.0.1:" + closed.getLocalPort());
        }
        interactor.checkBuckets(new AwsCredentials(S3ServerRule.ACCESS_KEY, S3ServerRule.SECRET_KEY, "us-east-1", ""));
        awaitCalls(2);
        assertEquals(List.of("onLoading", "onOfflineError"), calls);
    }

    private static void useEndpoint(String endpoint) {
        TermiusStorage.getInstance().getPreferences().edit().putString("s3_endpoint_url", endpoint).commit();
    }

    /**
     * Polls for up to 60 seconds, idling the main looper each round so posted callbacks run. On
     * timeout it returns quietly, and the assertion that follows reports the shortfall.
     */
    private void awaitCalls(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (calls.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
