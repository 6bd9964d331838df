// Stands in for Firebase Cloud Messaging's FirebaseMessaging: the push token is made on the device, a
// random UUID created once and kept in the app's private preferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {

    private static final String PREFERENCES = "push_messaging";
    private static final String TOKEN = "token";

    private static FirebaseMessaging instance;

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(TermiusApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Unlike Firebase, which registers with its servers and returns a token they issue, this stub
     * never contacts a server and returns a locally made random UUID.
     */
    public Task<String> getToken() {
        return Tasks.call(executor, this::loadToken);
    }

    private synchronized String loadToken() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(TOKEN, token).commit();
        }
        return token;
    }
}
