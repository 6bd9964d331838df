/*
 * Saves one 2048-bit RSA key before each test and checks what tapping keychain rows does.
 * SshServerRule provides an SSH server that accepts user and secret, and TemporaryFolder gives the
 * file the .pub export writes into. Activities started for a result are never linked under
 * Robolectric. So the tests take the started intent from the hub's shadow, run the flow activity
 * themselves, and hand its result back with receiveResult. The export test also answers the
 * connection's fingerprint and password prompts through the shared ConnectionFlowManager.
 */
package hosts;

import static hosts.HubScreen.await;
import static hosts.HubScreen.bindSessionService;
import static hosts.HubScreen.click;
import static hosts.HubScreen.clickRow;
import static hosts.HubScreen.content;
import static hosts.HubScreen.idle;
import static hosts.HubScreen.startHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager;
import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.di.DependencyContainer;
import app.di.ServiceLocator;
import app.identity.editor.IdentityEditorFragment;
import app.identity.editor.KeychainFragment;
import app.multikey.ui.EditPublicKeysFragment;
import servers.SshServerRule;

/**
 * Tapping the keychain's rows: a key opens its share sheet (save the .pub file, copy, attach to a
 * host, send to a host's authorized_keys over SSH), an identity its editor, a multi-key its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class KeychainShareTest {

    @Rule
    public SshServerRule server = new SshServerRule("user", "secret");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String publicKey;
    private long keyId;
    private SshNavigationDrawerActivity hub;

    @Before
    public void saveKey() throws Exception {
        // Set to zero before any screen starts, so this static interval is zero for every tap in
        // these tests.
        KeychainFragment.clickIntervalMillis = 0L;
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        ByteArrayOutputStream privateKey = new ByteArrayOutputStream();
        ByteArrayOutputStream publicKeyLine = new ByteArrayOutputStream();
        pair.writePrivateKey(privateKey);
        pair.writePublicKey(publicKeyLine, "me@laptop");
        // writePublicKey writes the one-line form with the given comment. trim drops the trailing
        // newline, so comparisons with the saved file and the clipboard match exactly.
        publicKey = publicKeyLine.toString(StandardCharsets.UTF_8.name()).trim();
        // postItem returns the key's id, which the attach test compares with the id stored on the
        // host.
        keyId = DependencyContainer.getInstance().getSshKeyApiAdapter().postItem(
                new SshKeyDBModel("laptop", null, privateKey.toString(StandardCharsets.UTF_8.name()), publicKey));
    }

    @Test
    public void aTappedKeysShareSheetSavesThePubFileAndCopiesThePublicKey() throws Exception {
        hub = startHub();
        openShareSheet();
        click(shareSheet().requireView(), R.id.save_action);
        // The save action starts a create-document request for a result. Its suggested title is
        // the key's name plus .pub, and the test answers with a Uri for a temporary file.
        ShadowActivity.IntentForResult createDocument = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals("laptop.pub", createDocument.intent.getStringExtra(Intent.EXTRA_TITLE));
        File file = folder.newFile("laptop.pub");
        shadowOf(hub).receiveResult(createDocument.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The write finishes off the test's thread, so the test waits until the file is non-empty.
        await(() -> file.length() > 0 ? true : null, "the .pub file");
        assertEquals(publicKey, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // The share sheet is opened again before copying, from the keychain section.
        openShareSheet();
        click(shareSheet().requireView(), R.id.copy_action);
        ClipboardManager clipboard = (ClipboardManager) hub.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(publicKey, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void attachSetsTheKeyOnTheHostChosenInItsGroup() {
        GroupDBModel prod = new GroupDBModel("Prod", null);
        DependencyContainer.getInstance().getGroupDbAdapter().add(prod);
        // The host sits in the Prod group, so the flow lists it only after that group is opened.
        long hostId = HubScreen.saveHost(new Host("10.0.0.5", "web", new SshProperties(22, "deploy", null, null, null, null, null),
                null, null, prod, false));
        hub = startHub();
        openShareSheet();
        click(shareSheet().requireView(), R.id.attach_to_action);
        ShadowActivity.IntentForResult attach = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals("keyAttachFlow", attach.intent.getAction());

        FragmentNavigationContainerActivity flow = startFlow(attach.intent);
        clickRowIn(flow, "Prod");
        // Going back leaves the group. The null check then shows the host is not listed at the top
        // level.
        flow.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertNull(HubScreen.viewWithText(flow.getWindow().getDecorView(), "web"));
        clickRowIn(flow, "Prod");
        clickRowIn(flow, "web");
        // Choosing the host finishes the flow. Its result code and intent are passed to the hub by
        // hand, which stores the key on the host.
        assertTrue(flow.isFinishing());
        shadowOf(hub).receiveResult(attach.intent, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        idle();

        SshKeyDBModel attached = DependencyContainer.getInstance().getHostsRepository().getHostById(hostId)
                .getSafeSshProperties().getSshKey();
        assertEquals(keyId, attached.getIdInDatabase());
    }

    @Test
    public void sendToHostAppendsTheKeyToAuthorizedKeysOnTheServer() throws Exception {
        HubScreen.saveHost("test server", "127.0.0.1", new SshProperties(server.getPort(), "user", null, null, null, null, null));
        File authorizedKeys = new File(server.getHome(), ".ssh/authorized_keys");
        authorizedKeys.getParentFile().mkdirs();
        // The existing line has no trailing newline. The expected file below shows a newline added
        // before the appended key and another after it.
        Files.write(authorizedKeys.toPath(), "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIOld old@key".getBytes(StandardCharsets.UTF_8));
        // Bound before the hub starts, so the export flow's connection can use the service.
        bindSessionService();
        hub = startHub();
        openShareSheet();
        click(shareSheet().requireView(), R.id.export_to_host_action);
        Intent export = shadowOf(hub).getNextStartedActivity();
        assertEquals("keyExportFlow", export.getAction());

        FragmentNavigationContainerActivity flow = startFlow(export);
        clickRowIn(flow, "test server");
        ConnectionFlowManager connectionFlow = ServiceLocator.getConnectionFlowManager();
        // The prompts come in order: the host fingerprint first, then the password input.
        InfoActivityRequest fingerprint = awaitPrompt(ConnectionFlowManager.Prompt.Fingerprint.class);
        assertTrue(connectionFlow.acceptFingerprint(fingerprint.getSessionId()));
        InfoActivityRequest password = awaitPrompt(ConnectionFlowManager.Prompt.Input.class);
        assertTrue(connectionFlow.submitInput(password.getSessionId(), "secret"));

        View screen = flow.getWindow().getDecorView();
        // The failure text reads the result view once, when the call is made, not at timeout.
        await(() -> HubScreen.text(screen, R.id.export_key_result_text).contains("was added") ? true : null,
                "the key to be added, not " + HubScreen.text(screen, R.id.export_key_result_text));
        assertEquals("ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIOld old@key\n" + publicKey + "\n",
                new String(Files.readAllBytes(authorizedKeys.toPath()), StandardCharsets.UTF_8));
        // After the key is added, the password request is no longer held for that session.
        assertNull(connectionFlow.getRequest(password.getSessionId()));
    }

    @Test
    public void aTappedIdentityOpensItsEditor() {
        DependencyContainer.getInstance().getIdentityApiAdapter().postItem(new IdentityDBModel("root", "pw", "Ops", true));
        hub = startHub();
        HubScreen.openSection(hub, R.id.keychains_nav_item);
        clickRow(hub, "Ops");
        assertTrue(content(hub) instanceof IdentityEditorFragment);
    }

    @Test
    public void aTappedMultiKeyOpensItsScreen() {
        // The multi-key password and the row are put in place before the hub starts. The row's
        // text is the footer string formatted with the name.
        TermiusStorage.getInstance().getKeyValueStorage().put("multi_key_password", "pw".getBytes(StandardCharsets.UTF_8));
        ContentValues values = new ContentValues();
        values.put("name", "Team keys");
        values.put("username", "me@example.org");
        values.put("status", 0);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(DependencyContainer.getInstance().getMultiKeyDBAdapter().getContentUri(), values);
        hub = startHub();
        HubScreen.openSection(hub, R.id.keychains_nav_item);
        clickRow(hub, hub.getString(R.string.ssh_multikey_footer, "Team keys"));

        assertTrue(content(hub) instanceof EditPublicKeysFragment);
        // The name appears only once the screen has loaded it, so the test waits for it.
        await(() -> HubScreen.texts(hub).contains("Team keys") ? true : null, "the multi-key's name");
    }

    private void openShareSheet() {
        HubScreen.openSection(hub, R.id.keychains_nav_item);
        clickRow(hub, "laptop");
    }

    private Fragment shareSheet() {
        return hub.getSupportFragmentManager().findFragmentByTag("ShareSshKeyModalActionBottomSheet");
    }

    private static FragmentNavigationContainerActivity startFlow(Intent intent) {
        FragmentNavigationContainerActivity flow = Robolectric.buildActivity(FragmentNavigationContainerActivity.class, intent)
                .setup().get();
        idle();
        return flow;
    }

    /**
     * Taps the row of the flow's list that holds the text.
     */
    private static void clickRowIn(Activity activity, String text) {
        // Unlike rowOf, this searches the whole window without waiting. If the text is missing,
        // the call throws.
        View view = HubScreen.viewWithText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        View clickable = view.findViewById(R.id.clickable_layout);
        (clickable != null ? clickable : view).performClick();
        idle();
    }

    private InfoActivityRequest awaitPrompt(Class<?> promptType) {
        return await(() -> {
            for (InfoActivityRequest request : ServiceLocator.getConnectionFlowManager().getRequests()) {
                // Matching on port picks only requests for this test's server, in case other
                // sessions are pending.
                if (promptType.isInstance(request.getPrompt())
                        && request.getConnection().getSafeSshProperties().getPortOrDefaultValue() == server.getPort()) {
                    return request;
                }
            }
            return null;
        }, promptType.getSimpleName());
    }
}
