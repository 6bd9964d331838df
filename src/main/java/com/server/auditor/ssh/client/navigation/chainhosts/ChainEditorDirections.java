/*
 * Builds the NavDirections object the chain editor navigates with, pairing the host-picker action
 * with a bundle of its arguments.
 */
package com.server.auditor.ssh.client.navigation.chainhosts;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.NavigationLong;
import com.server.auditor.ssh.client.navigation.HostSelectionArgs;

/**
 * Ways out of the host chain editor.
 */
public final class ChainEditorDirections {

    /**
     * Holds only a static factory and is never instantiated.
     */
    private ChainEditorDirections() {
    }

    /**
     * To the host picker, with the arguments HostSelectionArgs reads.
     */
    public static NavDirections actionChainEditorToHostSelection(long[] filteredHostsId, NavigationLong liveHostId) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_chainCalteRia_to_hostSelection;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                // A new bundle is built on each call. The host id travels inside the
                // NavigationLong as a Parcelable, so a null id can be passed.
                Bundle arguments = new Bundle();
                arguments.putLongArray("filteredHostsId", filteredHostsId);
                arguments.putParcelable("liveHostId", liveHostId);
                return arguments;
            }
        };
    }
}
