/*
 * Exercises the proxy edit screen inside the navigation drawer activity through its real views and
 * menu. open() builds the activity, puts a new fragment in the content frame with a callback that
 * collects saved proxies into a list, and lets the looper settle. The tests then type into fields,
 * click the save menu item or the reveal toggle, and read back field errors, collected proxies and
 * started activities. After each action the looper clock is advanced by 100 ms, so delayed work
 * has run before anything is asserted.
 */
package app.proxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;

import java.nio.charset.StandardCharsets;

import app.teamkey.Base64Codec;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import proxy.Notice;

@RunWith(RobolectricTestRunner.class)
public class EditProxyFragmentTest {

    private SshNavigationDrawerActivity activity;
    private EditProxyFragment fragment;
    private final List<Proxy> saved = new ArrayList<>();

    @Test
    public void aSocksProxyIsSavedOnlyOnceItsAddressAndPortPassTheChecks() {
        open();
        // Port 70000 is above 65535, the largest TCP port, and the address is left empty. Both
        // fields show their errors and nothing reaches the callback.
        type(R.id.port_edit_text, "70000");
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();

        assertTrue(saved.isEmpty());
        assertEquals(activity.getString(R.string.required_field), errorOf(R.id.address_input_layout));
        assertEquals(activity.getString(R.string.error_incorrect_port), errorOf(R.id.port_input_layout));

        Spinner types = fragment.requireView().findViewById(R.id.proxy_type_spinner);
        // SOCKS5 is picked by its label, not a fixed index, so the test does not depend on the
        // spinner's item order.
        for (int i = 0; i < types.getCount(); i++) {
            if ("SOCKS5".equals(types.getItemAtPosition(i))) {
                types.setSelection(i);
            }
        }
        idle();
        type(R.id.address_edit_text, "192.0.2.30");
        type(R.id.port_edit_text, "1080");
        type(R.id.username_edit_text, "jump");
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();

        assertEquals(1, saved.size());
        Proxy proxy = saved.get(0);
        assertEquals(Notice.socks, proxy.getType());
        assertEquals("192.0.2.30", proxy.getHost());
        assertEquals(1080, proxy.getPort());
        assertEquals("jump", proxy.getIdentity().getUsername());
        // A successful save also leaves the edit screen, so the content frame no longer holds it.
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EditProxyFragment);
    }

    @Test
    public void withThePinOnThePasswordShowsOnlyAfterThePinIsConfirmed() {
        open();
        // A SHA-256 hash of the PIN 1234 is stored under this key, so the screen treats a PIN as
        // set and asks for it before revealing the password.
        TermiusStorage.getInstance().getKeyValueStorage().put("70696E5F73637265656E5F696E74656E745F636F6465",
                Base64Codec.getSHA256("1234").getBytes(StandardCharsets.UTF_8));
        EditText password = fragment.requireView().findViewById(R.id.password_edit_text);
        ToggleButton reveal = fragment.requireView().findViewById(R.id.reveal_password_button);

        reveal.performClick();
        idle();

        // The reveal click starts the PIN screen for a result with the confirm action, and the
        // toggle stays unchecked until that result arrives.
        Intent pinScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PinScreenActivity.class.getName(), pinScreen.getComponent().getClassName());
        assertEquals("pin_screen_action_confirm_4", pinScreen.getAction());
        assertFalse(reveal.isChecked());

        // Returning RESULT_OK for the same intent checks the toggle and removes the transformation
        // method, so the password shows as plain text.
        shadowOf(activity).receiveResult(pinScreen, Activity.RESULT_OK, null);
        idle();

        assertTrue(reveal.isChecked());
        assertNull(password.getTransformationMethod());
    }

    private void open() {
        activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // With both arguments null the form opens empty, which is why the first save finds no
        // address.
        fragment = EditProxyFragment.Companion.newInstance(null, null);
        fragment.setOnEditProxyScreenCallback(saved::add);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        idle();
    }

    private void type(int fieldId, String text) {
        ((EditText) fragment.requireView().findViewById(fieldId)).setText(text);
    }

    private String errorOf(int layoutId) {
        CharSequence error = ((TextInputLayout) fragment.requireView().findViewById(layoutId)).getError();
        return error != null ? error.toString() : null;
    }

    private static void idle() {
        // idleFor moves the looper clock forward 100 ms, so tasks posted with a short delay run as
        // well as those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
