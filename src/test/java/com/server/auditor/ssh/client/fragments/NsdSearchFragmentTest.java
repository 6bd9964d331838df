/*
 * Drives the network-service search screen through Robolectric. The fragment is placed in the
 * hub's content frame. The test then plays the platform's NsdManager by calling the discovery and
 * resolve listeners the fragment registered. Reporting the same service twice must still give a
 * single row. Tapping that row must hand the resolved address and port to the selection listener
 * and take the search screen off the content frame.
 */
package com.server.auditor.ssh.client.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class NsdSearchFragmentTest {

    @Test
    public void aHostFoundOnTheNetworkIsListedOnceAndATapHandsItsAddressToTheEditor() throws Exception {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        List<Object> picked = new ArrayList<>();
        NsdSearchFragment fragment = NsdSearchFragment.newInstance();
        // The listener records the address and then the port, so the final check compares against
        // a two-element list in that order. Returning Unit.INSTANCE satisfies the Kotlin function
        // type.
        fragment.setOnSuggestionSelectedListener((address, port) -> {
            picked.add(address);
            picked.add(port);
            return Unit.INSTANCE;
        });
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        // Idling the main looper runs the committed transaction. This means the fragment's view
        // exists and discovery has registered its listener before report looks them up.
        shadowOf(Looper.getMainLooper()).idle();

        NsdManager nsdManager = activity.getSystemService(NsdManager.class);
        report(nsdManager, "build-box", "192.0.2.20", 2222);
        // The second identical report checks de-duplication: the adapter must still hold exactly
        // one item.
        report(nsdManager, "build-box", "192.0.2.20", 2222);

        RecyclerView list = fragment.requireView().findViewById(R.id.nsd_search_list);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("build-box", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        assertEquals("192.0.2.20:2222", ((TextView) row.findViewById(R.id.subtitle_text)).getText().toString());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("192.0.2.20", 2222), picked);
        // After the tap the fragment is no longer in the content frame, so the search screen has
        // closed itself.
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NsdSearchFragment);
    }

    /**
     * Plays the platform: the running discovery finds the service, and its resolve answers with the
     * host address and port.
     */
    private static void report(NsdManager nsdManager, String name, String address, int port) throws Exception {
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(name);
        found.setServiceType("_ssh._tcp");
        // get(0) needs the fragment to have registered at least one discovery listener for
        // "_ssh._tcp"; with none, the call throws.
        shadowOf(nsdManager).getDiscoveryListeners("_ssh._tcp").get(0).onServiceFound(found);
        shadowOf(Looper.getMainLooper()).idle();

        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(name);
        resolved.setServiceType("_ssh._tcp");
        resolved.setHost(InetAddress.getByName(address));
        resolved.setPort(port);
        List<NsdManager.ResolveListener> resolves = shadowOf(nsdManager).getResolveListeners(found);
        // The newest resolve listener for this service is answered, so a repeated report answers
        // the resolve started by that report rather than an earlier one.
        resolves.get(resolves.size() - 1).onServiceResolved(resolved);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
