package selection

/**
 * What the vault sheet is opened with and what it hands back: the sheet fills in encryptedWith
 * with the vault the user picked. A null vault is the personal vault; a currentEncryptedWith of
 * -1 stands for a selection spread over several vaults.
 */
data class ConflictItem(
    val currentEncryptedWith: Long?,
    val isEditor: Boolean,
    val action: String,
    val isMixedSelection: Boolean,
    val isPersonalVaultShown: Boolean,
    val hasUnsavedChanges: Boolean,
    val encryptedWith: Long?,
    val credentialsMode: String = NO_CREDENTIALS_SHARING
) {
    companion object {
        const val NO_CREDENTIALS_SHARING = "no_credentials_sharing"
        const val CREDENTIALS_SHARING = "credentials_sharing"
        const val MULTIKEY = "multikey"
    }
}
