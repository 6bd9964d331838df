/*
 * Edits a host's Telnet credentials. onDataBound stores the host's properties, the group's
 * properties and the group, then render sends the mode, field states, hints and buttons to the
 * view and ends with renderInheritance, which fills in group values wherever the host's own are
 * blank. Every public handler that changes state or the view runs inside presenterScope.launch.
 * Typed user names and passwords go into the host's inline identity. Choosing a keychain identity
 * replaces it with a copy loaded from the database, and detaching removes it. editedProperties is
 * the object passed to onDataBound, so the edits change that object in place.
 */
package com.server.auditor.ssh.client.presenters

import app.di.DependencyContainer
import app.util.IdentityResolver
import com.server.auditor.ssh.client.contracts.IdentityEditView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.properties.TelnetProperties
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout.EditMode
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout.FieldMode
import kotlinx.coroutines.launch
import moxy.presenterScope
import selection.ConflictItem

/**
 * The Telnet section's credentials: a user name and password of the host's own, or an identity
 * from the keychain, with the group's showing through where the host sets none. Telnet has no
 * keys, so the key section stays hidden.
 */
class TelnetConfigEditorPresenter : BaseConfigEditorPresenter<IdentityEditView>() {

    private val identityResolver = IdentityResolver()
    private var editedProperties = TelnetProperties()
    /**
     * Holds the groupProperties given to onDataBound; its identity is the baseline that inherited
     * values are resolved against.
     */
    private var originalProperties: TelnetProperties? = null
    private var group: GroupDBModel? = null
    /**
     * Starts as NO_CREDENTIALS_SHARING and is kept here so that every render sends the current
     * mode to the view again.
     */
    private var credentialsMode = ConflictItem.NO_CREDENTIALS_SHARING

    override fun requiresKey(): Boolean = false

    fun onDataBound(properties: TelnetProperties, groupProperties: TelnetProperties?, groupModel: GroupDBModel?) {
        presenterScope.launch {
            editedProperties = properties
            originalProperties = groupProperties
            group = groupModel
            render()
        }
    }

    fun onUsernameChanged(username: String) {
        presenterScope.launch {
            val identity = editedProperties.identity
            // An unchanged value is ignored, with a null stored name counting as "". Any edit is
            // also ignored while a visible identity is attached, so these fields never change a
            // keychain entry.
            if (identity?.username.orEmpty() == username || identity?.isVisible == true) return@launch
            // With no identity yet, a new Identity is made to hold the text. The stored name is
            // trimmed, so " root " is saved as "root", but the check above compares the untrimmed
            // text.
            editedProperties.identity = (identity ?: Identity()).also { it.username = username.trim() }
            // Only the inherited values are redrawn; the mode and field state stay as they are.
            renderInheritance()
        }
    }

    fun onPasswordChanged(password: String) {
        presenterScope.launch {
            val identity = editedProperties.identity
            // Same rules as the user name, except that the password is stored as typed, without
            // trimming.
            if (identity?.password.orEmpty() == password || identity?.isVisible == true) return@launch
            editedProperties.identity = (identity ?: Identity()).also { it.password = password }
            renderInheritance()
        }
    }

    fun onAttachIdentityRequested() {
        presenterScope.launch {
            // Passes the group's encryptedWith value, which is null without a group, and whether
            // the host has a group at all.
            viewState.updateIdentity(group?.encryptedWith, group != null)
        }
    }

    fun onIdentityContainerRequested() = onAttachIdentityRequested()

    fun onDetachIdentityRequested() {
        presenterScope.launch {
            // Dropping the whole identity also clears the inline user name and password, so the
            // next render returns to USERNAME mode.
            editedProperties.identity = null
            render()
        }
    }

    /**
     * Telnet signs in with a user name and password only; the key buttons are never shown.
     */
    fun onAttachKeyRequested() = Unit

    fun onDetachKeyRequested() = Unit

    fun onIdentityChosen(item: Any?) {
        presenterScope.launch {
            // Nothing changes for a non-Identity item, for an Identity with a null id, or when the
            // database finds no row for that id.
            val model = (item as? Identity)?.id?.let {
                DependencyContainer.getInstance().identityDBAdapter.getItemByLocalId(it)
            } ?: return@launch
            // The copy is built from the stored row, with the key slot set to null and the row's
            // idInDatabase as its id.
            editedProperties.identity = Identity(model.title, model.username, model.password, null,
                model.idInDatabase, model.isVisible, model.encryptedWith)
            render()
        }
    }

    fun onCharsetActionRequested() {
        presenterScope.launch { viewState.showEmptyView() }
    }

    fun onColorSchemeActionRequested() {
        presenterScope.launch { viewState.hideEmptyView() }
    }

    fun onCharsetSelected(charset: String?) {
        presenterScope.launch { editedProperties.charset = charset }
    }

    fun onColorSchemeSelected(colorScheme: String?) {
        presenterScope.launch { editedProperties.colorScheme = colorScheme }
    }

    /**
     * Toggles between the two sharing modes. Because only CREDENTIALS_SHARING maps to
     * NO_CREDENTIALS_SHARING, a current MULTIKEY mode becomes CREDENTIALS_SHARING.
     */
    fun onCredentialsModeSelectorRequested() = onCredentialsModeChanged(
        if (credentialsMode == ConflictItem.CREDENTIALS_SHARING) ConflictItem.NO_CREDENTIALS_SHARING
        else ConflictItem.CREDENTIALS_SHARING
    )

    fun onCredentialsModeChanged(mode: String) {
        presenterScope.launch {
            credentialsMode = mode
            viewState.setCredentialsMode(mode)
        }
    }

    fun onMultikeyRequested() = onCredentialsModeChanged(ConflictItem.MULTIKEY)

    fun onRevealPasswordChanged(isChecked: Boolean) = Unit

    fun onIdentityFlagsChanged(hasPassword: Boolean, hasKey: Boolean) {
        presenterScope.launch { render() }
    }

    fun onSaveClicked() = markSaving()

    fun onDoneClicked() = clearSaveState()

    fun onPauseRequested() = clearSaveState()

    private fun render() {
        val identity = editedProperties.identity
        val visible = identityResolver.isIdentityVisible(identity)
        // A visible identity gives IDENTITY mode with Attached fields; a hidden or absent one
        // gives USERNAME mode with Detached fields.
        viewState.setMode(if (visible) EditMode.IDENTITY else EditMode.USERNAME)
        viewState.setFieldMode(if (visible) FieldMode.Attached else FieldMode.Detached, true)
        viewState.setCredentialsMode(credentialsMode)
        // For a visible identity the hint is its title, or its user name when the title is blank;
        // for example, title "" and user name "admin" give "admin". For an inline identity the
        // hint is its user name.
        viewState.showHint(identity?.takeIf { visible }?.title?.takeIf { it.isNotBlank() } ?: identity?.username)
        // The comment and label carry the inline user name and password, and are null while a
        // visible identity is attached.
        viewState.showComment(identity?.takeUnless { visible }?.username)
        viewState.showLabel(identity?.takeUnless { visible }?.password)
        // The save button shows only for inline credentials, and the name field is enabled only
        // for a visible identity. Saving is disabled again on every render.
        viewState.setSaveButtonVisible(!visible)
        viewState.setNameEnabled(visible)
        viewState.setSaveEnabled(false)
        renderInheritance()
    }

    /**
     * The group's user name and password show while the host's own fields are empty.
     */
    private fun renderInheritance() {
        val identity = editedProperties.identity
        val baseline = originalProperties?.identity
        val title = group?.title.orEmpty()
        val username = identityResolver.resolveUsername(identity, baseline)
        val password = identityResolver.resolvePassword(identity, baseline)
        // A value counts as inherited only when the host's own is blank and the resolved one is
        // not. For example, with a null host user name and a resolved "ops", the hostname slot
        // shows "ops" and the username slot shows the group title.
        val usernameInherited = identity?.username.isNullOrBlank() && !username.isNullOrBlank()
        val passwordInherited = identity?.password.isNullOrBlank() && !password.isNullOrBlank()
        viewState.showHostname(username?.takeIf { usernameInherited })
        viewState.showUsername(if (usernameInherited) title else "")
        // An inherited password is passed through maskPassword before it is shown; otherwise null
        // is sent.
        viewState.showTitle(password?.takeIf { passwordInherited }?.let { maskPassword(it) })
        viewState.showPassword(if (passwordInherited) title else "")
        // Shows the group title only when isOnlySecondVisible holds for the host and group
        // identities, and "" otherwise.
        viewState.showPassphrase(if (identityResolver.isOnlySecondVisible(identity, baseline)) title else "")
    }
}
