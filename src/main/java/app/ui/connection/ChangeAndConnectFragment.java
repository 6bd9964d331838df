/*
 * Reuses the local connection editor to edit the connection passed in the arguments and save it as
 * a host. onCreate loads the Parcelable stored under "connection_bundle" into the editor.
 * saveConnection builds a Host from the form, with the local alias hint as its first value and
 * also as the alias when the alias field is blank. It saves the host through the hosts API adapter
 * together with the form's tags and host id, then pops the back stack.
 */
package app.ui.connection;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;

import editor.LocalConnectionEditorFragment;

import app.di.DependencyContainer;

public final class ChangeAndConnectFragment extends LocalConnectionEditorFragment {
    public static final Companion Companion = new Companion();

    @Override public int getTitleResId() {
        return R.string.change_and_connect_fragment;
    }

    @Override
    public void saveConnection() {
        // prepareForSave is called before any form value is read for the new Host.
        prepareForSave();

        Host host = new Host(
                getString(R.string.local_alias_hint),
                TextUtils.isEmpty(getAliasText()) ? getString(R.string.local_alias_hint) : getAliasText(),
                null,
                null,
                getHostModel().localProperties,
                getGroup(),
                getHostModel().isShared
        );
        // The save happens before popping the back stack, so the form's binding and tags are still
        // available when read.
        DependencyContainer.getInstance().getHostsApiAdapter(DependencyContainer.getInstance().getSyncServiceHelper())
                .saveHost(host, getHostModel().hostId, getBinding().tagsView.getTagsList());

        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Nothing is loaded when the arguments or the connection are missing, and the editor
            // keeps its defaults.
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

        public final Fragment create(Connection connection) {
            // The connection is attached through the parent editor's withConnection helper;
            // onCreate looks for it under "connection_bundle".
            ChangeAndConnectFragment fragment = new ChangeAndConnectFragment();
            return LocalConnectionEditorFragment.Companion.withConnection(fragment, connection);
        }
   }

    public static final Fragment newInstance(Connection connection) {
        return Companion.create(connection);
    }
}
