package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.models.NavigationLong;

/**
 * Arguments of the host picker of the chain editor: the local ids of the hosts it must not offer
 * under "filteredHostsId", and the vault whose hosts it offers under "liveHostId" (a null value for
 * every vault).
 */
public final class HostSelectionArgs implements NavArgs {
    private final long[] filteredHostsId;
    private final NavigationLong liveHostId;

    private HostSelectionArgs(long[] filteredHostsId, NavigationLong liveHostId) {
        this.filteredHostsId = filteredHostsId;
        this.liveHostId = liveHostId;
    }

    /**
     * Throws IllegalArgumentException when either argument is missing.
     */
    public static HostSelectionArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(HostSelectionArgs.class.getClassLoader());
        long[] filteredHostsId = bundle.getLongArray("filteredHostsId");
        if (filteredHostsId == null) {
            throw new IllegalArgumentException("Required argument \"filteredHostsId\" is missing and does not have an android:defaultValue");
        }
        NavigationLong liveHostId = bundle.getParcelable("liveHostId");
        if (liveHostId == null) {
            throw new IllegalArgumentException("Required argument \"liveHostId\" is missing and does not have an android:defaultValue");
        }
        return new HostSelectionArgs(filteredHostsId, liveHostId);
    }

    public long[] getFilteredHostsId() {
        return filteredHostsId;
    }

    public NavigationLong getLiveHostId() {
        return liveHostId;
    }
}
