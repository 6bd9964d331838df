package permissions

import settings.Preferences

/**
 * Tells an editor whether its item may be changed: personal items always, items of a team vault
 * only for a role above plain member.
 */
class EditPermissionChecker {

    interface Callback {
        fun onEditingAllowed()

        fun onEditingRestricted(showOwnerAlert: Boolean)
    }

    /**
     * When the user starts editing; a refusal comes with the owner alert.
     */
    fun checkOnStart(vaultId: Long?, callback: Callback) {
        check(vaultId, callback, true)
    }

    /**
     * When the item's fields are shown; a refusal only locks the form.
     */
    fun checkOnBind(vaultId: Long?, callback: Callback) {
        check(vaultId, callback, false)
    }

    private fun check(vaultId: Long?, callback: Callback, showOwnerAlert: Boolean) {
        if (canEdit(vaultId)) {
            callback.onEditingAllowed()
        } else {
            callback.onEditingRestricted(showOwnerAlert)
        }
    }

    private fun canEdit(vaultId: Long?): Boolean {
        if (vaultId == null) return true
        val vault = Preferences.getInstance().getVaults().firstOrNull { it.id == vaultId } ?: return true
        return vault.role != MEMBER_ROLE
    }

    private companion object {
        const val MEMBER_ROLE = "Member"
    }
}
