/*
 * Host form for editing an existing connection. The factory attaches the connection as fragment
 * arguments, and the class itself only supplies the edit title, while all other behaviour comes
 * from the base host form.
 */
package fragments;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;

import hostform.HostFormArguments;
import hostform.HostFormFragment;

public final class EditHostFragment extends HostFormFragment {

    public static final Factory FACTORY = new Factory();

    public static Fragment newInstance(Connection connection) {
        return FACTORY.create(connection);
    }

    @Override
    public int getTitleResId() {
        return R.string.edit_host_menu_item;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Same argument setup as the duplicate form, but without any id clearing.
         */
        public final Fragment create(Connection connection) {
            EditHostFragment fragment = new EditHostFragment();
            Fragment fragwithargs = HostFormArguments.Companion.withConnection(fragment, connection);
            return fragwithargs;
        }
    }

}
