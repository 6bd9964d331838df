/*
 * Maps two security flags to one of three vault access levels. Vaults disabled gives Invisible.
 * Otherwise the level is ReadOnly when editing is not allowed and FullAccess when it is.
 */
package vault;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.util.SecurityFlags;

public abstract class VaultAccess {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        private final boolean isEditingDisabled() {
            return !SecurityFlags.checks.isEditingAllowed();
        }

        /**
         * The editing flag is consulted only when vaults are enabled, and the flags are read again
         * on every call.
         */
        public final String getVaultAccessLevel() {
            boolean checked = SecurityFlags.checks.isVaultsEnabled();
            String accessLevel;
            if (checked) {
                accessLevel = isEditingDisabled()
                        ? "ReadOnly"
                        : "FullAccess";
            } else {
                accessLevel = "Invisible";
            }

            return accessLevel;
        }
    }
}
