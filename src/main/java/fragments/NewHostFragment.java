/*
 * Host form for a new connection, which can be pre-filled. One factory method packs connection
 * type, password, address, username and port into the arguments. The other packs a group id and an
 * optional encryption group id.
 */
package fragments;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;

import hostform.HostFormFragment;
import hostparams.HostConnectionParams;

public final class NewHostFragment extends HostFormFragment {

    public static final Factory FACTORY = new Factory();

    public static NewHostFragment newInstance(HostConnectionParams hostParams) {
        return FACTORY.create(hostParams);
    }

    public static NewHostFragment newInstanceForGroup(Long groupId, Long groupIdForEncryption) {
        return FACTORY.createForGroup(groupId, groupIdForEncryption);
    }

    @Override
    public int getTitleResId() {
        return R.string.new_host_menu_item;
    }

    public static final class Factory {

        private Factory() {
        }

        public final NewHostFragment create(HostConnectionParams hostParams) {
            NewHostFragment fragment = new NewHostFragment();
            // Null params leave the fragment with no arguments at all, rather than an empty
            // bundle.
            if (hostParams != null) {
                Bundle args = new Bundle();
                args.putString("host_connection_type", hostParams.getConnectionType());
                args.putString("host_password", hostParams.getPassword());
                args.putString("host_address", hostParams.getAddress());
                args.putString("host_username", hostParams.getUsername());
                args.putInt("host_port", hostParams.getPort());
                fragment.setArguments(args);
            }
            return fragment;
        }

        public final NewHostFragment createForGroup(Long groupId, Long groupIdForEncryption) {
            NewHostFragment fragment = new NewHostFragment();
            // Without a group id no arguments are set, and the encryption group id is ignored.
            if (groupId != null) {
                Bundle args = new Bundle();
                args.putLong("group_id", groupId);
                // When absent, the bundle simply lacks this key instead of holding a default
                // value.
                if (groupIdForEncryption != null) {
                    args.putLong("parent_group_encrypted_with", groupIdForEncryption);
                }
                fragment.setArguments(args);
            }
            return fragment;
        }
    }

}
