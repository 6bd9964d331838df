/*
 * Drives the hub's two-panel SFTP section against the JUnit rule's SSH server, whose SFTP root is
 * a temporary folder that the tests fill and read through getRoot. Each test begins with
 * connectFirstList, which signs in, saves the host as box, builds the hub and stores the hub and
 * its controller in fields that the other helpers read. Lists are found by the pager's fragment
 * tags, rows by their text and selection actions through the list's action mode. After each step
 * the test waits with await on a supplier that answers null until the app has caught up, and the
 * checks end by waiting for the progress dialogs to leave.
 */
package hosts;

import static hosts.HubScreen.await;
import static hosts.HubScreen.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sftp.SftpConnectionPickerActivity;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment2;
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager;
import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Random;
import java.util.function.Supplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.di.ServiceLocator;
import servers.SshServerRule;
import terminal.TerminalSession;

/**
 * The SFTP section with a saved host on an SSH server of this machine whose SFTP shows a
 * temporary folder: the first list connects after the host key and the password and shows the
 * folder; a folder made, a file renamed, its permissions and a removal land on the server; files
 * and folders go to the app's own files in the second list, a file there is renamed, and they go back. Edit in
 * terminal opens the file in the host's open terminal, and says when the host has none. A connection lost while a
 * folder opens or a file is sent leaves the host picker with no dialog over it, and the host connects again; so
 * does a failed connection. Home while a folder opens or the connection is lost crashes nothing. The selection bar
 * lies over the top bar, and at night too it tells a disabled item from an enabled one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SftpSessionsTest {

    /**
     * The lost-connection test uses stop and restart to cut the link and bring the server back.
     */
    @Rule
    public SshServerRule server = new SshServerRule("user", "secret");

    /**
     * Set by connectFirstList; tapRowAndPressHome drives its lifecycle to send the hub to the
     * background and back.
     */
    private ActivityController<SshNavigationDrawerActivity> hubController;
    /**
     * The hub built by connectFirstList; list, the host picker checks and the top-bar check look
     * up its views.
     */
    private SshNavigationDrawerActivity hub;

    @Test
    public void aSavedHostListsTheServersFolderAndItsChangesLandThere() throws IOException {
        // docs and notes.txt are put in the SFTP root before the list connects, so the first
        // listing holds them.
        Path root = server.getRoot();
        Files.createDirectory(root.resolve("docs"));
        Files.write(root.resolve("notes.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        SftpFragment2 remote = connectFirstList();
        await(() -> rowIn(remote, "docs"), "the server's folder in the list");
        // The message is what shows when the hub's bottom bar is still visible over the list's own
        // bar.
        assertEquals("the hub's bottom bar over the list's own", View.GONE, hub.requireViewById(R.id.bottom_app_bar).getVisibility());
        awaitNoProgressDialog();

        // New folder asks for a name in a dialog; the wait ends only when the folder is on disk
        // and its row is listed.
        click(remote, R.id.sftp_action_new_folder);
        answerLatestDialog("made");
        await(() -> Files.isDirectory(root.resolve("made")) ? rowIn(remote, "made") : null, "the new folder");
        awaitNoProgressDialog();

        // A long click starts selection mode, and its bar must sit exactly where the top bar is.
        longClickRow(remote, "notes.txt");
        assertSelectionBarOverTopBar();
        actionModeOf(remote).getMenu().performIdentifierAction(R.id.rename, 0);
        answerLatestDialog("renamed.txt");
        await(() -> Files.exists(root.resolve("renamed.txt")) && !Files.exists(root.resolve("notes.txt"))
                ? rowIn(remote, "renamed.txt") : null, "the renamed file");

        longClickRow(remote, "renamed.txt");
        actionModeOf(remote).getMenu().performIdentifierAction(R.id.permission, 0);
        // 600 in octal gives the owner read and write and gives nothing to the group or to others,
        // which is rw-------; the wait needs both that mode on disk and a listed line that starts
        // with -rw------- and a space.
        answerLatestDialog("600");
        await(() -> "rw-------".equals(permissionsOf(root.resolve("renamed.txt")))
                && HubScreen.texts(remote.requireView()).stream().anyMatch(line -> line.startsWith("-rw------- "))
                ? true : null, "the permissions");

        // Two long clicks select two folders; the count reads 2 selected and Delete is offered,
        // and then the confirm dialog's positive button runs it.
        longClickRow(remote, "docs");
        longClickRow(remote, "made");
        assertEquals("2 selected", HubScreen.text(remote.requireView(), R.id.sftp_selection_count));
        assertEquals(View.VISIBLE, remote.requireView().findViewById(R.id.sftp_action_delete).getVisibility());
        click(remote, R.id.sftp_action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both folders must be gone from disk, and the made row from the list.
        await(() -> !Files.exists(root.resolve("made")) && !Files.exists(root.resolve("docs"))
                && rowIn(remote, "made") == null ? true : null, "the folders to go");
        awaitNoProgressDialog();
    }

    @Test
    public void aFileGoesToTheLocalListAndBackWithProgress() throws IOException {
        // 100 KiB of bytes from a fixed seed, so the content is the same on each run and can be
        // compared byte for byte.
        byte[] content = new byte[100 * 1024];
        new Random(7).nextBytes(content);
        Files.write(server.getRoot().resolve("data.bin"), content);
        Files.createDirectory(server.getRoot().resolve("back"));
        SftpFragment2 remote = connectFirstList();
        SftpFragment2 local = openAppFilesInSecondList();

        longClickRow(remote, "data.bin");
        click(remote, R.id.sftp_action_send);
        // The transfer dialog is taken as soon as Send is clicked, so its name and progress can be
        // read after it has closed.
        Dialog transfer = ShadowDialog.getLatestDialog();
        // The second list's root is the private folder in the app's files, so a file sent to /
        // lands here.
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "private/data.bin");
        // The wait needs the full length and a closed dialog before the bytes are compared.
        await(() -> copy.length() == content.length && !transfer.isShowing() ? true : null, "the copy on the device");
        assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
        assertEquals("data.bin", ((TextView) transfer.findViewById(R.id.transfer_file_name)).getText().toString());
        ProgressBar progress = transfer.findViewById(R.id.transfer_progress);
        assertEquals(progress.getMax(), progress.getProgress());
        // The finished toast is also awaited; it is read from the latest toast.
        await(() -> RuntimeEnvironment.getApplication().getString(R.string.sftp_transfer_finished)
                .equals(ShadowToast.getTextOfLatestToast()) ? true : null, "the download's end");

        // Opening back in the first list makes it the target of the send below, and the local list
        // must already show the copy.
        clickRow(remote, "back");
        await(() -> "/back".equals(remote.getCurrentPathValue()) && rowIn(local, "data.bin") != null ? true : null,
                "the folder on the server and the copy in the local list");
        awaitNoProgressDialog();
        longClickRow(local, "data.bin");
        actionModeOf(local).getMenu().performIdentifierAction(R.id.rename, 0);
        answerLatestDialog("moved.bin");
        File moved = new File(copy.getParentFile(), "moved.bin");
        // The rename happens on the device's file system: the old name must be gone and the new
        // one listed.
        await(() -> moved.exists() && !copy.exists() ? rowIn(local, "moved.bin") : null, "the renamed copy");
        longClickRow(local, "moved.bin");
        click(local, R.id.sftp_action_send);
        // Sent from the second list, the file lands in the first list's current folder, /back.
        Path returned = server.getRoot().resolve("back/moved.bin");
        await(() -> Files.exists(returned) && returned.toFile().length() == content.length ? true : null,
                "the file back on the server");
        assertArrayEquals(content, Files.readAllBytes(returned));
        await(() -> RuntimeEnvironment.getApplication().getString(R.string.sftp_transfer_finished)
                .equals(ShadowToast.getTextOfLatestToast()) ? true : null, "the transfer's end");
        awaitNoProgressDialog();
    }

    @Test
    public void aFolderGoesWithEverythingInItBothWays() throws IOException {
        Path tree = server.getRoot().resolve("tree");
        // Three levels: tree with a.txt, tree/sub with b.txt and tree/sub/deeper with c.txt, of 1,
        // 2 and 3 bytes.
        Files.createDirectories(tree.resolve("sub/deeper"));
        Files.write(tree.resolve("a.txt"), "a".getBytes(StandardCharsets.UTF_8));
        Files.write(tree.resolve("sub/b.txt"), "bb".getBytes(StandardCharsets.UTF_8));
        Files.write(tree.resolve("sub/deeper/c.txt"), "ccc".getBytes(StandardCharsets.UTF_8));
        Files.createDirectory(server.getRoot().resolve("copies"));
        SftpFragment2 remote = connectFirstList();
        SftpFragment2 local = openAppFilesInSecondList();

        longClickRow(remote, "tree");
        click(remote, R.id.sftp_action_send);
        File copied = new File(RuntimeEnvironment.getApplication().getFilesDir(), "private/tree");
        // The wait keys on the deepest file reaching its 3 bytes and on the tree row in the local
        // list; the shallower files are read after it.
        await(() -> new File(copied, "sub/deeper/c.txt").length() == 3 && rowIn(local, "tree") != null ? true : null,
                "the folder on the device");
        assertEquals("a", read(new File(copied, "a.txt")));
        assertEquals("bb", read(new File(copied, "sub/b.txt")));

        // copies becomes the first list's folder before the tree is sent back, so the tree lands
        // as copies/tree.
        clickRow(remote, "copies");
        await(() -> "/copies".equals(remote.getCurrentPathValue()) ? true : null, "the copies folder");
        longClickRow(local, "tree");
        click(local, R.id.sftp_action_send);
        Path back = server.getRoot().resolve("copies/tree");
        await(() -> back.resolve("sub/deeper/c.txt").toFile().length() == 3 ? true : null, "the folder on the server");
        assertEquals("a", read(back.resolve("a.txt").toFile()));
        assertEquals("bb", read(back.resolve("sub/b.txt").toFile()));
    }

    @Test
    public void editInTerminalOpensTheFileInTheTerminalOpenedAfterTheListAndSaysWhenItHasEnded() throws IOException {
        Files.write(server.getRoot().resolve("notes.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        // The first list connects first; the terminal is opened afterwards from the hosts section
        // on the same host.
        SftpFragment2 first = connectFirstList();
        await(() -> rowIn(first, "notes.txt"), "the server's file");
        HubScreen.openSection(hub, R.id.hosts_nav_item);
        HubScreen.clickRow(hub, "box");
        // The test answers only the password here; the host key was accepted in connectFirstList.
        int sessionId = awaitPrompt(ConnectionFlowManager.Prompt.Input.class).getSessionId();
        assertTrue(flow().submitInput(sessionId, "secret"));
        // The terminal counts once the manager holds a connected session under the prompt's
        // session id.
        TerminalSession terminal = await(() -> {
            TerminalSession session = SessionManager.getInstance().getTerminalSession(sessionId);
            return session != null && session.isConnected() ? session : null;
        }, "the terminal");
        // The server's shell stands in for vi with a function that tells what it was given.
        terminal.putText("vi() { echo \"editing $1\"; }\n");

        HubScreen.openSection(hub, R.id.sftp_nav_item);
        SftpFragment2 remote = list(0);
        await(() -> rowIn(remote, "notes.txt"), "the listing again");
        // Back in the SFTP section, the first list is taken again and its host name reads
        // 127.0.0.1.
        assertEquals("127.0.0.1", HubScreen.text(remote.requireView(), R.id.sftp_host_name));
        longClickRow(remote, "notes.txt");
        actionModeOf(remote).getMenu().performIdentifierAction(R.id.edit_in_terminal, 0);
        // (?s) lets .* run across screen lines, and /+ takes one or more slashes, so both editing
        // /notes.txt and editing //notes.txt match.
        await(() -> terminal.getEmulator().getScreenText().matches("(?s).*editing /+notes\\.txt.*") ? true : null,
                "vi on the file in the terminal");

        SessionManager.getInstance().disconnectTerminalSession(sessionId);
        await(() -> SessionManager.getInstance().getTerminalSession(sessionId) == null ? true : null, "the terminal to end");
        longClickRow(remote, "notes.txt");
        actionModeOf(remote).getMenu().performIdentifierAction(R.id.edit_in_terminal, 0);
        // With the terminal gone, the same action only shows the no-terminal toast, which is read
        // at once after the click.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sftp_no_terminal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLostConnectionWhileOpeningAFolderOrSendingLeavesThePickerAndTheHostConnectsAgain() throws IOException {
        Files.createDirectory(server.getRoot().resolve("docs"));
        SftpFragment2 remote = connectFirstList();
        openAppFilesInSecondList();
        // docs is opened while the hub is in the background; the wait ends when the path is /docs
        // and the progress dialog fragment is no longer added.
        tapRowAndPressHome(remote, "docs", () -> "/docs".equals(remote.getCurrentPathValue())
                && !remote.getProgressDialogValue().isAdded() ? true : null, "the folder's listing");
        await(() -> rowIn(remote, ".."), "the folder's rows");
        awaitNoProgressDialog();
        // With the server stopped, going up to .. from the background must end in the session
        // error toast that names 127.0.0.1.
        server.stop();
        tapRowAndPressHome(remote, "..", () -> RuntimeEnvironment.getApplication().getString(R.string.sftp_session_error,
                "127.0.0.1").equals(ShadowToast.getTextOfLatestToast()) ? true : null, "the lost connection");
        awaitHostPicker(remote);

        // A new file on the server tells its listing from the one before.
        try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(server.getRoot().resolve("big.bin").toFile(), "rw")) {
            // 1 << 30 bytes is 1 GiB; the test stops the server as soon as the copy has any bytes,
            // and a file this long keeps the transfer going for the stop to land in it.
            big.setLength(1L << 30);
        }
        server.restart();
        // After restart the host row is tapped again, and the test answers only the password.
        clickRow(remote, "box");
        assertTrue(flow().submitInput(awaitPrompt(ConnectionFlowManager.Prompt.Input.class).getSessionId(), "secret"));
        longClickRow(remote, "big.bin");
        click(remote, R.id.sftp_action_send);
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "private/big.bin");
        await(() -> copy.length() > 0 ? true : null, "the download under way");
        server.stop();
        awaitHostPicker(remote);
    }

    @Test
    @Config(qualifiers = "+night")
    public void afterAFailedConnectionThePickerIsOfferedAndAtNightTheSelectionBarTellsDisabledFromEnabled() throws IOException {
        Files.write(server.getRoot().resolve("motd.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        // A wrong password makes the connection fail; the failed request is found by its state and
        // dismissed through the flow manager.
        SftpFragment2 remote = connectFirstList("wrong");
        InfoActivityRequest failed = await(() -> flow().getRequests().stream()
                .filter(request -> request.getState() == InfoActivityRequest.State.FAILED).findFirst().orElse(null), "the failure");
        assertTrue(flow().dismiss(failed.getSessionId()));
        idle();
        // After the dismissal the first tab reads the choose-connection text, so the picker is
        // offered again.
        assertEquals(hub.getString(R.string.sftp_choose_connection),
                ((TabLayout) hub.findViewById(R.id.tabLayout)).getTabAt(0).getText().toString());
        clickRow(remote, "box");
        assertTrue(flow().submitInput(awaitPrompt(ConnectionFlowManager.Prompt.Input.class).getSessionId(), "secret"));

        longClickRow(remote, "motd.txt");
        assertSelectionBarOverTopBar();
        View bar = hub.findViewById(R.id.action_mode_bar);
        assertNotEquals("a disabled Send and an enabled Delete", ((TextView) HubScreen.viewWithText(bar, "Send")).getCurrentTextColor(),
                ((TextView) HubScreen.viewWithText(bar, "Delete")).getCurrentTextColor());
    }

    private SftpFragment2 connectFirstList() {
        // Connects with the password the server accepts.
        return connectFirstList("secret");
    }

    /**
     * Opens the SFTP section with pro mode set, taps the saved host in the first list and answers
     * the host key and the password in the connection flow.
     */
    private SftpFragment2 connectFirstList(String password) {
        // The host has no stored password, which is why a password prompt comes; the hub and
        // controller set here are the ones every later helper uses.
        HubScreen.signInWithAPaidPlan();
        HubScreen.saveHost("box", "127.0.0.1", new SshProperties(server.getPort(), "user", null, null, null, null, null));
        HubScreen.bindSessionService();
        hubController = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        hub = hubController.get();
        idle();
        HubScreen.openSection(hub, R.id.sftp_nav_item);
        SftpFragment2 remote = list(0);
        clickRow(remote, "box");
        // Both prompts are matched by this server's port, so requests from other connections are
        // passed over.
        assertTrue(flow().acceptFingerprint(awaitPrompt(ConnectionFlowManager.Prompt.Fingerprint.class).getSessionId()));
        assertTrue(flow().submitInput(awaitPrompt(ConnectionFlowManager.Prompt.Input.class).getSessionId(), password));
        return remote;
    }

    /**
     * Taps the row and presses Home before the answer comes; back in the app once it has come.
     */
    private void tapRowAndPressHome(SftpFragment2 list, String text, Supplier<Boolean> answered, String what) {
        View row = await(() -> rowIn(list, text), text);
        View clickable = row.findViewById(R.id.clickable_layout);
        (clickable != null ? clickable : row).performClick();
        // Pause, saving state and stop are what pressing Home does to an activity, so the awaited
        // answer arrives while the hub is stopped.
        hubController.pause().saveInstanceState(new Bundle()).stop();
        await(answered, what);
        // restart and resume bring the hub to the front again, and idle runs what queued up
        // meanwhile.
        hubController.restart().resume();
        idle();
    }

    /**
     * The selection bar lies over the top bar, which stays in its place.
     */
    private void assertSelectionBarOverTopBar() {
        // getLocationInWindow fills in x and y; equal pairs mean that the selection bar's top-left
        // corner is the top bar's.
        int[] bar = new int[2];
        int[] topBar = new int[2];
        hub.findViewById(R.id.action_mode_bar).getLocationInWindow(bar);
        hub.findViewById(R.id.toolbar).getLocationInWindow(topBar);
        assertArrayEquals(topBar, bar);
    }

    /**
     * Picks the local storage in the second list: the picker opens, offers the app's files, and
     * answers the list with them.
     */
    private SftpFragment2 openAppFilesInSecondList() {
        SftpFragment2 local = list(1);
        // Tapping local storage starts the picker for a result; because the start is only
        // recorded, the test builds the picker itself and hands its result back to the hub.
        clickRow(local, RuntimeEnvironment.getApplication().getString(R.string.sftp_local_storage));
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(SftpConnectionPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        SftpConnectionPickerActivity picker = Robolectric.buildActivity(SftpConnectionPickerActivity.class, started.intent)
                .setup().get();
        idle();
        TextView appFiles = picker.findViewById(R.id.first_directory);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sftp_app_files), appFiles.getText().toString());
        appFiles.performClick();
        idle();
        // Picking the app's files finishes the picker, and receiveResult then delivers its result
        // code and intent to the hub.
        assertTrue(picker.isFinishing());
        shadowOf(hub).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The list is ready once it has a session and its path is /.
        await(() -> local.getSftpSessionValue() != null && "/".equals(local.getCurrentPathValue()) ? true : null,
                "the app's files in the second list");
        return local;
    }

    private SftpFragment2 list(int position) {
        // The pager's fragments carry the tag android:switcher:<pager id>:<position>, so position
        // 0 is the first list and 1 the second.
        SftpFragment section = (SftpFragment) HubScreen.content(hub);
        return (SftpFragment2) section.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.sftp_panels + ":" + position);
    }

    private static View rowIn(SftpFragment2 list, String text) {
        // Climbs from the text to the row that is a direct child of the RecyclerView; a text not
        // on screen gives null, which keeps await polling.
        View view = HubScreen.viewWithText(list.requireView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void clickRow(SftpFragment2 list, String text) {
        View row = await(() -> rowIn(list, text), text);
        View clickable = row.findViewById(R.id.clickable_layout);
        (clickable != null ? clickable : row).performClick();
        idle();
    }

    private static void longClickRow(SftpFragment2 list, String text) {
        // await returns the row once it is listed, so the long click waits for it.
        await(() -> rowIn(list, text), text).performLongClick();
        idle();
    }

    private static void click(SftpFragment2 list, int viewId) {
        list.requireView().findViewById(viewId).performClick();
        idle();
    }

    /**
     * The contextual bar the list opened for its selection: its menu holds the list's actions.
     */
    private static ActionMode actionModeOf(SftpFragment2 list) {
        try {
            // The list's private actionMode field is read by reflection; a missing field fails the
            // test.
            java.lang.reflect.Field field = SftpFragment2.class.getDeclaredField("actionMode");
            field.setAccessible(true);
            return (ActionMode) field.get(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The list tells that the connection was lost and offers the hosts again, with no dialog over them.
     */
    private void awaitHostPicker(SftpFragment2 list) {
        await(() -> RuntimeEnvironment.getApplication().getString(R.string.sftp_session_error, "127.0.0.1")
                .equals(ShadowToast.getTextOfLatestToast()) ? rowIn(list, "box") : null, "the host picker");
        assertEquals(hub.getString(R.string.sftp_choose_connection),
                ((TabLayout) hub.findViewById(R.id.tabLayout)).getTabAt(0).getText().toString());
        awaitNoProgressDialog();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // The lost-connection test waits for this same toast twice; clearing the toasts keeps the
        // second wait from matching the first toast.
        ShadowToast.reset();
    }

    /**
     * Neither list leaves its "Connecting to" or "Please wait" dialog on screen once its job is done.
     */
    private static void awaitNoProgressDialog() {
        // A progress dialog is any showing dialog that holds a progress_message view.
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.isShowing()
                && dialog.findViewById(R.id.progress_message) != null) ? true : null, "no progress dialog on screen");
    }

    /**
     * Types into the dialog's text field and confirms it.
     */
    private static void answerLatestDialog(String text) {
        // Idling first lets the dialog that the last click asked for be shown before it is taken
        // as the latest.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Searches the view tree depth-first; the first EditText in child order wins, and a tree
     * without one gives null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String permissionsOf(Path path) {
        try {
            // A missing file throws NoSuchFileException, which is an IOException, so the answer is
            // null and the waiting condition stays false.
            return PosixFilePermissions.toString(Files.getPosixFilePermissions(path));
        } catch (IOException e) {
            return null;
        }
    }

    private static String read(File file) throws IOException {
        // Reads the whole file and decodes it as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The request of a connection to this test's server that asks this.
     */
    private InfoActivityRequest awaitPrompt(Class<?> promptType) {
        return await(() -> {
            for (InfoActivityRequest request : flow().getRequests()) {
                if (promptType.isInstance(request.getPrompt())
                        && request.getConnection().getSafeSshProperties().getPortOrDefaultValue() == server.getPort()) {
                    return request;
                }
            }
            return null;
        }, promptType.getSimpleName());
    }

    private static ConnectionFlowManager flow() {
        return ServiceLocator.getConnectionFlowManager();
    }
}
