package permissions

/**
 * Checks whether the user may change an item of a vault, for an editor: when the item is shown,
 * a refusal locks the form; when the user saves, a refusal locks it with the owner alert and a
 * permission saves.
 */
class EncryptedWithHelper {

    interface Callback {
        fun disableEditing(showAlert: Boolean)

        fun saveAndClose()
    }

    private val permissionChecker = EditPermissionChecker()

    fun checkEditAccess(encryptedWith: Long?, callback: Callback) {
        permissionChecker.checkOnBind(encryptedWith, object : EditPermissionChecker.Callback {
            override fun onEditingAllowed() = Unit

            override fun onEditingRestricted(showOwnerAlert: Boolean) = callback.disableEditing(showOwnerAlert)
        })
    }

    fun checkSaveAccess(encryptedWith: Long?, callback: Callback) {
        permissionChecker.checkOnStart(encryptedWith, object : EditPermissionChecker.Callback {
            override fun onEditingAllowed() = callback.saveAndClose()

            override fun onEditingRestricted(showOwnerAlert: Boolean) = callback.disableEditing(showOwnerAlert)
        })
    }
}
