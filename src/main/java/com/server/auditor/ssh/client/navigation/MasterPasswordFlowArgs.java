package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

/**
 * Arguments of the account password flow: the account's user name.
 */
public final class MasterPasswordFlowArgs {

    private final String username;

    private MasterPasswordFlowArgs(String username) {
        this.username = username;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        return bundle;
    }

    public static final class Builder {
        private final String username;

        public Builder(String username) {
            this.username = username;
        }

        public MasterPasswordFlowArgs build() {
            return new MasterPasswordFlowArgs(username);
        }
    }
}
