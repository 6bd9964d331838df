package com.server.auditor.ssh.client.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import app.util.SecurityFlags;
import app.util.ThemeUtils;
import applock.BooleanObfuscator;
import applock.PinLockManager;
import checks.HardwareKeyStorage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.pincode.PinScreenViewModel;
import core.ActivityTracker;
import storage.KeyValueStorage;
import timber.log.Timber;

/**
 * The application: holds the app context, sets up logging, the theme and activity tracking, notes whether
 * the device's keystore can hold keys, and runs the app-lock timer that locks the app after it has stayed in
 * the background for the configured time; when the app comes back to the foreground, PinLockManager shows the
 * lock screen if that time has passed.
 */
public class TermiusApplication extends Application {

    private static final String APP_LOCKED_KEY = "6170705F6C6F636B6564";
    private static final String UNLOCK_TIME_KEY = "6170705F756E6C6F636B5F74696D65";
    private static final String LOCK_TIMEOUT_KEY = "70696E5F636F64655F74696D65";

    private static TermiusApplication instance;
    private static boolean exitFlow;
    private static boolean firstLaunch;
    private static boolean appFlag;

    private static final Handler lockHandler = new Handler(Looper.getMainLooper());
    private static final Runnable lockTask = TermiusApplication::lockApp;

    public static TermiusApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // From Android 10 on the app follows the device's night mode (2).
        ThemeUtils.setNightMode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 2 : TermiusStorage.getInstance().getThemeType());
        registerActivityLifecycleCallbacks(ActivityTracker.INSTANCE);
        registerActivityLifecycleCallbacks(new ForegroundLock());
        SharedPreferences launches = getSharedPreferences("launches", MODE_PRIVATE);
        firstLaunch = !launches.getBoolean("launched", false);
        launches.edit().putBoolean("launched", true).apply();
        if (firstLaunch) {
            // No lock has been chosen yet: PinLockManager reads a missing entry as a lock that is set.
            PinScreenViewModel.storeLockDisabled(storage());
            storage().put(APP_LOCKED_KEY, BooleanObfuscator.encode(false, APP_LOCKED_KEY).getBytes(StandardCharsets.UTF_8));
        }
        HardwareKeyStorage.writeAvailability(TermiusStorage.getInstance().getPreferences());
        // The account's picture in Settings; decoded in Java, without the image pipeline's native libraries.
        ImagePipelineConfig.Builder imageConfig = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        imageConfig.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, imageConfig.build(), null, false);
    }

    /**
     * True until the application's onCreate has run.
     */
    public static boolean isInitializing() {
        return instance == null;
    }

    /**
     * True during the first run of the app after it was installed.
     */
    public static boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * Set while a flow of the app runs outside its own screens (the offer flow), so that coming back from it
     * does not count as returning from the background for the app lock.
     */
    public static void setAppFlag(boolean value) {
        appFlag = value;
    }

    /**
     * True while a flow of the app runs outside its own screens: coming back from it does not lock the app.
     */
    public static boolean isLockBypassed() {
        return appFlag;
    }

    /**
     * True while the user is signing out, when the app must not ask for the account password again.
     */
    public static boolean isExitFlow() {
        return exitFlow;
    }

    public static void setExitFlow(boolean isExitFlow) {
        exitFlow = isExitFlow;
    }

    public static boolean isLockEnabled() {
        return SecurityFlags.checks.isAnyProtectionEnabled();
    }

    /**
     * Locks the app once the configured timeout (in minutes) has passed.
     */
    public static void startLockTimer() {
        lockHandler.postDelayed(lockTask, lockTimeoutMinutes() * 60_000L);
    }

    public static void stopLockTimer() {
        lockHandler.removeCallbacks(lockTask);
    }

    /**
     * Starts the timeout window anew from now.
     */
    public static void resetLockTimer() {
        storage().put(UNLOCK_TIME_KEY, String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
    }

    public static void onActivityPaused() {
        if (isLockEnabled() && !appFlag) {
            stopLockTimer();
            resetLockTimer();
            startLockTimer();
        }
    }

    private static void lockApp() {
        storage().put(APP_LOCKED_KEY, BooleanObfuscator.encode(true, APP_LOCKED_KEY).getBytes(StandardCharsets.UTF_8));
    }

    private static long lockTimeoutMinutes() {
        byte[] stored = storage().get(LOCK_TIMEOUT_KEY, "0".getBytes(StandardCharsets.UTF_8));
        try {
            return Long.parseLong(new String(stored, StandardCharsets.UTF_8));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static KeyValueStorage storage() {
        return TermiusStorage.getInstance().getKeyValueStorage();
    }

    /**
     * Counts the started screens: when the last one stops the app has gone to the background and the lock
     * timer starts; when the first one starts again the lock screen shows if the timeout has passed.
     */
    private static final class ForegroundLock implements ActivityLifecycleCallbacks {

        private int startedActivities;

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            if (startedActivities == 1 && !(activity instanceof PinScreenActivity)) {
                new PinLockManager().lockIfExpired(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            if (startedActivities == 0) {
                TermiusApplication.onActivityPaused();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
