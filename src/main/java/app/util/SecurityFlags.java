package app.util;

import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * Reads the protection state live from TermiusStorage on every call; nothing is cached.
 */
public abstract class SecurityFlags {

    public static final SecurityChecks checks = new SecurityChecks();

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

        private SecurityChecks() {
        }
    }
}
