package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import com.server.auditor.ssh.client.models.account.EmailAuthentication;

/**
 * Arguments of the account password flow: the account's user name, handed to the flow's first step as the
 * e-mail authentication that MasterPasswordEnterPasswordScreenArgs reads.
 */
public final class MasterPasswordFlowArgs {

    private final String username;

    private MasterPasswordFlowArgs(String username) {
        this.username = username;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("authenticationModel", new EmailAuthentication(username, null, null));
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
