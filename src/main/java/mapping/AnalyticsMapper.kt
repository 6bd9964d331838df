/*
 * Maps the inputs of vault copy, move and create flows to AnalyticsScreen values. Action strings
 * become flow, form-action and reference enums, and a personal-vault flag or an encryptedWith key
 * becomes vault enums. Entity lists become counts. Every mapper is a stateless function on the
 * companion object. A vault counts as personal when its flag is true or when encryptedWith is
 * null. Action names match exactly and case-sensitively, so "copy" yields null.
 */
package mapping

import analytics.AnalyticsScreen
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import selection.ConflictItem

/**
 * Turns the action names, vault ids and entity lists of the vault flows into the values that
 * analytics reports use.
 */
class AnalyticsMapper {

    /**
     * Keeping the mappers in the companion means they hold no state and need no AnalyticsMapper
     * instance.
     */
    companion object {

        /**
         * Null for any action other than a copy or a move.
         */
        fun toActionFlow(action: String): AnalyticsScreen.ActionFlow? = when (action) {
            "Copy" -> AnalyticsScreen.ActionFlow.COPY
            "Move" -> AnalyticsScreen.ActionFlow.MOVE
            else -> null
        }

        /**
         * True selects PERSONAL and false selects TEAM; toTargetVaultType and flagOf read the same
         * flag for their own report types.
         */
        fun toVaultSelectionKind(isPersonalVault: Boolean): AnalyticsScreen.VaultSelectionKind =
            if (isPersonalVault) AnalyticsScreen.VaultSelectionKind.PERSONAL else AnalyticsScreen.VaultSelectionKind.TEAM

        /**
         * Only null means personal: encryptedWith 0, like any other non-null key, still gives
         * TEAM.
         */
        fun toTargetVault(encryptedWith: Long?): AnalyticsScreen.TargetVault =
            if (encryptedWith == null) AnalyticsScreen.TargetVault.PERSONAL else AnalyticsScreen.TargetVault.TEAM

        /**
         * Counts entries by runtime type and skips anything else. For example, [identity, key,
         * key, host] gives 1 identity and 2 keys, and an empty list gives 0 and 0.
         */
        fun toEntityPayload(entities: List<*>): AnalyticsScreen.EntityPayload = AnalyticsScreen.EntityPayload(
            entities.count { it is IdentityDBModel },
            entities.count { it is SshKeyDBModel }
        )

        /**
         * Null for an action name that is not a form action.
         */
        fun toFormAction(action: String): AnalyticsScreen.FormAction? = when (action) {
            "Create" -> AnalyticsScreen.FormAction.CREATE
            "Copy" -> AnalyticsScreen.FormAction.COPY
            "Move" -> AnalyticsScreen.FormAction.MOVE
            else -> null
        }

        fun toTargetVaultType(isPersonalVault: Boolean): AnalyticsScreen.TargetVaultType =
            if (isPersonalVault) AnalyticsScreen.TargetVaultType.PERSONAL else AnalyticsScreen.TargetVaultType.NOT_MINUSPERSONAL

        /**
         * Follows the same null rule as toTargetVault, but a non-null key reports
         * NOT_MINUSPERSONAL.
         */
        fun toSourceVaultType(encryptedWith: Long?): AnalyticsScreen.SourceVaultType =
            if (encryptedWith == null) AnalyticsScreen.SourceVaultType.PERSONAL else AnalyticsScreen.SourceVaultType.NOT_MINUSPERSONAL

        /**
         * Null for a credentials mode the vault sheets do not offer.
         */
        fun targetOf(credentialsMode: String): AnalyticsScreen.VaultTarget? = when (credentialsMode) {
            // The mode must equal one of the ConflictItem constants exactly, since the when
            // compares strings with equals.
            ConflictItem.NO_CREDENTIALS_SHARING -> AnalyticsScreen.VaultTarget.NO_CREDENTIALS_SHARING
            ConflictItem.CREDENTIALS_SHARING -> AnalyticsScreen.VaultTarget.CREDENTIALS_SHARING
            ConflictItem.MULTIKEY -> AnalyticsScreen.VaultTarget.MULTIKEY
            else -> null
        }

        /**
         * Null for any action other than a copy or a move.
         */
        fun vaultRef(action: String): AnalyticsScreen.VaultRef? = when (action) {
            "Copy" -> AnalyticsScreen.VaultRef.COPY
            "Move" -> AnalyticsScreen.VaultRef.MOVE
            else -> null
        }

        fun flagOf(isPersonalVault: Boolean): AnalyticsScreen.VaultFlag =
            if (isPersonalVault) AnalyticsScreen.VaultFlag.PERSONAL else AnalyticsScreen.VaultFlag.TEAM

        /**
         * Null gives PERSONAL; any key, zero included, gives NOT_MINUSPERSONAL.
         */
        fun keyOf(encryptedWith: Long?): AnalyticsScreen.VaultKey =
            if (encryptedWith == null) AnalyticsScreen.VaultKey.PERSONAL else AnalyticsScreen.VaultKey.NOT_MINUSPERSONAL

        /**
         * Only RuleDBModel entries count, so a list of two rules and one host gives 2.
         */
        fun itemsOf(entities: List<*>): AnalyticsScreen.ItemsRef =
            AnalyticsScreen.ItemsRef(entities.count { it is RuleDBModel })
    }
}
