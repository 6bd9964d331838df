package hosts;

import static hosts.HubScreen.clickRow;
import static hosts.HubScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeProtectedActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.pincode.PinScreenViewModel;
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import app.sync.SrpSessionRepository;
import app.teamkey.Base64Codec;
import applock.PinLockManager;
import grpc.GrpcConnector;
import storage.KeyValueStorage;
import syncserver.SignInService;
import syncserver.SyncServer;

/**
 * The app lock as the user meets it: chosen in Settings, shown when the app comes back after the
 * timeout, refusing a wrong PIN or pattern and unlocking with the right one, with biometrics or
 * with the signed-in account's password.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static final String EMAIL = "lock@example.org";
    private static final String PASSWORD = "correct horse";

    @Test
    public void aPinSetInSettingsLocksTheAppOnceTheTimeoutHasPassed() {
        ActivityController<SshNavigationDrawerActivity> hub = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        idle();
        setPinInSettings(hub, "4321");
        chooseTimeout(hub, 1);

        leaveForAMinute(hub);
        ActivityController<PinScreenActivity> lock = lockScreen(PinScreenViewModel.ACTION_ENTER);
        submitPin(lock.get(), "1234");
        assertFalse(lock.get().isFinishing());
        assertEquals(lock.get().getString(R.string.pin_code_wrong),
                ((EditText) lock.get().findViewById(R.id.pin_code_input)).getError().toString());
        submitPin(lock.get(), "4321");
        close(lock);

        new PinLockManager().lockIfExpired(hub.get());
        assertNull(nextLockScreen());

        ((PreferenceFragmentCompat) HubScreen.content(hub.get())).scrollToPreference(hub.get().getString(R.string.settings_key_lock_off));
        idle();
        clickRow(hub.get(), hub.get().getString(R.string.settings_lock_off_title));
        ActivityController<PinScreenActivity> off = lockScreen(PinScreenViewModel.ACTION_DISABLE);
        submitPin(off.get(), "4321");
        close(off);
        assertFalse(TermiusStorage.getInstance().isPinEnabled());
    }

    @Test
    @Config(qualifiers = "night")
    public void aPatternSetInSettingsLocksTheAppOnceTheTimeoutHasPassed() {
        ActivityController<SshNavigationDrawerActivity> hub = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        idle();
        openSettings(hub.get());
        clickRow(hub.get(), hub.get().getString(R.string.settings_lock_pattern));
        hub.pause();
        ActivityController<PinScreenActivity> setup = lockScreen(PinScreenViewModel.ACTION_SET_PATTERN);
        draw(setup.get(), 0, 1, 2, 5, 8);
        setup.get().findViewById(R.id.continue_button).performClick();
        draw(setup.get(), 0, 1, 2, 5, 8);
        setup.get().findViewById(R.id.continue_button).performClick();
        idle();
        close(setup);
        hub.resume();
        chooseTimeout(hub, 1);

        leaveForAMinute(hub);
        ActivityController<PinScreenActivity> lock = lockScreen(PinScreenViewModel.ACTION_ENTER);
        assertEquals(View.GONE, lock.get().findViewById(R.id.pin_code_panel).getVisibility());
        draw(lock.get(), 0, 4, 8, 5);
        assertFalse(lock.get().isFinishing());
        assertEquals(lock.get().getString(R.string.pattern_wrong),
                ((TextView) lock.get().findViewById(R.id.error_message)).getText().toString());
        assertTrue(HubScreen.contrast(lock.get().findViewById(R.id.error_message)) > 4.5);
        draw(lock.get(), 0, 1, 2, 5, 8);
        close(lock);
    }

    @Test
    public void biometricUnlockTurnedOnInSettingsAsksWithTheBiometricPromptFirst() throws Exception {
        // The device grants the manifest's USE_BIOMETRIC at install; Robolectric leaves that to the test.
        shadowOf(TermiusApplication.getInstance()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        ActivityController<SshNavigationDrawerActivity> hub = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        idle();
        setPinInSettings(hub, "4321");
        clickRow(hub.get(), hub.get().getString(R.string.settings_biometric_unlock));

        leaveForAMinute(hub);
        ActivityController<PinScreenActivity> lock = lockScreen(PinScreenViewModel.ACTION_ENTER);
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        assertFalse(lock.get().isFinishing());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        close(lock);

        clickRow(hub.get(), hub.get().getString(R.string.settings_biometric_unlock));
        leaveForAMinute(hub);
        lock = lockScreen(PinScreenViewModel.ACTION_ENTER);
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals(View.GONE, lock.get().findViewById(R.id.pin_code_master_password).getVisibility());
        submitPin(lock.get(), "4321");
        close(lock);
    }

    @Test
    public void signedInTheLockScreenUnlocksWithTheAccountPassword() throws Exception {
        SyncServer server = new SyncServer();
        server.start();
        try {
            signIn(server);
            ActivityController<SshNavigationDrawerActivity> hub = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
            idle();
            setPinInSettings(hub, "4321");

            leaveForAMinute(hub);
            ActivityController<PinScreenActivity> lock = lockScreen(PinScreenViewModel.ACTION_ENTER);
            lock.get().findViewById(R.id.pin_code_master_password).performClick();
            idle();
            Intent intent = shadowOf(lock.get()).getNextStartedActivity();
            assertEquals("masterPasswordFlow", intent.getAction());
            Activity flow = Robolectric.buildActivity(NavigationPopUpWhenLargeProtectedActivity.class, intent).setup().get();
            idle();
            assertEquals(EMAIL, ((TextView) flow.findViewById(R.id.username_info)).getText().toString());
            enterPassword(flow, "wrong horse");
            HubScreen.await(() -> SignInService.INVALID_CREDENTIALS.equals(
                    ((TextView) flow.findViewById(R.id.email_error)).getText().toString()) ? true : null, "the refusal");
            assertFalse(flow.isFinishing() || lock.get().isFinishing());

            enterPassword(flow, PASSWORD);
            HubScreen.await(() -> flow.isFinishing() ? true : null, "the flow to end");
            shadowOf(lock.get()).receiveResult(intent, shadowOf(flow).getResultCode(), null);
            idle();
            close(lock);
        } finally {
            server.stop();
        }
    }

    /**
     * No lock on a fresh install; a stored PIN asks for the lock screen only past its timeout
     * ("31" never), while the app is marked locked it always does; the PIN check takes the stored
     * 4 or 6 digits only, and confirms a secret's reveal.
     */
    @Test
    public void theLockShowsOnlyWhenALockIsSetAndItsTimeoutHasPassed() {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        PinLockManager lockManager = new PinLockManager();
        TermiusApplication app = TermiusApplication.getInstance();
        assertFalse(lockManager.isPinScreenRequired(storage));
        lockManager.lockIfExpired(app);
        assertNull(nextLockScreen());

        PinScreenViewModel.storePin(storage, "135790");
        assertTrue(lockManager.isPinScreenRequired(storage));
        assertTrue(PinScreenViewModel.matchesStoredPin(storage, "135790"));
        assertFalse(PinScreenViewModel.matchesStoredPin(storage, "1357"));
        assertFalse(PinScreenViewModel.matchesStoredPin(storage, "135791"));

        storeTimeout(storage, "5");
        PinScreenViewModel.markUnlocked(storage);
        lockManager.lockIfExpired(app);
        assertNull(nextLockScreen());

        storeTimeout(storage, "0");
        lockManager.lockIfExpired(app);
        assertNotNull(nextLockScreen());

        storeTimeout(storage, "31");
        lockManager.lockIfExpired(app);
        assertNull(nextLockScreen());

        Intent confirm = new Intent(app, PinScreenActivity.class).setAction(PinScreenViewModel.ACTION_CONFIRM);
        PinScreenActivity reveal = Robolectric.buildActivity(PinScreenActivity.class, confirm).setup().get();
        submitPin(reveal, "135790");
        assertEquals(Activity.RESULT_OK, shadowOf(reveal).getResultCode());

        PinScreenViewModel.storeLockDisabled(storage);
        assertFalse(lockManager.isPinScreenRequired(storage));
    }

    /**
     * Settings → App lock → PIN code, entered twice on the lock screen.
     */
    private static void setPinInSettings(ActivityController<SshNavigationDrawerActivity> hub, String pin) {
        openSettings(hub.get());
        clickRow(hub.get(), hub.get().getString(R.string.settings_pin_code));
        hub.pause();
        ActivityController<PinScreenActivity> setup = lockScreen(PinScreenViewModel.ACTION_SET_PIN);
        submitPin(setup.get(), pin);
        submitPin(setup.get(), pin);
        close(setup);
        hub.resume();
    }

    /**
     * Settings sits in the drawer's bottom menu.
     */
    private static void openSettings(SshNavigationDrawerActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view_bottom)).getMenu().performIdentifierAction(R.id.settings_nav_item, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
    }

    /**
     * The app goes to the background, the lock timer runs out, the app comes back.
     */
    private static void leaveForAMinute(ActivityController<SshNavigationDrawerActivity> hub) {
        hub.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        hub.restart().resume();
        idle();
    }

    private static void chooseTimeout(ActivityController<SshNavigationDrawerActivity> hub, int minutes) {
        clickRow(hub.get(), hub.get().getString(R.string.settings_lock_timeout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] values = hub.get().getResources().getStringArray(R.array.lock_timeout_values);
        dialog.getListView().performItemClick(null, java.util.Arrays.asList(values).indexOf(String.valueOf(minutes)), 0);
        idle();
    }

    /**
     * An account on the stand-in, with the salt and verifier sign-up leaves there, and its token on
     * the device, as a sign-in leaves it.
     */
    private static void signIn(SyncServer server) {
        TermiusStorage storage = TermiusStorage.getInstance();
        storage.getPreferences().edit().putString("sync_server_url", server.getUrl())
                .putString(GrpcConnector.ADDRESS_KEY, server.getGrpcAddress()).commit();
        byte[] salt = new byte[16];
        SrpSessionRepository srp = new SrpSessionRepository();
        assertTrue(srp.initialize(EMAIL, Base64Codec.encode(PASSWORD.toCharArray()), salt));
        assertTrue(server.addAccount(EMAIL, Base64.getEncoder().encodeToString(salt), srp.getClientPublicValue()));
        storage.getKeyValueStorage().put("api_key", ("{\"username\":\"" + EMAIL + "\",\"token\":\""
                + server.issueToken(EMAIL) + "\",\"salt\":\"s\",\"hmacSalt\":\"h\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** The flow's password step; its sign-in button is the layout's forgot_password. */
    private static void enterPassword(Activity flow, String password) {
        ((EditText) flow.findViewById(R.id.password_edit_text)).setText(password);
        flow.findViewById(R.id.forgot_password).performClick();
        idle();
    }

    private static void storeTimeout(KeyValueStorage storage, String minutes) {
        storage.put(PinScreenViewModel.TIMEOUT_KEY, minutes.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The lock screen the app asked for, with the given action, started as the device would.
     */
    private static ActivityController<PinScreenActivity> lockScreen(String action) {
        Intent intent = nextLockScreen();
        assertNotNull("the lock screen was not asked for", intent);
        assertEquals(action, intent.getAction());
        ActivityController<PinScreenActivity> screen = Robolectric.buildActivity(PinScreenActivity.class, intent).setup();
        idle();
        return screen;
    }

    /**
     * The screen has finished itself; it goes away as the device takes it away.
     */
    private static void close(ActivityController<PinScreenActivity> screen) {
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        idle();
    }

    private static Intent nextLockScreen() {
        Intent intent;
        while ((intent = shadowOf(TermiusApplication.getInstance()).getNextStartedActivity()) != null) {
            if (PinScreenActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static void submitPin(PinScreenActivity activity, String pin) {
        ((EditText) activity.findViewById(R.id.pin_code_input)).setText(pin);
        activity.findViewById(R.id.pin_code_submit).performClick();
        idle();
    }

    /**
     * Drags a finger over the grid's dots, given by their index (row * 3 + column).
     */
    private static void draw(PinScreenActivity activity, int... cells) {
        LockPatternView view = activity.findViewById(R.id.lock_pattern_view);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x(view, cells[i]), y(view, cells[i]), 0));
        }
        int last = cells[cells.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x(view, last), y(view, last), 0));
        idle();
    }

    private static float x(View view, int cell) {
        float width = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        return view.getPaddingLeft() + width * (cell % 3) + width / 2;
    }

    private static float y(View view, int cell) {
        float height = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        return view.getPaddingTop() + height * (cell / 3) + height / 2;
    }
}
