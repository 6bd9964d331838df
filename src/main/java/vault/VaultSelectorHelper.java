/*
 * Decides whether the vault selector and the move and copy menu items are shown. The decision
 * reads the access level from VaultAccess, together with the lock state and the security flags, on
 * every call, so results track the current flags rather than any cached value. showVaultSelector
 * and bindVaultSelector both fill the selector with the repository's containers and mark the
 * selected vault. Only showVaultSelector adds a listener and the extra flag check.
 */
package vault;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView;

import app.util.SecurityFlags;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class VaultSelectorHelper {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        /**
         * Default-argument bridge: bit 1 of the mask replaces z with true. For example, i = 1
         * calls canShowVaultSelector(true), and i = 0 keeps the caller's z.
         */
        public static boolean canShowVaultSelector$default(Companion companion, boolean z, int i, Object obj) {
            if ((i & 1) != 0) {
                z = true;
            }
            return companion.canShowVaultSelector(z);
        }

        public static void showVaultSelector$default(
                Companion companion,
                VaultSelectorView vaultSelectorView,
                Long vaultId,
                boolean z,
                VaultSelectorView.Listener callback,
                int i,
                Object obj
        ) {
            // Bit 4 of the mask marks the third parameter as defaulted, so z becomes true. The
            // view, the vault id and the callback pass through unchanged.
            if ((i & 4) != 0) {
                z = true;
            }

            companion.showVaultSelector(vaultSelectorView, vaultId, z, callback);
        }

        /**
         * All three conditions must hold: the editing flags are in use, the app is not locked, and
         * the account has a team vault. Any one failing gives false.
         */
        public final boolean canShowVaultSelector(boolean shouldUseEditingFlags) {
            return shouldUseEditingFlags
                    && !TermiusStorage.getInstance().isLocked()
                    && SecurityFlags.checks.isVaultsEnabled();
        }

        /**
         * For FullAccess or ReadOnly, both items are shown. Otherwise move stays visible and copy
         * is hidden. Items missing from the menu are skipped, so menus without them do not fail.
         */
        public final void updateMenuItems(Menu menu) {
            String vaultAccessLevel = VaultAccess.companion.getVaultAccessLevel();
            if (Intrinsics.areEqual("FullAccess", vaultAccessLevel)
                    || Intrinsics.areEqual("ReadOnly", vaultAccessLevel)
            ) {
                MenuItem moveToVaultItem = menu.findItem(R.id.move_to_vault);
                if (moveToVaultItem != null) {
                    moveToVaultItem.setVisible(true);
                }
                MenuItem copyToVaultItem = menu.findItem(R.id.copy_to_vault);
                if (copyToVaultItem != null) {
                    copyToVaultItem.setVisible(true);
                }
            } else {
                MenuItem moveToVaultItem = menu.findItem(R.id.move_to_vault);
                if (moveToVaultItem != null) {
                    moveToVaultItem.setVisible(true);
                }
                MenuItem copyToVaultItem = menu.findItem(R.id.copy_to_vault);
                if (copyToVaultItem != null) {
                    copyToVaultItem.setVisible(false);
                }
            }
        }

        public final void showVaultSelector(
                VaultSelectorView requestedVaultSelectorView,
                Long selectedVaultId,
                boolean shouldUseEditingFlags,
                VaultSelectorView.Listener callback
        ) {
            String vaultAccessLevel = VaultAccess.companion.getVaultAccessLevel();
            // The selector is shown for FullAccess or ReadOnly, or when canShowVaultSelector
            // passes. Otherwise it is removed from the layout with GONE.
            if (Intrinsics.areEqual(vaultAccessLevel, "FullAccess")
                    || Intrinsics.areEqual(vaultAccessLevel, "ReadOnly")
                    || canShowVaultSelector(shouldUseEditingFlags)
                ) {
                requestedVaultSelectorView.setVisibility(View.VISIBLE);
                // The containers are loaded into the view before the selected vault id is applied.
                requestedVaultSelectorView.setupVaults(VaultRepository.Companion.getContainers(), callback);
                requestedVaultSelectorView.setSelectedVault(selectedVaultId);
            } else {
                requestedVaultSelectorView.setVisibility(View.GONE);
            }
        }

        /**
         * Same visibility rule as showVaultSelector, but without the canShowVaultSelector check,
         * and the selector gets no listener.
         */
        public final void bindVaultSelector(VaultSelectorView vaultSelectorView, Long selectedVaultId) {
            String vaultAccessLevel = VaultAccess.companion.getVaultAccessLevel();
            if (Intrinsics.areEqual(vaultAccessLevel, "FullAccess")
                    || Intrinsics.areEqual(vaultAccessLevel, "ReadOnly")
            ) {
                vaultSelectorView.setVisibility(View.VISIBLE);
                vaultSelectorView.setupVaults(VaultRepository.Companion.getContainers(), null);
                vaultSelectorView.setSelectedVault(selectedVaultId);
            } else {
                vaultSelectorView.setVisibility(View.GONE);
            }
        }
    }
}
