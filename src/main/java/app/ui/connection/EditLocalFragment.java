/*
 * Builds on the create form to edit an existing local connection. The factory attaches the
 * connection through the editor's withConnection helper. onCreate reads it back from the
 * "connection_bundle" argument and passes it to setConnection, but only when both the arguments
 * and the connection are present.
 */
package app.ui.connection;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;

import editor.LocalConnectionEditorFragment;

public final class EditLocalFragment extends CreateLocalFragment {
    public static final Companion Companion = new Companion();

    /**
     * Replaces the create title inherited from CreateLocalFragment.
     */
    @Override public int getTitleResId() {
        return R.string.edit_local;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            Connection connection = (Connection) args.getParcelable("connection_bundle");
            if (connection != null) {
                setConnection(connection);
            }
        }
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        /**
         * The return type is Fragment, not EditLocalFragment, because withConnection's result is
         * returned as it is.
         */
        public final Fragment create(Connection connection) {
            EditLocalFragment fragment = new EditLocalFragment();
            return LocalConnectionEditorFragment.Companion.withConnection(fragment, connection);
        }
   }

    public static final Fragment newInstance(Connection connection) {
        return Companion.create(connection);
    }
}
