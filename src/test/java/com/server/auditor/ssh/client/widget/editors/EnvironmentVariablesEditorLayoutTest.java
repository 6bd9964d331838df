package com.server.auditor.ssh.client.widget.editors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import editorstate.EditorState;
import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentVariablesEditorLayoutTest {

    @Test
    public void listsTheVariablesAndReportsEditRemoveAddAndTheUpgradeOffer() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        EnvironmentVariablesEditorLayout editor = new EnvironmentVariablesEditorLayout(activity);
        List<String> calls = new ArrayList<>();
        editor.setEnvironmentVariablesEditorCallback(new EnvironmentVariablesEditorLayout.EnvironmentVariablesEditorCallback() {
            @Override
            public void onLockedFeatureClick() {
                calls.add("upgrade");
            }

            @Override
            public void onRemoveVariable(int index) {
                calls.add("remove " + index);
            }

            @Override
            public void onAddVariableClick() {
                calls.add("add");
            }

            @Override
            public void onEditVariable(Pair dataModel, int index) {
                calls.add("edit " + dataModel.getFirst() + " " + index);
            }
        });
        editor.setProperties(new EnvironmentVariablesEditorLayout.EnvironmentVariablesProperties(
                List.of(new Pair<>("LANG", "C"), new Pair<>("TZ", "UTC"))));
        editor.setState(EditorState.Enabled.INSTANCE);
        lay(editor);

        RecyclerView list = editor.findViewById(R.id.variables_list);
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("TZ", ((TextView) second.findViewById(R.id.env_variable_name)).getText().toString());
        assertEquals("UTC", ((TextView) second.findViewById(R.id.env_variable_value)).getText().toString());
        second.performClick();
        list.getChildAt(0).findViewById(R.id.env_variable_remove).performClick();
        editor.findViewById(R.id.add_new_env_variable).performClick();

        editor.setState(EditorState.Locked.INSTANCE);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.upgrade_promo).getVisibility());
        editor.findViewById(R.id.add_new_env_variable).performClick();

        assertEquals(List.of("edit TZ 1", "remove 0", "add", "upgrade"), calls);
    }

    private static void lay(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
