package vault

import settings.Preferences

/**
 * Tells whether items of a vault may be changed on this device: personal items always, team
 * items only while the account still has that vault.
 */
class EncryptionFilter(private val preferences: Preferences) {

    fun canModify(encryptedWith: Long?): Boolean {
        if (encryptedWith == null) return true
        return preferences.getVaults().any { vault -> vault.id == encryptedWith && !vault.isDeleted }
    }
}
