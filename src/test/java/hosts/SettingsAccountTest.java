package hosts;

import static hosts.HubScreen.clickRow;
import static hosts.HubScreen.openSettings;
import static hosts.HubScreen.signInWithAPaidPlan;
import static hosts.HubScreen.text;
import static hosts.HubScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Settings' account row and the "sync identities" switch, signed out and signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    @Test
    public void signedOutTheAccountRowOffersToSignIn() {
        SshNavigationDrawerActivity hub = openSettings();
        String signIn = hub.getString(R.string.settings_account_sign_in);
        assertFalse(texts(hub).contains(hub.getString(R.string.settings_sync_identities)));

        clickRow(hub, signIn);

        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(NavigationRouterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("backupAndSyncFlow", next.getAction());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signedInTheAccountRowOpensTheAccountAndIdentitiesSyncCanBeTurnedOff() {
        signInWithAPaidPlan();
        SshNavigationDrawerActivity hub = openSettings();
        assertEquals("M", text(HubScreen.rowOf(hub, "me@example.org"), R.id.first_letter));
        SimpleDraweeView avatar = HubScreen.rowOf(hub, "me@example.org").findViewById(R.id.profile_icon_view);
        HubScreen.await(() -> avatar.getHierarchy().hasImage() ? true : null, "the avatar's circle behind the letter");

        clickRow(hub, hub.getString(R.string.settings_sync_identities));
        assertFalse(TermiusStorage.getInstance().isPersonalEncryption());

        clickRow(hub, "me@example.org");
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(FragmentNavigationContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("accountFlow", next.getAction());
        assertTrue(texts(hub).contains(hub.getString(R.string.settings_account_summary)));
    }
}
