package hosts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager;
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowActivity;
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowQueue;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.SessionStorageService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedLooper;

import analytics.Analytics;
import app.di.DependencyContainer;
import app.di.ServiceLocator;
import app.snippet.picker.SnippetRunFragment;
import app.terminal.scheme.TerminalSchemeRegistry;
import app.util.CoreHolder;
import encryption.EncryptionSupport;
import kotlin.Lazy;

/**
 * Each test starts from what the app holds at a fresh start. Robolectric gives every test a new application with
 * its own database and preferences, but in one JVM the app's single instances outlive it (with the earlier
 * application's adapters, listeners and subscribers), and work that an earlier test left running (a sync, a history
 * send, a list load) may still reach the content provider or post to the main looper. Robolectric runs this before
 * it sets up each test's application (META-INF/services): it waits for that work to end, drops what it posted and
 * the providers it made, ends the sessions it opened, and forgets the single instances and queues, which the new
 * application then makes anew on first use.
 */
public final class FreshApp implements TestEnvironmentLifecyclePlugin {

    private static final long WORK_TIMEOUT_MS = 60000;
    private static final Map<String, Boolean> APP_CLASSES = new ConcurrentHashMap<>();
    private static final Map<String, Object> INITIALIZERS = new ConcurrentHashMap<>();

    @Override
    public void onSetupApplicationState() {
        try {
            endEarlierSessions();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        awaitEarlierWork();
        ShadowPausedLooper.resetLoopers();
        ShadowContentResolver.reset();
        try {
            for (Field field : NewConnectionFlowQueue.class.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.get(NewConnectionFlowQueue.INSTANCE) instanceof Collection) {
                    ((Collection<?>) field.get(NewConnectionFlowQueue.INSTANCE)).clear();
                } else if (field.getType() != NewConnectionFlowQueue.class) {
                    field.set(NewConnectionFlowQueue.INSTANCE, null);
                }
            }
            // The earlier test's flow, left on screen, is no longer shown.
            Field flowShown = NewConnectionFlowActivity.class.getDeclaredField("isShown");
            flowShown.setAccessible(true);
            flowShown.setBoolean(null, false);
            Field restoredHostIds = SnippetRunFragment.class.getDeclaredField("restoredHostIds");
            restoredHostIds.setAccessible(true);
            ((Collection<?>) restoredHostIds.get(null)).clear();
            forget(DependencyContainer.class, "instance");
            forget(settings.Preferences.class, "instance");
            forget(SessionManager.class, "instance");
            forget(Analytics.class, "instance");
            forget(TerminalSchemeRegistry.class, "instance");
            forget(FirebaseMessaging.class, "instance");
            forget(LocalBroadcastManager.class, "mInstance");
            Field core = CoreHolder.class.getDeclaredField("core");
            core.setAccessible(true);
            core.set(null, new EventBus());
            Object notMade = Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null);
            for (Field field : Stream.of(ServiceLocator.class, EncryptionSupport.class)
                    .flatMap(type -> Arrays.stream(type.getDeclaredFields())).toArray(Field[]::new)) {
                if (Lazy.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    Object lazy = field.get(null);
                    Field initializer = lazy.getClass().getDeclaredField("initializer");
                    Field value = lazy.getClass().getDeclaredField("_value");
                    initializer.setAccessible(true);
                    value.setAccessible(true);
                    // The first test finds each made on first use still unmade, with the code that makes it.
                    initializer.set(lazy, INITIALIZERS.computeIfAbsent(field.getName(), name -> get(initializer, lazy)));
                    value.set(lazy, notMade);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The earlier app's sessions end with it, unheard: the end of one would otherwise reach the new app, where a
     * session of the same id is another.
     */
    private static void endEarlierSessions() throws ReflectiveOperationException {
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        SessionManager earlier = (SessionManager) instance.get(null);
        SessionStorageService storage = earlier != null ? earlier.mSessionStorageService : null;
        if (storage == null) {
            return;
        }
        List<BaseSession> sessions = new ArrayList<>();
        for (int i = 0; i < storage.mTerminalSessions.size(); i++) {
            sessions.add(storage.mTerminalSessions.valueAt(i).getSession());
        }
        for (int i = 0; i < storage.execSessions.size(); i++) {
            sessions.add(storage.execSessions.valueAt(i));
        }
        for (int i = 0; i < storage.pfSessions.size(); i++) {
            sessions.add(storage.pfSessions.valueAt(i));
        }
        for (int i = 0; i < storage.hostChainSessions.size(); i++) {
            sessions.addAll(storage.hostChainSessions.valueAt(i));
        }
        for (BaseSession session : sessions) {
            if (session != null) {
                session.setOnSessionStateChangedListener(null);
                session.disconnect();
            }
        }
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forget(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Waits while another thread runs the app's own code, whose source is in src/main/java.
     */
    private static void awaitEarlierWork() {
        // A connection that waits for the answer of a screen that is gone ends as if the user had left it; a
        // preferences write whose disk write the end of the earlier test dropped waits no longer.
        awaitOtherThreads(() -> Thread.getAllStackTraces().forEach((thread, frames) -> {
            if (Arrays.stream(frames).anyMatch(frame -> frame.getClassName().equals(ConnectionFlowManager.class.getName())
                    && frame.getMethodName().equals("await")
                    || frame.getClassName().startsWith("android.app.SharedPreferencesImpl$EditorImpl$"))) {
                thread.interrupt();
            }
        }));
    }

    /**
     * Lets the main looper and the app's other threads run until neither has work left, as the end of the app's
     * process would leave it before a test clears the app's data and starts it again.
     */
    public static void awaitAppWork() {
        do {
            awaitOtherThreads(() -> { });
            shadowOf(Looper.getMainLooper()).idle();
        } while (isAppWorkRunning());
    }

    private static boolean isAppWorkRunning() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey() != Thread.currentThread()
                && Arrays.stream(thread.getValue()).anyMatch(frame -> isAppClass(frame.getClassName())));
    }

    private static void awaitOtherThreads(Runnable eachTime) {
        long deadline = System.currentTimeMillis() + WORK_TIMEOUT_MS;
        while (isAppWorkRunning()) {
            eachTime.run();
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("The app's work is still running");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean isAppClass(String className) {
        return APP_CLASSES.computeIfAbsent(className, name -> {
            String source = "src/main/java/" + name.replaceAll("\\$.*", "").replace('.', '/');
            return new File(source + ".java").isFile() || new File(source.replaceAll("Kt$", "") + ".kt").isFile();
        });
    }
}
