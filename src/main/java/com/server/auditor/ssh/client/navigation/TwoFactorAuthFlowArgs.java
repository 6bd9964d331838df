/*
 * Carries the action the two-factor flow was opened for. The Builder takes the action and build()
 * wraps it in an immutable object. toBundle() writes it into a new Bundle under the key "action",
 * null included.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

/**
 * Arguments of the two-factor authentication flow: the action it was opened for.
 */
public final class TwoFactorAuthFlowArgs {

    private final String action;

    private TwoFactorAuthFlowArgs(String action) {
        this.action = action;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        return bundle;
    }

    public static final class Builder {
        private final String action;

        public Builder(String action) {
            this.action = action;
        }

        public TwoFactorAuthFlowArgs build() {
            return new TwoFactorAuthFlowArgs(action);
        }
    }
}
