/*
 * Reports this device for sign-in: the name joins manufacturer and model, the sub-name is the
 * board, and the type is always "android". The OS and app versions are read fresh from the
 * platform on each call, and the push token is read from the app's key-value storage. Only
 * getToken writes anything: it stores a random UUID in private shared preferences the first time
 * it is asked.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;

import java.nio.charset.StandardCharsets;

import java.util.UUID;

/**
 * This device as sign-in reports it: its name, a token made once per install, the OS and app versions, and the
 * push token the hub last stored (empty until it has one).
 */
public final class MobileDeviceHelper {

    private static final String DEVICE_TOKEN = "device_token";

    @NonNull
    public String getName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @NonNull
    public String getSubName() {
        return Build.BOARD;
    }

    @NonNull
    public synchronized String getToken() {
        // The token lives under DEVICE_TOKEN in the private "insensitive_storage" preferences, so
        // it stays the same across calls and restarts for as long as that entry is kept.
        SharedPreferences preferences = TermiusApplication.getAppContext()
                .getSharedPreferences("insensitive_storage", Context.MODE_PRIVATE);
        String token = preferences.getString(DEVICE_TOKEN, null);
        // On the first call nothing is stored, so a UUID is made and saved. The method is
        // synchronized on this instance, so two callers on the same helper cannot both see null
        // and store different tokens.
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_TOKEN, token).apply();
        }
        return token;
    }

    @NonNull
    public String getType() {
        return "android";
    }

    @NonNull
    public String getOsVersion() {
        // Maps a null release string to empty so the @NonNull contract holds.
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    @NonNull
    public String getAppVersion() {
        Context context = TermiusApplication.getAppContext();
        try {
            // Both a null versionName and a missing package fall back to an empty string rather
            // than null.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @NonNull
    public String getPushToken() {
        // A missing entry yields the empty default array, which decodes as UTF-8 to "".
        byte[] pushToken = TermiusStorage.getInstance().getKeyValueStorage().get("66636D5F707573685F746F6B656E", new byte[0]);
        return new String(pushToken, StandardCharsets.UTF_8);
    }
}
