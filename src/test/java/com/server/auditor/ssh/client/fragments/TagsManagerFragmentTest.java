/*
 * Exercises tag management in two ways. The first test drives the tag screen's add, rename and tap
 * dialogs through Robolectric. The second calls TagRepository directly to check per-host tag links
 * and their statuses. The helpers open the fragment in the hub's content frame, fill and confirm
 * the latest dialog, read its field error and find list rows by title. Each UI step is followed by
 * idling the main looper, so clicks, transactions and dialog updates land before the assertions
 * read them.
 */
package com.server.auditor.ssh.client.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.di.DependencyContainer;
import kotlin.Unit;
import repositories.TagRepository;

@RunWith(RobolectricTestRunner.class)
public class TagsManagerFragmentTest {

    @Test
    public void blankAndTakenNamesAndOtherVaultsTagsAreRefused() {
        // The three tags are posted before the activity is built, so the list already shows them
        // when the fragment opens.
        DependencyContainer container = DependencyContainer.getInstance();
        container.getTagApiAdapter().postItem(new TagDBModel("prod"));
        TagDBModel web = new TagDBModel("web");
        container.getTagApiAdapter().postItem(web);
        TagDBModel foreign = new TagDBModel("team");
        // Setting encryptedWith to 99 makes "team" the tag the test name calls another vault's;
        // tapping it later must not check it.
        foreign.setEncryptedWith(99L);
        container.getTagApiAdapter().postItem(foreign);
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        TagsManagerFragment fragment = open(activity, new ArrayList<>());

        fragment.requireView().findViewById(R.id.tags_add_button).performClick();
        idle();
        // A name of only spaces counts as blank. The dialog stays open with the empty-name error,
        // and it is dismissed by hand so the next dialog becomes the latest one that save reads.
        AlertDialog dialog = save("  ");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_empty_tag_name), error(dialog));
        dialog.dismiss();

        // A long click on a row opens the rename dialog for that tag.
        row(fragment, "web").performLongClick();
        idle();
        // Renaming "web" to "prod" clashes with an existing title, so the dialog stays showing
        // with the duplicate error. The same dialog then accepts "staging" and closes. Both the
        // stored tag under web's local id and the visible row must read "staging".
        dialog = save("prod");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_duplicate_tag_name), error(dialog));
        dialog = save("staging");
        assertFalse(dialog.isShowing());
        assertEquals("staging", container.getTagDbAdapter().getItemByLocalId(web.getIdInDatabase()).getTitle());
        assertEquals("staging", row(fragment, "staging").getText().toString());

        // Tapping the other vault's tag leaves its row unchecked and shows a dialog instead. The
        // count of non-deleted tags must still be 3, so neither the rename nor the refusal added
        // or removed a tag.
        row(fragment, "team").performClick();
        idle();
        assertFalse(row(fragment, "team").isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, container.getTagDbAdapter().getItemListWhichNotDeleted().size());
    }

    @Test
    public void aHostKeepsExactlyTheTagsSetOnItAndTheChangesAreMarkedForSync() {
        DependencyContainer container = DependencyContainer.getInstance();
        TagRepository repository = new TagRepository(container.getTagHostDbAdapter(), container.getTagDbAdapter(),
                container.getTagHostApiAdapter(), container.getTagApiAdapter());
        TagDBModel prod = repository.createTag("prod");
        TagDBModel web = repository.createTag("web");
        TagDBModel db = repository.createTag("db");
        // After these two calls there are three links: host 7 with prod and web, and host 8 with
        // db.
        repository.setHostTags(7L, List.of(prod, web));
        repository.setHostTags(8L, List.of(db));
        // The first link the adapter returns gets server id 5 and is saved back, so it counts as
        // already known to the server.
        TagHostDBModel syncedLink = container.getTagHostDbAdapter().getItemListWhichNotDeleted().get(0);
        syncedLink.setIdOnServer(5L);
        container.getTagHostDbAdapter().editByLocalId(syncedLink.getIdInDatabase(), syncedLink);

        // Host 7's tags are replaced with web and db. The test expects the link with a server id
        // to be kept as a STATUS_DELETED row rather than erased, and host 8's tags to stay as they
        // were.
        repository.setHostTags(7L, List.of(web, db));

        assertEquals(List.of("web", "db"), titles(repository.getHostTags(7L)));
        assertEquals(List.of("db"), titles(repository.getHostTags(8L)));
        assertEquals(SyncableModel.STATUS_DELETED,
                container.getTagHostDbAdapter().getItemByLocalId(syncedLink.getIdInDatabase()).getStatus());
        // Every link that is still not deleted, whether newly made or kept, must carry status 1.
        for (TagHostDBModel link : container.getTagHostDbAdapter().getItemListWhichNotDeleted()) {
            assertEquals(1, link.getStatus());
        }
    }

    private static TagsManagerFragment open(SshNavigationDrawerActivity activity, List<TagDBModel> picked) {
        // The fragment starts from an empty long array. The picked list collects whatever tags the
        // listener later receives.
        TagsManagerFragment fragment = TagsManagerFragment.newInstance(new long[0]);
        fragment.setOnTagsSelectedListener(tags -> {
            picked.addAll(tags);
            return Unit.INSTANCE;
        });
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        idle();
        return fragment;
    }

    /**
     * Types the name into the open tag dialog and presses its Save button.
     */
    private static AlertDialog save(String name) {
        // The cast relies on the dialog opened by the preceding click being the newest one
        // Robolectric has seen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialog)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private static String error(AlertDialog dialog) {
        // String.valueOf turns a missing error into "null", so the equality check fails with a
        // readable message instead of a NullPointerException.
        return String.valueOf(((TextInputLayout) dialog.findViewById(R.id.edit_text_dialog_input_layout)).getError());
    }

    /**
     * Only rows currently laid out as children of the list are searched. A title that is not on
     * screen fails the test with an AssertionError that names it.
     */
    private static CheckedTextView row(TagsManagerFragment fragment, String title) {
        RecyclerView list = fragment.requireView().findViewById(R.id.tags_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) list.getChildAt(i);
            if (row.getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("No row " + title);
    }

    /**
     * Order is kept, so the list equality in the second test also checks the order getHostTags
     * returns.
     */
    private static List<String> titles(List<TagDBModel> tags) {
        List<String> titles = new ArrayList<>();
        for (TagDBModel tag : tags) {
            titles.add(tag.getTitle());
        }
        return titles;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
