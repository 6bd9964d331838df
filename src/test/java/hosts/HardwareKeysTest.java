package hosts;

import static hosts.HubScreen.await;
import static hosts.HubScreen.idle;
import static hosts.HubScreen.longClickRow;
import static hosts.HubScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.fido.Fido;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.sshkeys.BiometricKeyEditorScreen;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.security.interfaces.ECPublicKey;
import java.util.Base64;
import java.util.List;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;

import app.di.DependencyContainer;
import webauthn.SecurityKeyCredentialTest;

/**
 * Keys that the device's hardware holds, made from the keychain's add sheet: a biometric key in
 * the Android keystore and a key on a hardware security key registered through Play services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HardwareKeysTest.ShadowFido2ApiClient.class)
public class HardwareKeysTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<SshNavigationDrawerActivity> hub;

    @BeforeClass
    public static void installKeystore() {
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    @AfterClass
    public static void removeKeystore() {
        Security.removeProvider("AndroidKeyStore");
        AndroidKeyStoreProvider.KEYS.clear();
    }

    /**
     * The device's part: a fingerprint is enrolled.
     */
    @Before
    public void openKeychainWithABiometricEnrolled() {
        BiometricManager biometrics = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ShadowBiometricManager enrolled = Shadow.extract(biometrics);
        enrolled.setCanAuthenticate(true);
        enrolled.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        hub = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        idle();
        HubScreen.openSection(hub.get(), R.id.keychains_nav_item);
    }

    @Test
    public void aBiometricKeyIsMadeInTheKeystoreThenRenamedItsPublicKeySavedAndSentAndItIsDeleted() throws Exception {
        Intent generation = chooseAdd(R.id.new_biometric_key_action);
        assertEquals("biometricKeyGenerationFlow", generation.getAction());
        FragmentNavigationContainerActivity flow = startFlow(generation);
        type(flow, R.id.key_title_edit, "Laptop");
        flow.findViewById(R.id.generate_button).performClick();

        SshKeyDBModel key = await(() -> keyLabelled("Laptop"), "the biometric key");
        ECPublicKey listed = (ECPublicKey) PublicKeyEntry.parsePublicKeyEntry(key.getPublicKey()).resolvePublicKey(null, null, null);
        assertEquals(((ECPublicKey) AndroidKeyStoreProvider.KEYS.get(key.getBiometricAlias()).getPublic()).getW(), listed.getW());
        await(() -> screen(flow) instanceof BiometricKeyEditorScreen ? true : null, "the key's editor");

        type(flow, R.id.key_title_edit, "Work laptop");
        flow.findViewById(R.id.action_bar_save_button).performClick();
        await(() -> flow.isFinishing() ? true : null, "the editor to close");
        assertEquals(key.getBiometricAlias(), keyLabelled("Work laptop").getBiometricAlias());
        backToHub(generation, flow);
        assertTrue(texts(hub.get()).contains("Work laptop"));

        longClickRow(hub.get(), "Work laptop");
        ((BottomAppBar) hub.get().findViewById(R.id.bottom_app_bar)).getMenu().performIdentifierAction(R.id.edit, 0);
        idle();
        Intent edit = shadowOf(hub.get()).getNextStartedActivityForResult().intent;
        assertEquals("biometricKeyFlow", edit.getAction());
        ActivityController<FragmentNavigationContainerActivity> editing = Robolectric.buildActivity(FragmentNavigationContainerActivity.class, edit).setup();
        FragmentNavigationContainerActivity editor = editing.get();
        idle();
        editor.findViewById(R.id.export_public_key_button).performClick();
        idle();
        ShadowActivity.IntentForResult createDocument = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("Work laptop.pub", createDocument.intent.getStringExtra(Intent.EXTRA_TITLE));
        File file = folder.newFile("laptop.pub");
        shadowOf(editor).receiveResult(createDocument.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await(() -> file.length() > 0 ? true : null, "the .pub file");
        assertEquals(key.getPublicKey(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        editor.findViewById(R.id.action_bar_more_button).performClick();
        idle();
        clickPopupItem(editor.getString(R.string.key_menu_send_public_key));
        Intent send = shadowOf(editor).getNextStartedActivity();
        assertEquals("keyExportFlow", send.getAction());
        assertEquals(key.getPublicKey(), send.<SshKeyDBModel>getParcelableExtra("sshKeyModel").getPublicKey());
        // Back from the export flow shows the editor without its menu.
        editing.pause().stop().restart().resume();
        idle();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        editor.findViewById(R.id.action_bar_more_button).performClick();
        idle();
        clickPopupItem("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> editor.isFinishing() ? true : null, "the editor to close");

        assertNull(keyLabelled("Work laptop"));
        assertFalse(AndroidKeyStoreProvider.KEYS.containsKey(key.getBiometricAlias()));
        backToHub(edit, editor);
        assertFalse(texts(hub.get()).contains("Work laptop"));
    }

    @Test
    public void aCredentialFromTheSecurityKeyBecomesAListedKey() throws Exception {
        Intent generation = chooseAdd(R.id.new_fido2_key_action);
        assertEquals("GENERATE_FIDO2_KEY_FLOW", generation.getAction());
        FragmentNavigationContainerActivity flow = startFlow(generation);
        type(flow, R.id.input_name, "Security key");
        flow.findViewById(R.id.generate_key_button).performClick();

        ShadowActivity.IntentSenderRequest dialog = await(() -> shadowOf(flow).getLastIntentSenderRequest(),
                "the security key dialog");
        byte[] credentialId = {1, 2, 3, 4, 5, 6, 7, 8};
        Intent result = new Intent().putExtra(Fido.FIDO2_KEY_CREDENTIAL_EXTRA,
                credential(credentialId, SecurityKeyCredentialTest.attestationObject("ssh:", credentialId, SecurityKeyCredentialTest.p256Key())).serializeToBytes());
        flow.getActivityResultRegistry().dispatchResult(dialog.requestCode, Activity.RESULT_OK, result);

        SshKeyDBModel key = await(() -> keyLabelled("Security key"), "the security key's key");
        assertTrue(key.getPublicKey().startsWith("sk-ecdsa-sha2-nistp256@openssh.com "));
        assertTrue(key.getPrivateKey().startsWith("-----BEGIN OPENSSH PRIVATE KEY-----"));
        await(() -> texts(flow.getWindow().getDecorView()).contains(key.getPublicKey()) ? true : null, "the key's editor");
        // Back from the editor leaves the flow for the keychain.
        flow.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(flow.isFinishing());
        backToHub(generation, flow);
        assertTrue(texts(hub.get()).contains("Security key"));
    }

    private Intent chooseAdd(int choiceId) {
        hub.get().findViewById(R.id.material_fab).performClick();
        idle();
        Fragment sheet = hub.get().getSupportFragmentManager().findFragmentByTag("KeychainModalActionBottomSheet");
        View choice = sheet.requireView().findViewById(choiceId);
        assertEquals(View.VISIBLE, choice.getVisibility());
        choice.performClick();
        idle();
        return shadowOf(hub.get()).getNextStartedActivityForResult().intent;
    }

    private static FragmentNavigationContainerActivity startFlow(Intent intent) {
        FragmentNavigationContainerActivity flow = Robolectric.buildActivity(FragmentNavigationContainerActivity.class, intent)
                .setup().get();
        idle();
        return flow;
    }

    /**
     * The flow's result reaches the keychain, which lists the keys again when it shows.
     */
    private void backToHub(Intent request, Activity flow) {
        shadowOf(hub.get()).receiveResult(request, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        hub.pause().resume();
        idle();
    }

    private static Fragment screen(FragmentNavigationContainerActivity flow) {
        Fragment host = flow.getSupportFragmentManager().findFragmentById(R.id.flow_container);
        List<Fragment> screens = host.getChildFragmentManager().getFragments();
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    private static void type(Activity activity, int inputId, String text) {
        ((EditText) activity.findViewById(inputId)).setText(text);
        idle();
    }

    private static void clickPopupItem(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SshKeyDBModel keyLabelled(String label) {
        for (SshKeyDBModel key : DependencyContainer.getInstance().getSshKeyDBAdapter().getItemListWhichNotDeleted()) {
            if (label.equals(key.getLabel())) {
                return key;
            }
        }
        return null;
    }

    /**
     * What the security key dialog returns: the credential with its attestation.
     */
    private static PublicKeyCredential credential(byte[] credentialId, byte[] attestationObject) throws Exception {
        Constructor<AuthenticatorAttestationResponse> constructor = AuthenticatorAttestationResponse.class
                .getDeclaredConstructor(byte[].class, byte[].class, byte[].class, String[].class);
        constructor.setAccessible(true);
        AuthenticatorAttestationResponse response = constructor.newInstance(credentialId,
                "{\"type\":\"webauthn.create\"}".getBytes(), attestationObject, new String[]{"usb"});
        return new PublicKeyCredential.Builder()
                .setId(Base64.getUrlEncoder().withoutPadding().encodeToString(credentialId))
                .setRawId(credentialId)
                .setResponse(response)
                .build();
    }

    /**
     * The device's part: Play services give the intent of their security key dialog.
     */
    @Implements(className = "com.google.android.gms.fido.fido2.Fido2ApiClient")
    public static class ShadowFido2ApiClient {
        @Implementation
        protected Task<PendingIntent> getRegisterPendingIntent(PublicKeyCredentialCreationOptions options) {
            Intent dialog = new Intent("com.google.android.gms.fido.fido2.REGISTER");
            return Tasks.forResult(PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, dialog,
                    PendingIntent.FLAG_IMMUTABLE));
        }
    }
}
