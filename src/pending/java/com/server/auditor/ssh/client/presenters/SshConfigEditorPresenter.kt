package com.server.auditor.ssh.client.presenters

import conflicts.ConflictItem
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.HostEditView
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout.EditMode
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout.FieldMode
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout.PasswordOption
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.history.PairListJsonConverter
import app.util.IdentityResolver
import app.util.SshUriUtils
import keys.SshKeyItem
import kotlinx.coroutines.launch
import moxy.presenterScope

@Suppress("UNUSED", "unused")
class SshConfigEditorPresenter : BaseConfigEditorPresenter<HostEditView>() {

    companion object {
        private const val MODE_MULTIKEY = "multikey"
    }

    private val app = TermiusStorage.getInstance()

    private val databaseHelper =
        DependencyContainer.getInstance()
    private val identityDbAdapter: IdentityDBAdapter = databaseHelper.identityDbAdapter
    private val sshKeyDbAdapter: SshKeyDBAdapter = databaseHelper.sshKeyDbAdapter

    private val identityChecker = IdentityResolver()
    private val variablesMapper = PairListJsonConverter(
        ServiceLocator.jsonConfig
    )

    private var originalProperties: SshProperties? = null
    private var group: GroupDBModel? = null
    private var editedProperties = SshProperties()
    private var credentialsMode = "no_credentials_sharing"
    /**
     * Decoded once on first use from the stored passphrase bytes and then cached for the
     * presenter's lifetime, so later passphrase changes are not reflected. Missing bytes give an
     * empty string.
     */
    private val lazyKeyText: String by lazy {
        val passphrase = app.passphraseBytes ?: ByteArray(0)
        String(passphrase)
    }

    fun updatePassword(password: String) {
        presenterScope.launch {
            // Compared against the untrimmed input, so text differing only by surrounding
            // whitespace still goes through and is stored trimmed.
            val original = editedProperties.identity?.password.orEmpty()
            if (original == password) return@launch

            (editedProperties.identity ?: Identity()).also {
                it.password = password.trim()
                editedProperties.identity = it
            }

            val identity = editedProperties.identity
            val identityKey = originalProperties?.identity
            val resolvedPassword = identityChecker.resolvePassword(identity, identityKey)
            // Enabled only when the field is empty and a password can still be resolved from the
            // baseline identity.
            viewState.setLabelEnabled(password.isBlank() && !resolvedPassword.isNullOrBlank())
        }
    }

    fun loadIdentity(data: Any?) {
        presenterScope.launch {
            val identityItem = (data as? Identity)?.let {
                // Reloaded from the database by local id, so the stored title, password and key
                // are used rather than the passed object's. A non-Identity argument yields null.
                identityDbAdapter.getItemByLocalId(it.id)
            }
            editedProperties.identity = identityItem?.let {
                val sshKey = it.sshKeyId?.let { keyId ->
                    sshKeyDbAdapter.getItemByLocalId(keyId.toLong())
                }
                // The reloaded identity is created with the visible flag set to true.
                Identity(
                    it.title,
                    it.username,
                    it.password,
                    sshKey,
                    it.idInDatabase,
                    true,
                    it.encryptedWith
                )
            }
            identity(editedProperties.identity, originalProperties?.identity, true)
        }
    }

    fun updateUsername(username: String) {
        presenterScope.launch {
            val original = editedProperties.identity?.username.orEmpty()
            if (original == username) return@launch

            // While a visible identity is attached, typed usernames are ignored and the identity
            // stays unchanged.
            editedProperties.identity?.takeIf { it.isVisible }?.let {
                return@launch
            }

            (editedProperties.identity ?: Identity()).also {
                it.username = username.trim()
                editedProperties.identity = it
            }

            val identity = editedProperties.identity
            val identityKey = originalProperties?.identity
            val resolvedUsername = identityChecker.resolveUsername(identity, identityKey)
            viewState.setUsernameEnabled(username.isBlank() && !resolvedUsername.isNullOrBlank())
        }
    }

    fun maybeShowKeyDialog() {
        presenterScope.launch {
            val identity = editedProperties.identity
            // The chooser opens unless a hidden identity already carries a key.
            if (identity == null || identity.isVisible || identity.sshKey == null) {
                showIdentityChooser()
            }
        }
    }

    override fun requiresKey(): Boolean {
        val identityForUser = editedProperties.identity?.takeIf { !it.isVisible }
        // With no hidden identity, a key is required by default. Otherwise the answer depends on
        // whether the hidden identity's username passes the SSH user check.
        return identityForUser?.let { SshUriUtils.isValidSshUser(it.username) } ?: true
    }

    fun loadSshKey(data: Any?) {
        presenterScope.launch {
            // An empty Identity is created first so the key can be attached even when none
            // existed. A non-SshKeyItem argument, or a key not found by local id, clears the key.
            editedProperties.identity = editedProperties.identity ?: Identity()
            (data as? SshKeyItem)
                ?.let { sshKeyDbAdapter.getItemByLocalId(it.id) }
                .also { editedProperties.identity?.sshKey = it }
            val identity = editedProperties.identity
            // Only the key section is refreshed after a key has been picked
            bindSshKeyState(
                identity,
                originalProperties?.identity,
                getGroupTitle(),
                chooseEditorMode(
                    isMultikeyMode(credentialsMode),
                    identityChecker.isIdentityVisible(identity),
                    identityChecker.isOnlySecondVisible(identity, identity)
                ),
                true
            )
        }
    }

    fun showEmptyState() {
        presenterScope.launch {
            viewState.showKeyPicker()
        }
    }

    fun hideIdentityHint() {
        presenterScope.launch {
            viewState.showEmptyView()
        }
    }

    fun clearSummary() {
        presenterScope.launch {
            viewState.showNoIdentities()
        }
    }

    fun showIdentityHint() {
        presenterScope.launch {
            viewState.hideEmptyView()
        }
    }

    fun loadEnvironmentVariable(position: Int) {
        presenterScope.launch {
            variablesMapper.fromJson(editedProperties.environmentVariables)
                .also {
                    // Out-of-range positions, including negative ones and any position on an empty
                    // list, are silently ignored.
                    if (position in 0..it.lastIndex) {
                        val variable = it[position]
                        variablesMapper.toJson(listOf(variable))?.let { json ->
                            viewState.showPortValue(json, position)
                        }
                    }
                }
        }
    }

    fun updateCharset(charset: String?) {
        presenterScope.launch {
            editedProperties.charset = charset
        }
    }

    fun updateColorScheme(scheme: String?) {
        presenterScope.launch {
            editedProperties.colorScheme = scheme
        }
    }

    fun removeEnvironmentVariable(position: Int) {
        presenterScope.launch {
            val variables = variablesMapper.fromJson(editedProperties.environmentVariables)
                .toMutableList()
                .also {
                    // An invalid position leaves the list unchanged, but it is still serialised
                    // back and redisplayed.
                    if (position in 0..it.lastIndex) {
                        it.removeAt(position)
                    }
                }
            editedProperties.environmentVariables = variablesMapper.toJson(variables)
            viewState.showIdentities(variables)
        }
    }

    fun checkIdentityEncryption() {
        presenterScope.launch {
            val identity = editedProperties.identity ?: return@launch

            val keyEncryptedWith = identity.sshKey?.encryptedWith
            val identityEncryptedWith = identity.encryptedWith
            val hasEncrypted = keyEncryptedWith != null || identityEncryptedWith != null
            // With a storedId, the rule depends on the credentials mode. Sharing always drops the
            // key. Otherwise an identity with id -1 drops it only when the identity itself is
            // encrypted, and any other identity drops it only when its key is encrypted. Without a
            // storedId, any encryption on either side drops it.
            if (storedId != null) {
                if (credentialsMode == "credentials_sharing") {
                    resetIdentityKey()
                } else if (identity.id == -1L) {
                    if (identityEncryptedWith != null) {
                        resetIdentityKey()
                    }
                } else if (keyEncryptedWith != null) {
                    resetIdentityKey()
                }
            } else if (hasEncrypted) {
                resetIdentityKey()
            }
        }
    }

    fun resetIdentityKey() {
        presenterScope.launch {
            // A visible identity is replaced by a fresh Identity rather than edited in place, so
            // the visible one keeps its key.
            val identity = editedProperties.identity?.takeUnless { it.isVisible } ?: Identity()
            identity.sshKey = null
            editedProperties.identity = identity
            identity(editedProperties.identity, originalProperties?.identity, true)
        }
    }

    fun showEncryptionNotice() {
        presenterScope.launch {
            viewState.showProxyId(storedId)
        }
    }

    fun updateCredentialsMode(mode: String) {
        presenterScope.launch {
            credentialsMode = mode
            identity(editedProperties.identity, originalProperties?.identity, false)
        }
    }

    fun updateFormVisibility(showIdentity: Boolean, showHost: Boolean) {
        presenterScope.launch {
            viewState.setIdentityEnabled(showIdentity)
            viewState.setHostEnabled(showHost)
        }
    }

    fun updateEnvironmentVariable(variable: Pair<String, String>, position: Int) {
        presenterScope.launch {
            val variables = variablesMapper.fromJson(editedProperties.environmentVariables)
                .toMutableList()
                .also {
                    // The pair is replaced in place, so order and list size are kept. An invalid
                    // position changes nothing.
                    if (position in 0..it.lastIndex) {
                        it[position] = variable
                    }
                }
            editedProperties.environmentVariables = variablesMapper.toJson(variables)
            viewState.showIdentities(variables)
        }
    }

    fun updateProperties(
        updatedProperties: SshProperties,
        originalRosData: SshProperties?,
        initGroup: GroupDBModel?
    ) {
        presenterScope.launch {
            // The previous edits are replaced wholesale. The baseline and group must be set before
            // identity() runs, because it reads both through the shared fields.
            editedProperties = updatedProperties
            originalProperties = originalRosData
            group = initGroup
            identity(editedProperties.identity, originalProperties?.identity, false)
            val variables = variablesMapper.fromJson(editedProperties.environmentVariables)
            viewState.showIdentities(variables)
        }
    }

    fun showIdentityDialog() {
        presenterScope.launch {
            viewState.setProxyChecked(storedId, isCredentialsSharingEnabled())
        }
    }

    fun showIdentityChooser() {
        presenterScope.launch {
            viewState.setIdentityChecked(storedId, isCredentialsSharingEnabled())
        }
    }

    fun showProxy() {
        presenterScope.launch {
            viewState.showProxy(editedProperties.proxy, storedId)
        }
    }

    fun showGroupPicker() {
        presenterScope.launch {
            viewState.showIdentityId(storedId)
        }
    }

    fun showMoveDialog() {
        presenterScope.launch {
            viewState.setConflictItem(
                ConflictItem(
                    storedId,
                    false,
                    "Move",
                    false,
                    true,
                    false,
                    storedId,
                    "no_credentials_sharing"
                ), true
            )
        }
    }

    fun resetIdentity() {
        presenterScope.launch {
            val identity = editedProperties.identity
            // A hidden identity that differs from the baseline is reset to an empty Identity. In
            // every other case the identity becomes null, which falls back to the baseline.
            editedProperties.identity = if (identityChecker.isOnlySecondVisible(identity, originalProperties?.identity)) {
                Identity()
            } else {
                null
            }
            identity(editedProperties.identity, originalProperties?.identity, true)
        }
    }

    fun clearSshKey() {
        presenterScope.launch {
            val identity = editedProperties.identity
            // Only the edited key is cleared. The baseline key, if present, is then offered as the
            // inherited hint.
            identity?.sshKey = null
            editedProperties.identity = identity
            val baseline = originalProperties?.identity?.sshKey
            viewState.showUsername(null)
            viewState.showPassphrase(baseline?.toString())
            viewState.setIdentityVisible(baseline != null)
            viewState.setPasswordOption(PasswordOption.Password, true)
        }
    }

    fun showKeyLabel() {
        presenterScope.launch {
            viewState.showKeyId(storedId)
        }
    }

    fun checkIdentityKey() {
        presenterScope.launch {
            if (!identityChecker.isIdentityVisible(editedProperties.identity)) {
                showIdentityDialog()
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
    }

    fun addEnvironmentVariable(variable: Pair<String, String>) {
        presenterScope.launch {
            val variables = variablesMapper.fromJson(editedProperties.environmentVariables).toMutableList()
            variables.add(variable)
            editedProperties.environmentVariables = variablesMapper.toJson(variables)
            viewState.showIdentities(variables)
        }
    }

    fun hideProgress() {
        presenterScope.launch {
            viewState.setPortEnabled(false)
            viewState.setKeyVisible(false)
            viewState.setProxyEnabled(false)
        }
    }

    /**
     * Shared re-render of every identity-related section. Editor mode is derived once here and
     * reused by all four binders so they agree. Called after any change that can alter which
     * identity, username, password or key is shown.
     */
    private fun identity(
        identity: Identity?,
        baseline: Identity?,
        editable: Boolean
    ) {
        val isMultikey = isMultikeyMode(credentialsMode)
        val mode = chooseEditorMode(
            isMultikey,
            identityChecker.isIdentityVisible(identity),
            identityChecker.isOnlySecondVisible(identity, baseline)
        )
        val title = getGroupTitle()

        viewState.showLabel(getPassphrase())
        viewState.setAdvancedVisible(isMultikey)
        viewState.showGroupName(credentialsMode)
        viewState.setIdentityEnabled(storedId != null)

        bindIdentityTitle(identity, baseline, title, mode, editable)
        bindUsername(identity, baseline, title)
        bindPasswordState(identity, baseline, title, mode)
        bindSshKeyState(identity, baseline, title, mode, editable)
    }

    private fun getPassphrase(): String = lazyKeyText

    private fun isMultikeyMode(mode: String): Boolean = mode == MODE_MULTIKEY

    /**
     * Sharing counts as enabled only when a storedId exists.
     */
    private fun isCredentialsSharingEnabled(): Boolean =
        storedId != null && credentialsMode == "credentials_sharing"

    /**
     * Order matters: multikey wins over everything, so a visible or shared identity still yields
     * INVISIBLE when multikey mode is on. Only when neither flag holds does the plain USERNAME
     * mode apply.
     */
    private fun chooseEditorMode(
        multikeyEnabled: Boolean,
        hiddenIdentity: Boolean,
        sharedIdentity: Boolean
    ): EditMode = when {
        multikeyEnabled -> EditMode.INVISIBLE
        hiddenIdentity || sharedIdentity -> EditMode.IDENTITY
        else -> EditMode.USERNAME
    }

    private fun getGroupTitle(): String = group?.title.orEmpty()

    private fun bindIdentityTitle(
        identity: Identity?,
        baseline: Identity?,
        groupTitle: String,
        mode: EditMode,
        editable: Boolean
    ) {
        val identityVisible = identityChecker.isIdentityVisible(identity)
        val identityReference = identityChecker.isOnlySecondVisible(identity, baseline)
        viewState.showIdentityOption(mode)
        viewState.setKeyOption(
            if (identityVisible || identityReference) FieldMode.Linked else FieldMode.Editable,
            editable
        )
        // Uses the title when the identity is visible and the title is non-blank, and otherwise
        // falls back to the username.
        viewState.showAddress(
            identity?.takeIf { identityVisible }?.title?.takeIf { it.isNotBlank() }
                ?: identity?.username
        )
        viewState.showPublicKey(
            baseline?.takeIf { identityReference }?.title?.takeIf { it.isNotBlank() }
                ?: baseline?.username
        )
        viewState.showKeyName(groupTitle)
        viewState.setSaveButtonEnabled(identityReference)
    }

    private fun bindUsername(identity: Identity?, baseline: Identity?, groupTitle: String) {
        val identityVisible = identityChecker.isIdentityVisible(identity)
        // The username shows only for a hidden identity. A visible one is displayed through its
        // title instead.
        val shared = identity?.takeIf { !identityVisible }?.username
        val reference = baseline?.takeIf { !identityChecker.isAlternateIdentityVisible(baseline) }?.username
        viewState.showTitle(shared)
        viewState.showHost(reference)
        viewState.showPort(groupTitle)
        // Enabled only when a baseline username exists and the edited username is blank, so the
        // inherited value can show through.
        viewState.setUsernameEnabled(reference != null && shared.isNullOrBlank())
    }

    private fun bindPasswordState(
        identity: Identity?,
        baseline: Identity?,
        groupTitle: String,
        mode: EditMode
    ) {
        val identityVisible = identityChecker.isIdentityVisible(identity)
        val baselineVisible = identityChecker.isAlternateIdentityVisible(baseline)
        // The edited password is hidden for a visible identity. The baseline password is shown
        // masked, and only when the baseline is not an alternate visible identity.
        val password = identity?.password?.takeUnless { identityVisible }
        val reference = baseline?.password
            ?.takeIf { !baselineVisible }
        viewState.showHostname(password)
        viewState.showPasswordHint(reference?.let { maskPassword(it) })
        viewState.showPassword(groupTitle)
        viewState.setLabelEnabled(reference != null && password.isNullOrBlank())
        // Password and key fields are editable only in USERNAME mode.
        viewState.setPasswordEnabled(mode == EditMode.USERNAME)
    }

    private fun bindSshKeyState(
        identity: Identity?,
        baseline: Identity?,
        groupTitle: String,
        mode: EditMode,
        editable: Boolean
    ) {
        val identityVisible = identityChecker.isIdentityVisible(identity)
        val baselineVisible = identityChecker.isOnlySecondVisible(identity, baseline)
        val primaryKey = identity?.sshKey?.takeUnless { identityVisible }
        val referenceKey = baseline?.sshKey?.takeUnless { baselineVisible }
        // The baseline key is shown only as a fallback hint when the edited identity has no key of
        // its own. For example, edited key null and baseline key K gives inferred K; an edited key
        // K2 gives inferred null.
        val inferred = referenceKey?.takeUnless { primaryKey != null }
        viewState.showUsername(primaryKey?.toString())
        viewState.showPassphrase(inferred?.toString())
        viewState.showPrivateKey(groupTitle)
        // The inherited-key indicator appears only when no own key is set and a fallback exists,
        // matching the inferred value computed above.
        viewState.setIdentityVisible(primaryKey == null && inferred != null)
        viewState.setPasswordOption(
            if (primaryKey != null) PasswordOption.Key else PasswordOption.Password,
            editable
        )
        viewState.setKeyEnabled(mode == EditMode.USERNAME)
    }
}
