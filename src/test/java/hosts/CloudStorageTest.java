/*
 * Drives the SFTP section's Cloud storage through Robolectric against an S3 server that a JUnit
 * rule runs with the buckets "photos" and "backups". Each test taps a row in one of the section's
 * two panels, builds the connection picker from the intent the hub started for a result, fills the
 * key fields and the region dialog, and hands the picker's result back to the hub with
 * receiveResult so the panel opens the chosen bucket. Server contents are set and read through the
 * rule's putObject and getObject. Waits go through HubScreen.await, whose suppliers here return
 * null until the awaited state holds.
 */
package hosts;

import static hosts.HubScreen.await;
import static hosts.HubScreen.click;
import static hosts.HubScreen.idle;
import static hosts.HubScreen.texts;
import static hosts.HubScreen.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sftp.SftpConnectionPickerActivity;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import servers.S3ServerRule;

/**
 * SFTP's Cloud storage against the S3 stand-in: a wrong secret is refused at the key fields, the
 * server's keys list its buckets, the bucket picked opens in the list and a file sent from the
 * app's files lands in it; forgotten keys are asked for again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CloudStorageTest {

    /**
     * The bucket list is asserted in the order "backups", "photos", so the tests that click
     * getChildAt(1) open "photos".
     */
    @Rule
    public S3ServerRule s3 = new S3ServerRule("photos", "backups");

    private SshNavigationDrawerActivity hub;

    @Before
    public void openSftpWithTheServersAddress() {
        // commit writes the endpoint synchronously, so the rule's address is stored before the hub
        // is started below.
        TermiusStorage.getInstance().getPreferences().edit().putString("s3_endpoint_url", s3.getEndpoint()).commit();
        // Sign-in happens before startHub, so the hub opens already signed in.
        HubScreen.signInWithAPaidPlan();
        hub = HubScreen.startHub();
        HubScreen.openSection(hub, R.id.sftp_nav_item);
    }

    @Test
    public void theServersKeysOpenABucketAndAFileSentLandsInIt() throws Exception {
        // The key holds a slash, so the bucket's root lists a folder "album", the row awaited once
        // the bucket opens.
        s3.putObject("photos", "album/cat.jpg", new byte[]{1, 2, 3});
        byte[] report = "quarterly".getBytes(StandardCharsets.UTF_8);
        // The file sits under a "private" folder in the app's files dir; after the local picker's
        // first directory is chosen, "report.txt" is awaited in panel 0.
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "private/report.txt");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), report);

        // Panel 1 gets the bucket and panel 0 later gets the app's files, so the send goes from
        // panel 0 into the bucket.
        ShadowActivity.IntentForResult started = pick(list(1), R.string.sftp_cloud_storage);
        Activity picker = picker(started);
        enterKeys(picker, S3ServerRule.ACCESS_KEY, "wrong-secret");
        click(picker.getWindow().getDecorView(), R.id.connect_button);
        // One refusal sets errors on both layouts; only the secret is retyped next, the access key
        // stays.
        assertEquals("The secret token is invalid", await(() -> error(picker, R.id.secret_token_layout), "the refusal"));
        assertEquals("The access key is invalid", error(picker, R.id.access_key_layout));

        type(picker.getWindow().getDecorView(), R.id.secret_token_input, S3ServerRule.SECRET_KEY);
        click(picker.getWindow().getDecorView(), R.id.connect_button);
        // await returns the recycler view once it exists; idle then lets its rows be laid out
        // before texts reads them.
        RecyclerView buckets = await(() -> picker.findViewById(R.id.recycler_view), "the bucket list");
        idle();
        assertEquals(List.of("backups", "photos"), texts(buckets));
        assertNotEquals(View.VISIBLE, ((View) buckets.getParent()).findViewById(R.id.menu_button).getVisibility());
        buckets.getChildAt(1).performClick();
        idle();
        // The picker was built apart from the hub, so its result code and data are handed back by
        // hand with the intent the hub started.
        shadowOf(hub).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        SftpFragment2 cloud = list(1);
        await(() -> rowIn(cloud, "album"), "the bucket's folder in the list");
        // The panel's header shows the bucket's name, not a host's.
        assertEquals("photos", HubScreen.text(cloud.requireView(), R.id.sftp_host_name));

        SftpFragment2 files = list(0);
        ShadowActivity.IntentForResult appFiles = pick(files, R.string.sftp_local_storage);
        Activity localPicker = picker(appFiles);
        // Choosing the first directory finishes the local picker, whose result is then delivered
        // like the cloud one.
        localPicker.findViewById(R.id.first_directory).performClick();
        idle();
        shadowOf(hub).receiveResult(appFiles.intent, shadowOf(localPicker).getResultCode(), shadowOf(localPicker).getResultIntent());
        await(() -> rowIn(files, "report.txt"), "the app's file in the first list");
        // The long click selects the row, which is what brings up the send action clicked next.
        rowIn(files, "report.txt").performLongClick();
        idle();
        click(files.requireView(), R.id.sftp_action_send);
        // getObject stays null until the upload lands; the bytes are then compared exactly with
        // what was written.
        await(() -> s3.getObject("photos", "report.txt"), "the file in the bucket");
        assertArrayEquals(report, s3.getObject("photos", "report.txt"));
        await(() -> rowIn(cloud, "report.txt"), "the file in the bucket's list");
    }

    @Test
    public void aBucketNameRefusedWithAWrongSecretStaysAsTypedAndOpensOnceTheSecretIsRight() {
        s3.putObject("photos", "album/cat.jpg", new byte[]{1, 2, 3});
        ShadowActivity.IntentForResult started = pick(list(1), R.string.sftp_cloud_storage);
        Activity picker = picker(started);
        enterKeys(picker, S3ServerRule.ACCESS_KEY, "wrong-secret");
        // With a bucket typed, the right keys pick it directly: there is no list to click, and the
        // picker is awaited until it finishes.
        type(picker.getWindow().getDecorView(), R.id.specific_bucket_input, "photos");
        click(picker.getWindow().getDecorView(), R.id.connect_button);
        await(() -> error(picker, R.id.secret_token_layout), "the refusal");
        // The refused attempt does not clear the typed bucket name.
        assertEquals("photos", text(picker, R.id.specific_bucket_input));

        type(picker.getWindow().getDecorView(), R.id.secret_token_input, S3ServerRule.SECRET_KEY);
        click(picker.getWindow().getDecorView(), R.id.connect_button);
        await(() -> picker.isFinishing() ? true : null, "the bucket to be picked");
        shadowOf(hub).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        SftpFragment2 cloud = list(1);
        await(() -> rowIn(cloud, "album"), "the bucket's folder in the list");
        assertEquals("photos", HubScreen.text(cloud.requireView(), R.id.sftp_host_name));
    }

    @Test
    public void aFileDeletedInABucketsListGoesFromTheBucket() {
        // The object sits at the bucket's root, so its row is a file, not a folder.
        s3.putObject("photos", "notes.txt", new byte[]{1, 2, 3});
        ShadowActivity.IntentForResult started = pick(list(1), R.string.sftp_cloud_storage);
        Activity picker = picker(started);
        enterKeys(picker, S3ServerRule.ACCESS_KEY, S3ServerRule.SECRET_KEY);
        click(picker.getWindow().getDecorView(), R.id.connect_button);
        RecyclerView buckets = await(() -> picker.findViewById(R.id.recycler_view), "the bucket list");
        idle();
        buckets.getChildAt(1).performClick();
        idle();
        shadowOf(hub).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        SftpFragment2 cloud = list(1);

        await(() -> rowIn(cloud, "notes.txt"), "the file in the bucket's list").performLongClick();
        idle();
        click(cloud.requireView(), R.id.sftp_action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions sit in one supplier, so the wait ends only when the server and the panel
        // both have lost the file.
        await(() -> s3.getObject("photos", "notes.txt") == null && rowIn(cloud, "notes.txt") == null ? true : null,
                "the file to go");
    }

    @Test
    public void forgottenKeysAreAskedForAgain() {
        Activity picker = picker(pick(list(1), R.string.sftp_cloud_storage));
        enterKeys(picker, S3ServerRule.ACCESS_KEY, S3ServerRule.SECRET_KEY);
        click(picker.getWindow().getDecorView(), R.id.connect_button);
        // Connecting with the right keys stores them; this picker is left open.
        await(() -> picker.findViewById(R.id.recycler_view), "the bucket list");

        // A second picker is prefilled with the stored access key and offers the menu holding the
        // forget item.
        Activity again = picker(pick(list(1), R.string.sftp_cloud_storage));
        assertEquals(S3ServerRule.ACCESS_KEY, text(again, R.id.access_key_input));
        click(again.getWindow().getDecorView(), R.id.menu_button);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the forget item instead of tapping
        // the shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.forget_aws_credentials));
        idle();
        assertEquals("", text(again, R.id.access_key_input));
        // Forgetting clears the fields and hides the menu button in the open picker.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.menu_button).getVisibility());

        // A third picker starts with empty fields and no visible menu, so the keys are gone from
        // storage too.
        Activity afterForgetting = picker(pick(list(1), R.string.sftp_cloud_storage));
        assertEquals("", text(afterForgetting, R.id.access_key_input));
        assertEquals("", text(afterForgetting, R.id.secret_token_input));
        assertNotEquals(View.VISIBLE, afterForgetting.findViewById(R.id.menu_button).getVisibility());
    }

    @Test
    public void backFromTheBucketListShowsTheKeysAgain() {
        ComponentActivity picker = (ComponentActivity) picker(pick(list(1), R.string.sftp_cloud_storage));
        enterKeys(picker, S3ServerRule.ACCESS_KEY, S3ServerRule.SECRET_KEY);
        // The same round runs twice, once with the on-screen back button and once with system
        // back; the second round reconnects from the keys screen the first left.
        for (Runnable back : List.<Runnable>of(() -> click(picker.getWindow().getDecorView(), R.id.back_button),
                () -> picker.getOnBackPressedDispatcher().onBackPressed())) {
            click(picker.getWindow().getDecorView(), R.id.connect_button);
            await(() -> picker.findViewById(R.id.recycler_view), "the bucket list");
            back.run();
            await(() -> picker.findViewById(R.id.access_key_input), "the keys screen");
            idle();
            assertNull(picker.findViewById(R.id.recycler_view));
            assertEquals(S3ServerRule.ACCESS_KEY, text(picker, R.id.access_key_input));
            // Whichever dialog was shown last, such as the region dialog, must be closed after
            // going back.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * Pager fragments carry the tag "android:switcher:<pager id>:<position>", so positions 0 and 1
     * return the two panels, or null if that panel was not created.
     */
    private SftpFragment2 list(int position) {
        SftpFragment section = (SftpFragment) HubScreen.content(hub);
        return (SftpFragment2) section.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.sftp_panels + ":" + position);
    }

    /**
     * Taps the list's row with the text and returns the picker it started.
     */
    private ShadowActivity.IntentForResult pick(SftpFragment2 list, int rowText) {
        // The row's text is a string resource, resolved through the hub before searching.
        View row = await(() -> rowIn(list, hub.getString(rowText)), "the row");
        row.findViewById(R.id.clickable_layout).performClick();
        idle();
        // Takes the hub's next start-for-result, which must be the connection picker.
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(SftpConnectionPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static Activity picker(ShadowActivity.IntentForResult started) {
        // setup runs the activity through its lifecycle up to resumed; idle then runs what it
        // posted.
        Activity picker = Robolectric.buildActivity(SftpConnectionPickerActivity.class, started.intent).setup().get();
        idle();
        return picker;
    }

    /**
     * Types the keys and picks the region in the region dialog, as a user does.
     */
    private static void enterKeys(Activity picker, String accessKey, String secretKey) {
        View screen = picker.getWindow().getDecorView();
        type(screen, R.id.access_key_input, accessKey);
        type(screen, R.id.secret_token_input, secretKey);
        click(screen, R.id.region_button);
        // Items are compared with equals against "us-east-1"; if none matches, nothing is clicked
        // and the dialog stays open.
        ListView regions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < regions.getCount(); i++) {
            if ("us-east-1".equals(regions.getItemAtPosition(i))) {
                regions.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /**
     * Climbs from the view showing the text to the ancestor whose parent is a RecyclerView, that
     * is the row; null when no view shows the text.
     */
    private static View rowIn(SftpFragment2 list, String text) {
        View view = HubScreen.viewWithText(list.requireView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String error(Activity picker, int layoutId) {
        // null while the layout shows no error, which keeps await waiting.
        CharSequence error = ((TextInputLayout) picker.findViewById(layoutId)).getError();
        return error != null ? error.toString() : null;
    }

    private static String text(Activity picker, int viewId) {
        return HubScreen.text(picker.getWindow().getDecorView(), viewId);
    }
}
