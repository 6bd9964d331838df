/*
 * Opens Settings in the hub, once signed out and once signed in with a paid plan, and checks the
 * account row, the sync identities row and the activities they start. The signed-in test draws
 * real pixels, so the avatar's colour can be read at its centre and compared with the drawer's
 * header. Started activities are only recorded, so each check reads the class and action of the
 * next recorded intent.
 */
package hosts;

import static hosts.HubScreen.clickRow;
import static hosts.HubScreen.idle;
import static hosts.HubScreen.openSettings;
import static hosts.HubScreen.signInWithAPaidPlan;
import static hosts.HubScreen.text;
import static hosts.HubScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Settings' account row and the "sync identities" switch, signed out and signed in; signed in, the
 * drawer's account header shows the row's avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    @Test
    public void signedOutTheAccountRowOffersToSignIn() {
        SshNavigationDrawerActivity hub = openSettings();
        String signIn = hub.getString(R.string.settings_account_sign_in);
        // Signed out, the sync identities row is absent from the texts of the settings.
        assertFalse(texts(hub).contains(hub.getString(R.string.settings_sync_identities)));

        clickRow(hub, signIn);

        // The sign-in row leads to the router activity on the backup and sync flow action.
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(NavigationRouterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("backupAndSyncFlow", next.getAction());
    }

    /**
     * NATIVE graphics mode makes views render real pixels, which centreColour reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signedInTheAccountRowOpensTheAccountAndIdentitiesSyncCanBeTurnedOff() {
        signInWithAPaidPlan();
        SshNavigationDrawerActivity hub = openSettings();
        // The row's letter is the e-mail's first letter in upper case.
        assertEquals("M", text(HubScreen.rowOf(hub, "me@example.org"), R.id.first_letter));
        SimpleDraweeView avatar = HubScreen.rowOf(hub, "me@example.org").findViewById(R.id.profile_icon_view);
        // Fresco fades a loaded image in by the app's clock, so the clock is moved on while waiting for it.
        HubScreen.await(() -> {
            // Each poll moves the main looper's clock on by 50 ms; the wait ends when the centre
            // pixel's alpha reaches 255, which is fully opaque.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return Color.alpha(centreColour(avatar)) == 255 ? true : null;
        }, "the avatar's circle behind the letter");
        // The drawer's account header shows the same initial on the same circle.
        TextView rowLetter = HubScreen.rowOf(hub, "me@example.org").findViewById(R.id.first_letter);
        DrawerLayout drawer = hub.findViewById(R.id.drawer_layout);
        // The drawer is opened and closed with animation off, so it is in place as soon as the
        // looper is idled.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        View header = shownHeader(hub);
        TextView letter = header.findViewById(R.id.first_letter);
        assertEquals("M", letter.getText().toString());
        // The header and the row must match in the circle's colour at the centre and in the
        // letter's text colour.
        assertEquals(centreColour(avatar), centreColour(header.findViewById(R.id.avatar_image)));
        assertEquals(rowLetter.getCurrentTextColor(), letter.getCurrentTextColor());
        drawer.closeDrawer(GravityCompat.START, false);
        idle();

        clickRow(hub, hub.getString(R.string.settings_sync_identities));
        // Turning the switch off clears personal encryption in storage.
        assertFalse(TermiusStorage.getInstance().isPersonalEncryption());

        clickRow(hub, "me@example.org");
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(FragmentNavigationContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("accountFlow", next.getAction());
        // Signed in, the settings also show the account summary text.
        assertTrue(texts(hub).contains(hub.getString(R.string.settings_account_summary)));
    }

    private static View shownHeader(SshNavigationDrawerActivity hub) {
        NavigationView menu = hub.findViewById(R.id.nav_view);
        // The navigation view can hold more than one header; the first one on screen is used, and
        // the test fails when none is shown.
        for (int i = 0; i < menu.getHeaderCount(); i++) {
            if (menu.getHeaderView(i).isShown()) {
                return menu.getHeaderView(i);
            }
        }
        throw new AssertionError("No account header shown");
    }

    /**
     * The colour a user sees at the middle of the view, drawn as it is.
     */
    private static int centreColour(View view) {
        // For a 96 by 96 view this reads pixel (48, 48); integer division rounds down, so a width
        // of 97 also gives 48.
        return HubScreen.drawn(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
