/*
 * Copies or moves one syncable model into a vault, chosen by the action string. Copy sends a
 * one-item list to CopyToVaultService. Move builds a MoveRequest, derives a MovePlan from it, and
 * hands both to MoveToVaultService along with the credentials-sharing mode.
 */
package vault;

import com.server.auditor.ssh.client.database.models.SyncableModel;

import copy.CopyToVaultService;

import kotlin.jvm.internal.Intrinsics;

import move.MoveToVaultService;

import plan.MovePlan;
import plan.MovePlanBuilder;

import transfer.MoveRequest;

public final class VaultItemActions {
    private final CopyToVaultService modelSyncer = new CopyToVaultService();
    private final MoveToVaultService vaultOperations = new MoveToVaultService();

    private final void copyModel(SyncableModel syncableModel, Long vaultId) {
        // Mask 12 sets bits 4 and 8, which are the third and fourth parameters, so the two null
        // arguments take their defaults.
        CopyToVaultService.copy$default(
                modelSyncer,
                kotlin.collections.CollectionsKt.listOf(new SyncableModel[]{syncableModel}),
                vaultId,
                null,
                null,
                12,
                null
        );
    }

    private final void moveModel(SyncableModel syncableModel, Long vaultId, String credentialsSharingMode, boolean withWorkspaces) {
        final MoveRequest syncRequest = MoveRequest.Companion.create(
                syncableModel,
                credentialsSharingMode,
                vaultId
        );
        // The plan is built from the same request that is passed to the move service, so the two
        // always describe the same move.
        final MovePlan movePlan = MovePlanBuilder.INSTANCE.build(syncRequest);
        // Mask 48 sets bits 16 and 32, which are the fifth and sixth parameters, so the two
        // trailing nulls take their defaults.
        MoveToVaultService.move$default(
                vaultOperations,
                syncRequest,
                movePlan,
                vaultId,
                credentialsSharingMode,
                null,
                null,
                48,
                null
        );
    }

    /**
     * Mask bit 8 defaults the sharing mode to no_credentials_sharing, and bit 16 defaults
     * withWorkspaces to false. For example, i = 24 applies both defaults, and i = 0 keeps the
     * caller's values.
     */
    public static void transferModel$default(VaultItemActions vaultItemActions, SyncableModel syncableModel, String str, Long id, String credentialsSharingMode, boolean withWorkspaces, int i, Object obj) {
        vaultItemActions.transferModel(
                syncableModel,
                str,
                id,
                (i & 8) != 0 ? "no_credentials_sharing" : credentialsSharingMode,
                (i & 16) != 0 ? false : withWorkspaces
        );
    }

    public final void transferModel(SyncableModel entity, String action, Long vaultId, String credentialsSharingMode, boolean withWorkspaces) {
        // Matches Copy or Move exactly and case-sensitively. Any other action, including null,
        // does nothing.
        if (Intrinsics.areEqual(action, "Copy")) {
            copyModel(entity, vaultId);
        } else if (Intrinsics.areEqual(action, "Move")) {
            moveModel(entity, vaultId, credentialsSharingMode, withWorkspaces);
        }
    }
}
