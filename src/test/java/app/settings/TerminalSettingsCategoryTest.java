/*
 * Opens the settings screen through the navigation drawer of a freshly built activity and works
 * its terminal preferences through the dialogs they open. Clicking a preference idles the looper
 * and takes the latest dialog. The dialog's text field or list is then driven and confirmed with
 * the positive button. Values are read back both from the app's shared preferences and from the
 * preference summaries. The third test follows the drawer between settings, shortcuts and hosts,
 * and checks that reopening settings returns the same fragment instance.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.Preference;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import hosts.HostsFragment;
import hosts.HubScreen;
import settings.SettingsFragment;
import shortcuts.ShortcutsFragment;

@RunWith(RobolectricTestRunner.class)
public class TerminalSettingsCategoryTest {

    @Test
    public void settingsTerminalStoresTheScrollbackAndTheBellChosenInTheirDialogs() {
        SettingsFragment settings = openSettings();
        Preference scrollback = settings.findPreference("sizeBackBuffer");
        // Before any edit the scrollback is 1000 lines.
        assertEquals("1000 lines", scrollback.getSummary().toString());

        typeScrollback(scrollback, "2500");
        AlertDialog bell = click(settings.findPreference("bell_settings"));
        // Index 2, the third bell choice, is Vibration. Once confirmed, the bell is on, with
        // vibration and without sound.
        shadowOf(bell.getListView()).performItemClick(2);
        bell.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        SharedPreferences preferences = TermiusStorage.getInstance().getPreferences();
        assertEquals("2500", preferences.getString("sizeBackBuffer", null));
        assertEquals("2500 lines", scrollback.getSummary().toString());
        assertTrue(preferences.getBoolean("bell_settings", false));
        assertTrue(preferences.getBoolean("bell_vibration", false));
        // The default here is true, so the assertion passes only if sound was actually stored as
        // false.
        assertFalse(preferences.getBoolean("bell_sound", true));
        assertEquals("Vibration", settings.findPreference("bell_settings").getSummary().toString());
    }

    @Test
    public void theScrollbackKeepsWithin50And10000Lines() {
        SettingsFragment settings = openSettings();
        Preference scrollback = settings.findPreference("sizeBackBuffer");
        SharedPreferences preferences = TermiusStorage.getInstance().getPreferences();

        // 10 is raised to the lower bound 50. 12345678901, too large for an int, is capped at
        // 10000 instead of being rejected.
        typeScrollback(scrollback, "10");
        assertEquals("50", preferences.getString("sizeBackBuffer", null));
        typeScrollback(scrollback, "12345678901");
        assertEquals("10000", preferences.getString("sizeBackBuffer", null));
        // An empty entry keeps the last stored value, 10000, and its summary.
        typeScrollback(scrollback, "");
        assertEquals("10000", preferences.getString("sizeBackBuffer", null));
        assertEquals("10000 lines", scrollback.getSummary().toString());
    }

    @Test
    public void theDrawerLeavesShortcutsForHostsThenSettingsAndBackFromShortcutsReturnsToSettings() {
        SettingsFragment settings = openSettings();
        SshNavigationDrawerActivity activity = (SshNavigationDrawerActivity) settings.requireActivity();
        Preference shortcuts = settings.findPreference(activity.getString(R.string.shortcuts_title));
        click(shortcuts);
        // Back from shortcuts lands on the same settings instance, not a new one.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertSame(settings, HubScreen.content(activity));

        click(shortcuts);
        assertTrue(HubScreen.content(activity) instanceof ShortcutsFragment);
        // After leaving shortcuts for hosts through the drawer, opening settings again still finds
        // the first settings instance.
        HubScreen.openSection(activity, R.id.hosts_nav_item);
        assertTrue(HubScreen.content(activity) instanceof HostsFragment);
        assertSame(settings, openSettings(activity));
    }

    private static SettingsFragment openSettings() {
        return openSettings(Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get());
    }

    /**
     * Opens Settings from the drawer as a tap does; the terminal category comes first on the screen.
     */
    private static SettingsFragment openSettings(SshNavigationDrawerActivity activity) {
        // Idles first so the drawer and its menus exist before they are looked up.
        idle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening and closing without animation changes the drawer state at once, so no animation
        // time has to pass.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navView = activity.findViewById(R.id.nav_view);
        // The settings item may sit in the main navigation view or in the bottom one, so the menu
        // that actually holds it is the one acted on.
        NavigationView owner = navView.getMenu().findItem(R.id.settings_nav_item) != null
                ? navView : activity.findViewById(R.id.nav_view_bottom);
        owner.getMenu().performIdentifierAction(R.id.settings_nav_item, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(settings.findPreference("terminal_category").isVisible());
        return settings;
    }

    private static void typeScrollback(Preference scrollback, String lines) {
        AlertDialog dialog = click(scrollback);
        // The dialog's field is found by type, searching the decor view depth-first for the first
        // EditText.
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(lines);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static AlertDialog click(Preference preference) {
        preference.performClick();
        idle();
        // The preference click is expected to open an AlertDialog; any other latest dialog makes
        // the cast throw.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search: returns the view itself if it has the type, else the first match among
     * its children in order, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
