package editorstate

import com.server.auditor.ssh.client.app.TermiusStorage
import settings.Preferences
import vault.EncryptionFilter

/**
 * How an editor of a paid feature is shown: usable, read only, or locked behind the upgrade.
 */
sealed class EditorState {
    object Enabled : EditorState()
    object Disabled : EditorState()
    object Locked : EditorState()
}

/**
 * The state of the paid editors of an item in a vault: locked without a paid plan, disabled in a
 * vault that the account may not change, enabled otherwise.
 */
class EditorStateProvider {
    fun getState(vaultId: Long?): EditorState = when {
        !TermiusStorage.getInstance().isProUser -> EditorState.Locked
        !EncryptionFilter(Preferences.getInstance()).canModify(vaultId) -> EditorState.Disabled
        else -> EditorState.Enabled
    }
}
