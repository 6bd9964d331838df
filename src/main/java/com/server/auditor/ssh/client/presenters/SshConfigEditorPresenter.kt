/*
 * Backs the SSH settings section of a host editor. It keeps a working SshProperties
 * (editedProperties) next to a baseline copy (originalProperties) and a group, all three set by
 * updateProperties, changes the working copy as view events arrive, and pushes the result to
 * HostEditView. Nearly every public method launches a coroutine in presenterScope, mutates the
 * working copy and then calls the private identity() routine, which picks one EditMode and rebinds
 * the identity title, username, password and key sections. Environment variables live in the
 * properties as one JSON string, so each edit decodes it with PairListJsonConverter, changes the
 * list by position and encodes it back. Until updateProperties runs, the working copy is an empty
 * SshProperties and there is no baseline or group.
 */
package com.server.auditor.ssh.client.presenters

import selection.ConflictItem
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.HostEditView
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.proxy.Proxy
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
        /**
         * credentialsMode value stored by showMultikey; while it is current, chooseEditorMode
         * returns EditMode.INVISIBLE ahead of every other case.
         */
        private const val MODE_MULTIKEY = "multikey"
    }

    private val app = TermiusStorage.getInstance()

    private val databaseHelper =
        DependencyContainer.getInstance()
    private val identityDbAdapter: IdentityDBAdapter = databaseHelper.identityDBAdapter
    private val sshKeyDbAdapter: SshKeyDBAdapter = databaseHelper.sshKeyDBAdapter

    private val identityChecker = IdentityResolver()
    private val variablesMapper = PairListJsonConverter(
        ServiceLocator.jsonConfig
    )

    /**
     * Baseline whose identity is passed as the second argument to the IdentityResolver checks and
     * binders, which show its values as hints with the group title. It stays null until
     * updateProperties assigns it.
     */
    private var originalProperties: SshProperties? = null
    private var group: GroupDBModel? = null
    /**
     * updateProperties assigns the object it receives rather than a copy, so every later edit
     * mutates that caller-held instance.
     */
    private var editedProperties = SshProperties()
    /**
     * Starts at "no_credentials_sharing". updateCredentialsMode stores any string it receives, and
     * the code compares this value with both string literals and ConflictItem constants.
     */
    private var credentialsMode = "no_credentials_sharing"
    /**
     * Read by updatePassword and bindPasswordState when they decide whether the reveal button is
     * shown.
     */
    private var passwordRevealed = false
    /**
     * Computed once, on the first getPassphrase call, and then cached, so later changes to
     * teamNameBytes are not seen. Null bytes give an empty string, and the bytes are decoded with
     * the platform default charset.
     */
    private val lazyKeyText: String by lazy {
        val passphrase = app.teamNameBytes ?: ByteArray(0)
        String(passphrase)
    }

    fun updatePassword(password: String) {
        presenterScope.launch {
            // The password is compared and stored as typed.
            val original = editedProperties.identity?.password.orEmpty()
            // Returning when the values match skips a needless rebind when the view echoes back
            // the value it already shows.
            if (original == password) return@launch

            (editedProperties.identity ?: Identity()).also {
                it.password = password
                editedProperties.identity = it
            }

            val identity = editedProperties.identity
            val identityKey = originalProperties?.identity
            val resolvedPassword = identityChecker.resolvePassword(identity, identityKey)
            // The inherited password shows only while the field is empty and a password can
            // still be resolved from the baseline identity.
            viewState.showPasswordHint(resolvedPassword?.takeIf { password.isBlank() && it.isNotBlank() }?.let { maskPassword(it) })
            // The reveal button stays visible while the field holds text or the password is marked
            // revealed.
            viewState.updateRevealPasswordButtonVisibility(password.isNotEmpty() || passwordRevealed)
        }
    }

    fun onIdentitySelected(data: Any?) {
        presenterScope.launch {
            // Anything other than an Identity, or an id with no stored row, leaves identityItem
            // null, so the working identity is cleared.
            val identityItem = (data as? Identity)?.let {
                identityDbAdapter.getItemByLocalId(it.id)
            }
            editedProperties.identity = identityItem?.let {
                val sshKey = it.sshKeyId?.let { keyId ->
                    sshKeyDbAdapter.getItemByLocalId(keyId.toLong())
                }
                // A new Identity is built from the stored row with its key resolved through
                // sshKeyId, and the sixth constructor argument is passed as true.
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

            // When the current identity has isVisible set, typed usernames are dropped and nothing
            // is rebound.
            editedProperties.identity?.takeIf { it.isVisible }?.let {
                return@launch
            }

            (editedProperties.identity ?: Identity()).also {
                // The value is trimmed only when stored, while the check above compares the raw
                // input. For example, typing "root " stores "root"; the next "root " differs from
                // "root", so it passes the check and stores "root" again.
                it.username = username.trim()
                editedProperties.identity = it
            }

            val identity = editedProperties.identity
            val identityKey = originalProperties?.identity
            val resolvedUsername = identityChecker.resolveUsername(identity, identityKey)
            // The resolved username is shown as a hint only while the field is blank and the
            // resolved value is not.
            viewState.showUsernameHint(resolvedUsername?.takeIf { username.isBlank() && it.isNotBlank() })
        }
    }

    fun maybeShowKeyDialog() {
        presenterScope.launch {
            val identity = editedProperties.identity
            // The identity picker opens when there is no identity, when it has isVisible set, or
            // when it has no key; an identity without isVisible that already has a key opens
            // nothing.
            if (identity == null || identity.isVisible || identity.sshKey == null) {
                showIdentityChooser()
            }
        }
    }

    override fun requiresKey(): Boolean {
        val identityForUser = editedProperties.identity?.takeIf { !it.isVisible }
        // With no identity, or one with isVisible set, the takeIf yields null and the result is
        // true. Otherwise the result depends on whether the username passes
        // SshUriUtils.isValidSshUser.
        return identityForUser?.let { SshUriUtils.isValidSshUser(it.username) } ?: true
    }

    fun onKeySelected(data: Any?) {
        presenterScope.launch {
            // An identity is created first so that the key has somewhere to be stored.
            editedProperties.identity = editedProperties.identity ?: Identity()
            (data as? SshKeyItem)
                ?.let { sshKeyDbAdapter.getItemByLocalId(it.id.toLong()) }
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

    fun showCharsetPicker() {
        presenterScope.launch {
            viewState.openCharsetScreen()
        }
    }

    fun showColorSchemePicker() {
        presenterScope.launch {
            viewState.openColorSchemeScreen()
        }
    }

    /**
     * The paid editors open their screens only with a paid plan; without one the upgrade opens.
     */
    fun showSnippetEditor() {
        presenterScope.launch {
            if (app.isProUser) viewState.openSnippetPicker(editedProperties.startupSnippetId) else viewState.openUpgradeScreen()
        }
    }

    fun showHostChainPicker() {
        presenterScope.launch {
            if (app.isProUser) viewState.openHostChainEditor(editedProperties.hostChainId) else viewState.openUpgradeScreen()
        }
    }

    fun showProxyPicker() {
        presenterScope.launch {
            // The proxy editor receives the group's encryptedWith, which is null when no group was
            // set.
            if (app.isProUser) viewState.openProxyEditor(editedProperties.proxy, group?.encryptedWith) else viewState.openUpgradeScreen()
        }
    }

    fun onStartupSnippetSelected(snippetId: Long) {
        presenterScope.launch {
            // A snippet id with no stored row sets startupSnippet to null, dropping any earlier
            // choice.
            editedProperties.startupSnippet = databaseHelper.snippetDBAdapter.getItemByLocalId(snippetId)?.let { SnippetItem(it) }
        }
    }

    fun onProxyEdited(proxy: Proxy?) {
        presenterScope.launch {
            editedProperties.proxy = proxy
        }
    }

    fun loadEnvironmentVariable(position: Int) {
        presenterScope.launch {
            variablesMapper.fromJson(editedProperties.environmentVariables)
                .also {
                    // An out-of-range position opens nothing. The chosen pair is re-encoded as a
                    // one-element list, so the editor gets the same JSON shape as the full list.
                    if (position in 0..it.lastIndex) {
                        val variable = it[position]
                        variablesMapper.toJson(listOf(variable))?.let { json ->
                            viewState.openEnvironmentVariable(json, position)
                        }
                    }
                }
        }
    }

    fun onCharsetSelected(charset: String?) {
        presenterScope.launch {
            editedProperties.charset = charset
        }
    }

    fun onColorSchemeSelected(scheme: String?) {
        presenterScope.launch {
            editedProperties.colorScheme = scheme
        }
    }

    fun removeEnvironmentVariable(position: Int) {
        presenterScope.launch {
            val variables = variablesMapper.fromJson(editedProperties.environmentVariables)
                .toMutableList()
                .also {
                    // An out-of-range position leaves the list as it was, but the code still
                    // re-encodes it and shows it again. For example, with two variables, position
                    // 2 removes nothing.
                    if (position in 0..it.lastIndex) {
                        it.removeAt(position)
                    }
                }
            editedProperties.environmentVariables = variablesMapper.toJson(variables)
            viewState.showEnvironmentVariables(variables)
        }
    }

    /**
     * Drops the key when its encryption does not fit the current context. With a stored id,
     * sharing mode always resets it; an identity whose id is -1L resets only when the identity
     * itself has encryptedWith set; any other identity resets only when its key does. Without a
     * stored id, either encryptedWith being non-null resets it.
     */
    fun checkIdentityEncryption() {
        presenterScope.launch {
            val identity = editedProperties.identity ?: return@launch

            val keyEncryptedWith = identity.sshKey?.encryptedWith
            val identityEncryptedWith = identity.encryptedWith
            val hasEncrypted = keyEncryptedWith != null || identityEncryptedWith != null
            if (getStoredId() != null) {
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

    /**
     * Each call launches its own coroutine, so a call from checkIdentityEncryption runs after that
     * coroutine, not inline.
     */
    fun resetIdentityKey() {
        presenterScope.launch {
            // An identity without isVisible keeps its other fields and loses only the key, while
            // an identity with isVisible set is replaced by an empty Identity.
            val identity = editedProperties.identity?.takeUnless { it.isVisible } ?: Identity()
            identity.sshKey = null
            editedProperties.identity = identity
            identity(editedProperties.identity, originalProperties?.identity, true)
        }
    }

    /**
     * The vault of the item changed: the paid editors follow its state.
     */
    fun updateGroupState() {
        presenterScope.launch {
            viewState.updateEditorsState(group?.encryptedWith)
        }
    }

    /**
     * The rebind passes editable as false, unlike the attach and detach handlers, which pass true.
     */
    fun updateCredentialsMode(mode: String) {
        presenterScope.launch {
            credentialsMode = mode
            identity(editedProperties.identity, originalProperties?.identity, false)
        }
    }

    /**
     * Tapping the credentials mode switches between keeping the credentials on the host and
     * sharing them with the team.
     */
    fun showCredentialsMode() {
        // Any mode other than CREDENTIALS_SHARING, MODE_MULTIKEY included, switches to
        // CREDENTIALS_SHARING.
        updateCredentialsMode(
            if (credentialsMode == ConflictItem.CREDENTIALS_SHARING) ConflictItem.NO_CREDENTIALS_SHARING
            else ConflictItem.CREDENTIALS_SHARING
        )
    }

    fun showMultikey() {
        updateCredentialsMode(MODE_MULTIKEY)
    }

    fun onEnvironmentVariableEdited(variable: Pair<String, String>, position: Int) {
        presenterScope.launch {
            val variables = variablesMapper.fromJson(editedProperties.environmentVariables)
                .toMutableList()
                .also {
                    // An out-of-range position replaces nothing, but the list is still re-encoded
                    // and shown again.
                    if (position in 0..it.lastIndex) {
                        it[position] = variable
                    }
                }
            editedProperties.environmentVariables = variablesMapper.toJson(variables)
            viewState.showEnvironmentVariables(variables)
        }
    }

    fun updateProperties(
        updatedProperties: SshProperties,
        originalRosData: SshProperties?,
        initGroup: GroupDBModel?
    ) {
        presenterScope.launch {
            editedProperties = updatedProperties
            originalProperties = originalRosData
            group = initGroup
            // A team item whose identity or key is the team vault's has its credentials shared.
            val identity = editedProperties.identity
            // The non-null check matters because the list can hold nulls: without it, a null
            // stored id would match an identity or key whose encryptedWith is null. This step can
            // switch the mode to sharing, but it never switches it back.
            if (getStoredId() != null && getStoredId() in listOf(identity?.encryptedWith, identity?.sshKey?.encryptedWith)) {
                credentialsMode = ConflictItem.CREDENTIALS_SHARING
            }
            // The credentials are bound before the variables are shown, and both read the newly
            // assigned fields.
            identity(editedProperties.identity, originalProperties?.identity, false)
            val variables = variablesMapper.fromJson(editedProperties.environmentVariables)
            viewState.showEnvironmentVariables(variables)
        }
    }

    fun showIdentityDialog() {
        presenterScope.launch {
            // The key picker is given the current key's database id, which is null when there is
            // no identity or no key.
            viewState.openKeyPicker(editedProperties.identity?.sshKey?.idInDatabase, isCredentialsSharingEnabled())
        }
    }

    fun showIdentityChooser() {
        presenterScope.launch {
            viewState.openIdentityPicker(editedProperties.identity?.id, isCredentialsSharingEnabled())
        }
    }

    /**
     * These six one-line methods forward to the identity picker, the key picker, resetIdentity and
     * clearSshKey.
     */
    fun attachIdentity() = showIdentityChooser()

    fun showIdentityContainer() = showIdentityChooser()

    fun detachIdentity() = resetIdentity()

    fun attachKey() = showIdentityDialog()

    fun showKeySection() = showIdentityDialog()

    fun detachKey() = clearSshKey()

    fun showMoveDialog() {
        presenterScope.launch {
            // The stored id is passed twice, together with fixed flags, the "Move" label and the
            // no-sharing mode string; true is the second argument of showVaultFlow.
            viewState.showVaultFlow(
                ConflictItem(
                    getStoredId(),
                    false,
                    "Move",
                    false,
                    true,
                    false,
                    getStoredId(),
                    "no_credentials_sharing"
                ), true
            )
        }
    }

    fun resetIdentity() {
        presenterScope.launch {
            val identity = editedProperties.identity
            // When isOnlySecondVisible holds for the current and baseline identities, an empty
            // Identity is kept instead of null.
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
            // With no identity, nothing changes, but the section is still rebound.
            identity?.sshKey = null
            editedProperties.identity = identity
            identity(editedProperties.identity, originalProperties?.identity, true)
        }
    }


    fun checkIdentityKey() {
        presenterScope.launch {
            // The key picker opens only when isIdentityVisible is false, which includes the case
            // with no identity at all.
            if (!identityChecker.isIdentityVisible(editedProperties.identity)) {
                showIdentityDialog()
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
    }

    fun addEnvironmentVariable() {
        presenterScope.launch {
            viewState.openNewEnvironmentVariable()
        }
    }

    fun onEnvironmentVariableAdded(variable: Pair<String, String>) {
        presenterScope.launch {
            val variables = variablesMapper.fromJson(editedProperties.environmentVariables).toMutableList()
            // The new pair is appended at the end, with no check for duplicate names.
            variables.add(variable)
            editedProperties.environmentVariables = variablesMapper.toJson(variables)
            viewState.showEnvironmentVariables(variables)
        }
    }

    /**
     * The team's restrictions were applied to the section: the credentials are shown anew.
     */
    fun onFieldsReset() {
        presenterScope.launch {
            identity(editedProperties.identity, originalProperties?.identity, false)
        }
    }

    fun preloadSshProperties() {
        presenterScope.launch {
            // Repeats the binding done by updateProperties without changing any state, so it can
            // be called again after the view is recreated.
            identity(editedProperties.identity, originalProperties?.identity, false)
            viewState.showEnvironmentVariables(variablesMapper.fromJson(editedProperties.environmentVariables))
        }
    }

    /**
     * The reveal button stays while the password is revealed, even once the field is emptied.
     */
    fun setPasswordRevealed(revealed: Boolean) {
        presenterScope.launch {
            passwordRevealed = revealed
        }
    }

    fun setLoading(loading: Boolean, saving: Boolean) {
        // saving takes precedence; loading true with saving false does nothing, and both false
        // clear the save state.
        if (saving) markSaving() else if (!loading) clearSaveState()
    }

    /**
     * Saving is the root screen's: the section's config is read from it then.
     */
    fun save() {
        markSaving()
    }

    /**
     * Runs synchronously inside the calling coroutine. It computes the mode and group title once
     * so that all four sections agree, updates the shared header views and then calls each section
     * binder.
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

        viewState.showTeamName(getPassphrase())
        viewState.updateMultikeyButtonVisibility(isMultikey)
        viewState.showCredentialsMode(credentialsMode)
        viewState.updateCredentialsModeSelectorVisibility(getStoredId() != null)
        viewState.updateTeamBadgeVisibility(getStoredId() != null)

        bindIdentityTitle(identity, baseline, title, mode, editable)
        bindUsername(identity, baseline, title, mode)
        bindPasswordState(identity, baseline, title, mode)
        bindSshKeyState(identity, baseline, title, mode, editable)
    }

    private fun getPassphrase(): String = lazyKeyText

    private fun isMultikeyMode(mode: String): Boolean = mode == MODE_MULTIKEY

    /**
     * Both conditions are required: a stored id and the literal sharing mode. Multikey mode
     * therefore counts as not sharing.
     */
    private fun isCredentialsSharingEnabled(): Boolean =
        getStoredId() != null && credentialsMode == "credentials_sharing"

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
        viewState.showIdentityMode(mode)
        viewState.showIdentityIcon(
            if (identityVisible || identityReference) FieldMode.Attached else FieldMode.Detached,
            editable
        )
        viewState.showIdentityTitle(
            identity?.takeIf { identityVisible }?.title?.takeIf { it.isNotBlank() }
                ?: identity?.username
                ?: baseline?.takeIf { identityReference }?.title?.takeIf { it.isNotBlank() }
                ?: baseline?.username
        )
        viewState.showIdentityInheritance(if (identityReference) groupTitle else "")
        viewState.updateAttachIdentityButtonVisibility(!identityVisible)
        viewState.updateDetachIdentityButtonVisibility(identityVisible)
    }

    private fun bindUsername(identity: Identity?, baseline: Identity?, groupTitle: String, mode: EditMode) {
        val identityVisible = identityChecker.isIdentityVisible(identity)
        // The username is bound into the field only when isIdentityVisible is false; otherwise the
        // field gets null.
        val shared = identity?.takeIf { !identityVisible }?.username
        // The baseline username qualifies only when isAlternateIdentityVisible is false for the
        // baseline.
        val reference = baseline?.takeIf { !identityChecker.isAlternateIdentityVisible(baseline) }?.username
        viewState.showUsername(shared)
        // The baseline username shows through only while the edited one is blank.
        val inherited = reference != null && shared.isNullOrBlank()
        viewState.showUsernameHint(reference?.takeIf { inherited })
        viewState.showUsernameInheritance(if (inherited) groupTitle else "")
        viewState.updateUsernameFieldVisibility(mode == EditMode.USERNAME)
    }

    private fun bindPasswordState(
        identity: Identity?,
        baseline: Identity?,
        groupTitle: String,
        mode: EditMode
    ) {
        val identityVisible = identityChecker.isIdentityVisible(identity)
        val baselineVisible = identityChecker.isAlternateIdentityVisible(baseline)
        // The plain password goes to the field only when isIdentityVisible is false, while the
        // baseline password reaches the view only masked, as a hint.
        val password = identity?.password?.takeUnless { identityVisible }
        val reference = baseline?.password
            ?.takeIf { !baselineVisible }
        viewState.showPassword(password)
        val inherited = reference != null && password.isNullOrBlank()
        viewState.showPasswordHint(reference?.takeIf { inherited }?.let { maskPassword(it) })
        viewState.showPasswordInheritance(if (inherited) groupTitle else "")
        viewState.updatePasswordFieldVisibility(mode == EditMode.USERNAME)
        // Uses the bound password rather than the typed one, so this agrees with updatePassword
        // only while the two hold the same text.
        viewState.updateRevealPasswordButtonVisibility(!password.isNullOrEmpty() || passwordRevealed)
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
        // Unlike bindIdentityTitle, the baseline check here uses isOnlySecondVisible rather than
        // isAlternateIdentityVisible.
        val primaryKey = identity?.sshKey?.takeUnless { identityVisible }
        val referenceKey = baseline?.sshKey?.takeUnless { baselineVisible }
        // The baseline key is used only when there is no key of the item's own. For example, with
        // no identity and a baseline key that passes the check, its label and type are shown, the
        // group title is shown as inheritance, the icon is Password and the attach button is
        // visible.
        val inferred = referenceKey?.takeUnless { primaryKey != null }
        viewState.showKeyTitle((primaryKey ?: inferred)?.label)
        viewState.showKeyType((primaryKey ?: inferred)?.keyType)
        viewState.showKeyInheritance(if (primaryKey == null && inferred != null) groupTitle else "")
        viewState.showKeyIcon(
            if (primaryKey != null) PasswordOption.Key else PasswordOption.Password,
            editable
        )
        viewState.updateAttachKeyButtonVisibility(primaryKey == null)
        viewState.updateDetachKeyButtonVisibility(primaryKey != null)
        // The key section is shown only in USERNAME mode; when isIdentityVisible or
        // isOnlySecondVisible holds, the mode is IDENTITY and the section is hidden.
        viewState.updateKeySectionVisibility(mode == EditMode.USERNAME)
    }
}
