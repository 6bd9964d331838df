package hosts;

import static hosts.HubScreen.await;
import static hosts.HubScreen.click;
import static hosts.HubScreen.idle;
import static hosts.HubScreen.openSection;
import static hosts.HubScreen.text;
import static hosts.HubScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.textfield.TextInputLayout;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyChooserActivity;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.di.DependencyContainer;
import app.identity.editor.IdentityEditorFragment;
import app.identity.editor.KeychainFragment;

/**
 * Keychain -> + -> SSH key: a key is pasted, generated or imported from a file, and the key editor
 * or the generator stores it in the keychain; a key file another app opens reaches the hub's key editor;
 * Keychain -> + -> Identity saves a new identity.
 */
@RunWith(RobolectricTestRunner.class)
public class SshKeysTest {

    @Test
    public void aPastedKeyShowsItsPublicKeyAndSaveListsIt() throws Exception {
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.ED25519);
        ByteArrayOutputStream privateKey = new ByteArrayOutputStream();
        pair.writeOpenSSHv1PrivateKey(privateKey, null);
        String publicKey = "ssh-ed25519 " + Base64.getEncoder().encodeToString(pair.getPublicKeyBlob());
        putOnClipboard(privateKey.toString("US-ASCII"));
        ActivityController<SshNavigationDrawerActivity> hub = startKeychain();

        FragmentNavigationContainerActivity flow = chooseAddKey(hub.get(), R.id.paste_key_action);
        View editor = flow.getWindow().getDecorView();
        await(() -> publicKey.equals(text(editor, R.id.ssh_key_public_key_edit)) ? true : null, "the public key");
        type(editor, R.id.ssh_key_label_edit, "laptop");
        click(editor, R.id.ssh_key_save_button);

        Intent result = finishedWithResult(flow);
        long keyId = result.getLongExtra("new_ssh_key_id", 0);
        SshKeyDBModel stored = DependencyContainer.getInstance().getSshKeyDBAdapter().getItemByLocalId(keyId);
        assertEquals(publicKey, stored.getPublicKey());
        hub.pause().resume();
        idle();
        assertNotNull(HubScreen.rowOf(hub.get(), "laptop"));
    }

    @Test
    public void textThatIsNoKeyIsRefused() {
        putOnClipboard("just some words");
        ActivityController<SshNavigationDrawerActivity> hub = startKeychain();

        FragmentNavigationContainerActivity flow = chooseAddKey(hub.get(), R.id.paste_key_action);
        View screen = flow.getWindow().getDecorView();
        TextInputLayout input = await(() -> screen.findViewById(R.id.input_layout_for_private_key), "the paste step");
        assertEquals(flow.getString(R.string.ssh_key_not_a_private_key), String.valueOf(input.getError()));
        click(screen, R.id.validate_private_key);
        assertEquals(flow.getString(R.string.ssh_key_not_a_private_key), String.valueOf(input.getError()));
        assertTrue(DependencyContainer.getInstance().getSshKeyDBAdapter().getItemListWhichNotDeleted().isEmpty());
    }

    @Test
    public void generateMakesAnEd25519KeyThatIsListed() {
        ActivityController<SshNavigationDrawerActivity> hub = startKeychain();

        FragmentNavigationContainerActivity flow = chooseAddKey(hub.get(), R.id.generate_key_action);
        View generator = flow.getWindow().getDecorView();
        type(generator, R.id.generate_key_label_edit, "ci");
        click(generator, R.id.generate_key_button);

        Intent result = finishedWithResult(flow);
        SshKeyDBModel stored = DependencyContainer.getInstance().getSshKeyDBAdapter()
                .getItemByLocalId(result.getLongExtra("new_ssh_key_id", 0));
        assertEquals("ssh-ed25519", stored.getKeyType());
        assertTrue(stored.getPrivateKey().startsWith("-----BEGIN OPENSSH PRIVATE KEY-----"));
        hub.pause().resume();
        idle();
        assertNotNull(HubScreen.rowOf(hub.get(), "ci"));
    }

    @Test
    public void importPicksAFileAndReachesTheEditor() throws Exception {
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.ECDSA, 256);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "id_ecdsa");
        try (java.io.OutputStream out = Files.newOutputStream(file.toPath())) {
            pair.writeOpenSSHv1PrivateKey(out, null);
        }
        ActivityController<SshNavigationDrawerActivity> hub = startKeychain();
        chooseAddSheetChoice(hub.get(), R.id.import_key_action);

        ShadowActivity.IntentForResult pick = shadowOf(hub.get()).getNextStartedActivityForResult();
        assertEquals(SshKeyChooserActivity.class.getName(), pick.intent.getComponent().getClassName());
        SshKeyChooserActivity chooser = Robolectric.buildActivity(SshKeyChooserActivity.class, pick.intent).setup().get();
        Intent documents = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, documents.getAction());
        shadowOf(chooser).receiveResult(documents, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent picked = finishedWithResult(chooser);
        shadowOf(hub.get()).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        idle();

        FragmentNavigationContainerActivity flow = startedFlow(hub.get());
        View editor = flow.getWindow().getDecorView();
        String publicKey = "ecdsa-sha2-nistp256 " + Base64.getEncoder().encodeToString(pair.getPublicKeyBlob());
        await(() -> publicKey.equals(text(editor, R.id.ssh_key_public_key_edit)) ? true : null, "the public key");
        assertEquals("id_ecdsa", text(editor, R.id.ssh_key_label_edit));
    }

    @Test
    public void aKeyFileOpenedFromAnotherAppResolvesToTheHubAndSaveListsIt() throws Exception {
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.ED25519);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "id_ed25519");
        try (java.io.OutputStream out = Files.newOutputStream(file.toPath())) {
            pair.writeOpenSSHv1PrivateKey(out, null);
        }
        Robolectric.setupContentProvider(FilesProvider.class, "files.example");
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo asText = packageManager.resolveActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "text/plain"), 0);
        assertEquals(SshNavigationDrawerActivity.class.getName(), asText == null ? null : asText.activityInfo.name);
        Intent open = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("content://files.example/id_ed25519"), "application/octet-stream");
        ResolveInfo resolved = packageManager.resolveActivity(open, 0);
        assertEquals(SshNavigationDrawerActivity.class.getName(), resolved == null ? null : resolved.activityInfo.name);

        HubScreen.bindSessionService();
        SshNavigationDrawerActivity hub = (SshNavigationDrawerActivity) Robolectric.buildActivity(
                Class.forName(resolved.activityInfo.name).asSubclass(Activity.class), open).setup().get();
        idle();
        FragmentNavigationContainerActivity flow = startedFlow(hub);
        View editor = flow.getWindow().getDecorView();
        String publicKey = "ssh-ed25519 " + Base64.getEncoder().encodeToString(pair.getPublicKeyBlob());
        await(() -> publicKey.equals(text(editor, R.id.ssh_key_public_key_edit)) ? true : null, "the public key");
        assertEquals("id_ed25519", text(editor, R.id.ssh_key_label_edit));
        click(editor, R.id.ssh_key_save_button);

        finishedWithResult(flow);
        openSection(hub, R.id.keychains_nav_item);
        await(() -> HubScreen.content(hub) instanceof KeychainFragment ? HubScreen.viewWithText(hub.getWindow().getDecorView(), "id_ed25519") : null,
                "the key listed");
        assertEquals(publicKey, DependencyContainer.getInstance().getSshKeyDBAdapter().getItemListWhichNotDeleted().get(0).getPublicKey());
    }

    @Test
    public void aNewIdentityIsSavedAndListed() throws Exception {
        SshNavigationDrawerActivity hub = startKeychain().get();
        click(hub, R.id.material_fab);
        clickInSheet(hub, "KeychainModalActionBottomSheet", R.id.new_identity_action);
        type(hub, R.id.title_edit_text, "Ops");
        type(hub, R.id.username_edit_text, "root");
        shadowOf(hub).clickMenuItem(R.id.save);

        await(() -> HubScreen.content(hub) instanceof KeychainFragment ? HubScreen.viewWithText(hub.getWindow().getDecorView(), "Ops") : null,
                "the identity listed");
        assertEquals("root", DependencyContainer.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted().get(0).getUsername());
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void selectedKeysAndAnIdentityAreDeletedAndTheIdentityEditorTakesTheBarOver() {
        DependencyContainer container = DependencyContainer.getInstance();
        for (String key : new String[] {"Keep key", "Drop key", "Old key"}) {
            container.getSshKeyApiAdapter().postItem(new SshKeyDBModel(key, null, "private", "public"));
        }
        container.getIdentityApiAdapter().postItem(new IdentityDBModel("root", "pw", "Ops box", true));
        SshNavigationDrawerActivity hub = startKeychain().get();
        BottomAppBar bar = hub.findViewById(R.id.bottom_app_bar);
        View fab = hub.findViewById(R.id.material_fab);

        HubScreen.clickRow(hub, "Ops box");
        assertTrue(HubScreen.content(hub) instanceof IdentityEditorFragment);
        assertFalse(bar.isShown() || fab.isShown());
        hub.onBackPressed();
        idle();
        assertTrue(HubScreen.content(hub) instanceof KeychainFragment && bar.isShown());

        for (String[] selection : new String[][] {{"Old key"}, {"Drop key", "Ops box"}}) {
            HubScreen.longClickRow(hub, selection[0]);
            for (int i = 1; i < selection.length; i++) {
                HubScreen.clickRow(hub, selection[i]);
            }
            bar.getMenu().performIdentifierAction(R.id.delete, 0);
            idle();
        }
        List<String> listed = HubScreen.texts(hub);
        assertTrue(listed.contains("Keep key") && !listed.contains("Drop key") && !listed.contains("Old key") && !listed.contains("Ops box"));
        List<SshKeyDBModel> stored = container.getSshKeyDBAdapter().getItemListWhichNotDeleted();
        assertEquals(List.of("Keep key"), List.of(stored.get(0).getLabel()).subList(0, stored.size()));
        assertTrue(container.getIdentityDBAdapter().getItemListWhichNotDeleted().isEmpty());
    }

    private static ActivityController<SshNavigationDrawerActivity> startKeychain() {
        ActivityController<SshNavigationDrawerActivity> hub = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        idle();
        openSection(hub.get(), R.id.keychains_nav_item);
        return hub;
    }

    private static void putOnClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("key", text));
    }

    /**
     * + then "SSH key" in the keychain's sheet, then the choice in the sheet of ways to add a key.
     */
    private static void chooseAddSheetChoice(SshNavigationDrawerActivity hub, int choiceId) {
        click(hub, R.id.material_fab);
        clickInSheet(hub, "KeychainModalActionBottomSheet", R.id.new_ssh_key_action);
        clickInSheet(hub, "AddSshKeyModalActionBottomSheet", choiceId);
    }

    private static FragmentNavigationContainerActivity chooseAddKey(SshNavigationDrawerActivity hub, int choiceId) {
        chooseAddSheetChoice(hub, choiceId);
        return startedFlow(hub);
    }

    private static void clickInSheet(SshNavigationDrawerActivity hub, String tag, int viewId) {
        Fragment sheet = hub.getSupportFragmentManager().findFragmentByTag(tag);
        click(sheet.requireView(), viewId);
    }

    private static FragmentNavigationContainerActivity startedFlow(SshNavigationDrawerActivity hub) {
        Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
        FragmentNavigationContainerActivity flow =
                Robolectric.buildActivity(FragmentNavigationContainerActivity.class, intent).setup().get();
        idle();
        return flow;
    }

    /**
     * Another app's files, as a file manager hands them out: by name, from the app's files folder.
     */
    public static class FilesProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "application/octet-stream";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static Intent finishedWithResult(Activity activity) {
        await(() -> activity.isFinishing() ? true : null, "the screen to close");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }
}
