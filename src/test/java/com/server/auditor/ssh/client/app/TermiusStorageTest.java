/*
 * Checks that the signed-in state follows a stored API key record, and that a full sync reports
 * nothing to its listeners without one.
 */
package com.server.auditor.ssh.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermiusStorageTest {

    @Test
    public void anAccountIsSignedInOnlyWithAStoredApiKey() {
        TermiusStorage storage = TermiusStorage.getInstance();
        assertFalse(storage.isLoggedIn());

        // The JSON record under "api_key" carries a username, token and two salts. Once it is
        // stored, isLoggedIn turns true and getApiKey reads the username back. No pro flag is
        // written, so isProUser stays false.
        storage.getKeyValueStorage().put("api_key",
                "{\"username\":\"me@example.org\",\"token\":\"t\",\"salt\":\"s\",\"hmacSalt\":\"h\"}"
                        .getBytes(StandardCharsets.UTF_8));

        assertTrue(storage.isLoggedIn());
        assertEquals("me@example.org", storage.getApiKey().getUsername());
        assertFalse(storage.isProUser());
    }

    @Test
    public void nothingIsSyncedWithoutASignedInAccount() {
        List<Bundle> results = new ArrayList<>();
        SyncServiceHelper helper = new SyncServiceHelper();
        helper.addListener((code, data) -> results.add(data));

        // This test stores no api_key, so startFullSync must not call the listener, and results
        // stays empty.
        helper.startFullSync();

        assertTrue(results.isEmpty());
    }
}
