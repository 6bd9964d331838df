/*
 * Opens CharsetFragment inside SshNavigationDrawerActivity and checks the two paths out of it: the
 * title shows the charset given to initCharsets and the message the default, a tapped row reports
 * its name to the listener, and cancel reports null.
 */
package app.charset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharsetFragmentTest {

    @Test
    public void thePickedCharsetReachesTheListenerAndCancelGivesNull() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        List<String> picked = new ArrayList<>();
        CharsetFragment fragment = new CharsetFragment();
        // The listener is picked::add, so the list records every report in order, nulls included.
        fragment.initCharsets("UTF-8", picked::add);
        fragment.setDefaultCharset("US-ASCII");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        idle();

        assertEquals("UTF-8", ((TextView) fragment.requireView().findViewById(R.id.title)).getText().toString());
        assertEquals("US-ASCII", ((TextView) fragment.requireView().findViewById(R.id.message)).getText().toString());
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        // The row's position is taken to follow the sorted keys of Charset.availableCharsets().
        int position = new ArrayList<>(Charset.availableCharsets().keySet()).indexOf("KOI8-R");
        // RecyclerView binds only rows near the screen, so without scrolling the view holder
        // lookup could return null.
        list.scrollToPosition(position);
        idle();
        TextView row = (TextView) list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals("KOI8-R", row.getText().toString());
        row.performClick();
        fragment.requireView().findViewById(R.id.cancel_button).performClick();
        idle();

        // The pick and then the cancel each reach the listener once.
        assertEquals(Arrays.asList("KOI8-R", null), picked);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
