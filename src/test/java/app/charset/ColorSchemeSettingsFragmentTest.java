/*
 * Tests ColorSchemeSettingsFragment hosted in SshNavigationDrawerActivity, and the scheme lookup
 * of TerminalSchemeRegistry. The open helper sets the save callback and the current and default
 * scheme names before committing the fragment, and each test then drives the view, the toolbar
 * menu or the registry.
 */
package app.charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import app.terminal.scheme.TerminalColorScheme;
import app.terminal.scheme.TerminalSchemeRegistry;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ColorSchemeSettingsFragmentTest {

    @Test
    public void theDefaultButtonSavesNoSchemeOfItsOwn() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        List<String> saved = new ArrayList<>();
        ColorSchemeSettingsFragment fragment = open(activity, new ColorSchemeSettingsFragment(), "Default Light", saved);

        // The default button moves the spinner to Default Dark, the default set by open, although
        // the current scheme was Default Light.
        fragment.requireView().findViewById(R.id.button_default_scheme).performClick();
        idle();
        Spinner spinner = fragment.requireView().findViewById(R.id.choose_color_scheme_spinner);
        assertEquals("Default Dark", spinner.getSelectedItem());
        // Save goes through the activity's options menu.
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();

        // Saving after the default button reports null, not the name Default Dark; the cast makes
        // asList build a one-element list instead of taking null as the array.
        assertEquals(Arrays.asList((String) null), saved);
    }

    @Test
    public void afterTheScreenIsStoppedAndStartedAgainItsMenuHoldsOneSave() {
        ActivityController<SshNavigationDrawerActivity> controller =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        open(controller.get(), new ColorSchemeSettingsFragment(), "Default Light", new ArrayList<>());

        // After this lifecycle round trip the count of Save items must still be one, so an item
        // added again on each start would show here as two or more.
        controller.pause().stop().restart().resume();
        idle();

        Menu menu = ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu();
        int saves = 0;
        for (int i = 0; i < menu.size(); i++) {
            saves += menu.getItem(i).getItemId() == R.id.save ? 1 : 0;
        }
        assertEquals(1, saves);
    }

    @Test
    public void unknownNamesFallBackToTheBuiltInDefaultWithItsCursorAlphaFirst() {
        TerminalSchemeRegistry registry = TerminalSchemeRegistry.getInstance(RuntimeEnvironment.getApplication());

        // A known name returns its own scheme, while an unknown name and null both return Default
        // Dark, the same scheme getDefaultScheme names.
        assertEquals("Default Light", registry.findScheme("Default Light").getName());
        TerminalColorScheme fallback = registry.findScheme("Dracula");
        assertEquals("Default Dark", fallback.getName());
        // argb takes alpha first, so the expected cursor colour carries 0x80 in its top byte.
        assertEquals(Color.argb(0x80, 0x21, 0xb5, 0x68), fallback.getCursor());
        assertEquals("Default Dark", registry.findScheme(null).getName());
        assertEquals(TerminalSchemeRegistry.getDefaultScheme().getName(), fallback.getName());
    }

    /**
     * Opens the screen as an editor does whose config falls back to Default Dark.
     */
    private static ColorSchemeSettingsFragment open(SshNavigationDrawerActivity activity,
                                                    ColorSchemeSettingsFragment fragment, String current,
                                                    List<String> saved) {
        // The callback keeps only the scheme name of each save, so font size and typeface go
        // unchecked.
        fragment.onFontSettingsChanged((fontSize, colorScheme, typeface) -> saved.add(colorScheme));
        // Both names are set before the transaction commits; idle then runs the commit so the view
        // exists on return.
        fragment.onCurrentColorSchemeChanged(current);
        fragment.onDefaultColorSchemeChanged("Default Dark");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        idle();
        return fragment;
    }

    private static int position(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError("No scheme " + name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
