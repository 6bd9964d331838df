package envvariables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Pair;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentVariableFragmentTest {

    private final SshNavigationDrawerActivity activity =
            Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    private final List<Pair<String, String>> saved = new ArrayList<>();

    @Test
    public void anEditedVariableNeedsBothANameAndAValue() {
        EnvironmentVariableFragment fragment = new EnvironmentVariableFragment();
        fragment.setVariable("{\"LANG\":\"C\"}");
        open(fragment);
        TextInputLayout name = field(fragment, R.id.env_variable_name_layout);
        TextInputLayout value = field(fragment, R.id.env_variable_value_layout);
        assertEquals("LANG", name.getEditText().getText().toString());
        assertEquals("C", value.getEditText().getText().toString());

        name.getEditText().setText(" ");
        value.getEditText().setText("");
        save();
        assertTrue(saved.isEmpty());
        assertEquals(activity.getString(R.string.required_field), name.getError().toString());
        assertEquals(activity.getString(R.string.required_field), value.getError().toString());

        name.getEditText().setText("LC_ALL");
        value.getEditText().setText("C.UTF-8");
        save();
        assertEquals(List.of(new Pair<>("LC_ALL", "C.UTF-8")), saved);
    }

    private EnvironmentVariableFragment open(EnvironmentVariableFragment fragment) {
        fragment.setOnVariableSavedListener(variable -> {
            saved.add(variable);
            return Unit.INSTANCE;
        });
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        idle();
        return fragment;
    }

    private void save() {
        idle();
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
    }

    private static TextInputLayout field(EnvironmentVariableFragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
