package com.server.auditor.ssh.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Does the host's part: starts the launcher activity that the manifest names, lets the main looper run,
 * writes the window to target/screen.png and prints the texts on screen. Run it with
 * {@code mvn -B test -Dtest=Launcher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Launcher {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        pointAtSyncServer(application);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File screen = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(screen)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activityClass.getName() + "; screen written to " + screen.getAbsolutePath());
        printTexts(window);
    }

    /**
     * With -Dsync.server.url the app talks to that server: the URL goes to the "sync_server_url" setting and the
     * sign-in service's address (-Dsync.grpc.address, else the same host on the next port, as SyncServerMain
     * starts it) to "sync_grpc_address".
     */
    private static void pointAtSyncServer(Application application) {
        String serverUrl = System.getProperty("sync.server.url");
        if (serverUrl == null || serverUrl.isEmpty()) {
            return;
        }
        URI uri = URI.create(serverUrl);
        String grpcAddress = System.getProperty("sync.grpc.address", uri.getHost() + ":" + (uri.getPort() + 1));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        preferences.edit().putString("sync_server_url", serverUrl).putString("sync_grpc_address", grpcAddress).commit();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
