/*
 * Local connection editor for creating a new local connection, with a factory that can place it in
 * a group.
 */
package app.ui.connection;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;

import editor.LocalConnectionEditorFragment;

public class CreateLocalFragment extends LocalConnectionEditorFragment {
    public static final Companion Companion = new Companion();

    @Override public int getTitleResId() {
        return R.string.create_new_local;
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        public final CreateLocalFragment create(Long groupId) {
            CreateLocalFragment fragment = new CreateLocalFragment();
            // A null groupId leaves the fragment with no arguments at all, not an empty bundle.
            // Otherwise the id is stored under "group_id".
            if (groupId != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("group_id", groupId.longValue());
                fragment.setArguments(bundle);
            }
            return fragment;
        }
   }

    public static final CreateLocalFragment newInstance(Long groupId) {
        return Companion.create(groupId);
    }
}
