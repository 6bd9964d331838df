/*
 * Checks the main drawer activity in three ways. On launch its content frame shows the host list,
 * including a saved host's name. Each drawer item swaps in its own section fragment. Under the
 * night qualifier the theme's background attribute resolves to the dark color. The helpers sign in
 * with a paid plan by writing the API key record and the pro flag. They also select items the way
 * a tap in the open drawer does, collect all texts under a view, and read the fragment in the
 * content frame.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.help.HelpFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.di.DependencyContainer;
import app.identity.editor.KeychainFragment;
import app.knownhosts.ui.KnownHostsFragment;
import app.portforwarding.PortForwardingFragment;
import app.snippet.picker.SnippetsFragment;
import app.terminals.TerminalsFragment;
import app.util.ThemeUtils;
import hostdetails.HistoryFragment;
import hosts.HostsFragment;
import settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SshNavigationDrawerActivityTest {

    @Test
    public void theAppStartsToItsHubListingTheSavedHosts() {
        // The host is added to the database before the activity is built, so the first load of the
        // list includes it.
        DependencyContainer.getInstance().getHostsDbAdapter().add(new HostDBModel("build server", "192.0.2.7"));

        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertTrue(content(activity) instanceof HostsFragment);
        // texts walks the whole view tree, so the name is found wherever inside the list the row
        // draws it.
        assertTrue(texts(content(activity).requireView()).contains("build server"));
    }

    @Test
    public void eachDrawerItemOpensItsSection() {
        // The paid sign-in is written before the activity is built. The assertions below expect
        // each section's own fragment in that state.
        signInWithAPaidPlan();
        ActivityController<SshNavigationDrawerActivity> controller =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // LinkedHashMap keeps insertion order, so the sections open in this sequence. Hosts comes
        // last, returning to the starting section after every other one.
        Map<Integer, Class<?>> sections = new LinkedHashMap<>();
        sections.put(R.id.terminals_nav_item, TerminalsFragment.class);
        sections.put(R.id.pf_rules_nav_item, PortForwardingFragment.class);
        sections.put(R.id.keychains_nav_item, KeychainFragment.class);
        sections.put(R.id.histories_nav_item, HistoryFragment.class);
        sections.put(R.id.known_hosts_nav_item, KnownHostsFragment.class);
        sections.put(R.id.snippets_nav_item, SnippetsFragment.class);
        sections.put(R.id.sftp_nav_item, SftpFragment.class);
        sections.put(R.id.settings_nav_item, SettingsFragment.class);
        sections.put(R.id.feedback_nav_item, HelpFragment.class);
        sections.put(R.id.hosts_nav_item, HostsFragment.class);
        // One activity is reused for every selection, so each check also covers leaving the
        // previous section.
        for (Map.Entry<Integer, Class<?>> section : sections.entrySet()) {
            select(controller.get(), section.getKey());
            assertEquals(section.getValue(), content(controller.get()).getClass());
        }
    }

    @Test
    @Config(qualifiers = "night")
    public void withTheDeviceInNightModeTheHubIsDark() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // The night qualifier makes Robolectric pick night resources. The theme attribute must
        // then resolve to the same value as background_dark.
        assertEquals(activity.getColor(R.color.background_dark),
                ThemeUtils.resolveThemeColor(activity, R.attr.termius_background_foreground));
    }

    private static void signInWithAPaidPlan() {
        TermiusStorage storage = TermiusStorage.getInstance();
        storage.getKeyValueStorage().put("api_key",
                "{\"username\":\"me@example.org\",\"token\":\"t\",\"salt\":\"s\",\"hmacSalt\":\"h\"}"
                        .getBytes(StandardCharsets.UTF_8));
        // commit writes the pro_mode flag synchronously, so it is already stored when the activity
        // is created afterwards.
        storage.getInsensitiveKeyValueRepository().edit().putBoolean("pro_mode", true).commit();
    }

    /**
     * Picks the item as a tap in the open drawer does, then lets the drawer finish closing.
     */
    private static void select(SshNavigationDrawerActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navView = activity.findViewById(R.id.nav_view);
        NavigationView bottomNavView = activity.findViewById(R.id.nav_view_bottom);
        // Items live in one of two navigation views. The top view is checked first, and the bottom
        // one is used when the top menu lacks the id.
        NavigationView owner = navView.getMenu().findItem(itemId) != null ? navView : bottomNavView;
        owner.getMenu().performIdentifierAction(itemId, 0);
        // Closing without animation and then idling lets any work that waits on the close run
        // before the content frame is read.
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, with a parent's own text before its children's texts.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static Fragment content(SshNavigationDrawerActivity activity) {
        // Returns null when nothing is in the content frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
