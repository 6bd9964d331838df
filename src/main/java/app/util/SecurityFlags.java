package app.util;

import com.server.auditor.ssh.client.app.TermiusStorage;

import settings.Preferences;
import ui.Vault;

/**
 * Reads the protection state live from TermiusStorage on every call; nothing is cached.
 */
public abstract class SecurityFlags {

    public static final SecurityChecks checks = new SecurityChecks();

    /**
     * Items created on this device start in the account's default vault only while the account
     * syncs; signed out, they stay personal.
     */
    public static boolean shouldUseDefaultVault() {
        return TermiusStorage.getInstance().isSyncEnabled();
    }

    public static final class SecurityChecks {

        public final boolean isFullyProtected() {
            // A PIN counts only once it is both enabled and confirmed.
            return TermiusStorage.getInstance().isPinEnabled() && TermiusStorage.getInstance().isPinConfirmed();
        }

        public final boolean isPinEnabled() {
            return TermiusStorage.getInstance().isPinEnabled();
        }

        public final boolean isBiometricOnly() {
            // True when security is on but neither biometric nor PIN is enabled.
            return isSecurityEnabled() && !isBiometricEnabled() && !isPinEnabled();
        }

        public final boolean isBiometricEnabled() {
            return TermiusStorage.getInstance().isBiometricEnabled();
        }

        public final boolean isAnyProtectionEnabled() {
            // An unconfirmed PIN does not count as protection here.
            return this.isBiometricEnabled() || this.isFullyProtected();
        }

        public final boolean isSecurityEnabled() {
            return TermiusStorage.getInstance().isSecurityEnabled();
        }

        /**
         * Vaults come into play once sync has brought the account a team vault.
         */
        public final boolean isVaultsEnabled() {
            for (Vault vault : Preferences.getInstance().getVaults()) {
                if (vault.getId() != null && !vault.isDeleted()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Team vault items change only through the signed-in account that syncs them.
         */
        public final boolean isEditingAllowed() {
            return TermiusStorage.getInstance().isLoggedIn();
        }

        private SecurityChecks() {
        }
    }
}
