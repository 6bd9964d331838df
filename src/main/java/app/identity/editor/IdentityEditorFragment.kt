/*
 * Runs the create-and-edit form for an SSH identity: a title, a username, a password, an optional
 * attached key, and the vault the identity belongs to. The in-memory identity and selectedVaultId
 * are the shared state. Arguments, setIdentity and the vault selector set them, fillFields pushes
 * them into the views, and buildIdentityModel reads the views back into a database model. Saving
 * validates the username, then posts a new row or puts an existing one, and reloads and refills
 * the form. Picking another vault only retags a new identity, but an existing one is moved at
 * once, and a move can end on a conflicts screen. Revealing the password may first need a PIN, and
 * a permission check can lock the whole form.
 */
package app.identity.editor

import analytics.Analytics
import analytics.AnalyticsScreen
import analyticsevents.FormEvent
import mapping.AnalyticsMapper
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import animation.KeyButtonsAnimation
import base.BaseEditorFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.pincode.PinScreenActivity
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData
import com.server.auditor.ssh.client.widget.VaultBottomSheet
import com.server.auditor.ssh.client.widget.VaultSelectionListener
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import conflicts.ConflictsArgFactory
import conflicts.ConflictsResult
import app.history.BulkMenuHelper
import coroutines.launchInLifecycle
import databinding.IdentityEditorBinding
import app.di.DependencyContainer
import editing.SaveActionListener
import java.util.UUID
import app.util.KeyboardUtils
import app.onboarding.screens.ToolbarController
import keys.SshKeyItem
import moving.MoveResult
import permissions.EditPermissionChecker
import ui.EditorScreen
import app.util.SecurityFlags
import util.SimpleTextWatcher
import app.util.SshUriUtils
import validation.TextInputValidator
import selection.ConflictItem as VaultFlowData
import vaultmove.MoveToVaultService
import vault.VaultRepository
import vault.VaultSelectorHelper

class IdentityEditorFragment :
    BaseEditorFragment(),
    EditorScreen,
    VaultSelectorView.Listener,
    VaultSelectionListener,
    EditPermissionChecker.Callback,
    SaveActionListener {

    /**
     * Registered in onCreate; launchPinScreen does nothing while this is still null.
     */
    private var pinLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Registered in onCreate; results from both conflicts screens come back through
     * onRecreatedResult.
     */
    private var conflictsLauncher: ActivityResultLauncher<Intent>? = null
    private val analytics: Analytics = Analytics.getInstance()
    private val appSettings = TermiusStorage.getInstance()
    private val serviceFactory = DependencyContainer.getInstance()

    private val syncHelper: SyncServiceHelper = serviceFactory.getSyncServiceHelper()
    private val identityLoader = serviceFactory.getIdentityRepository()
    private val identityAdapter: IdentityDBAdapter = serviceFactory.getIdentityDBAdapter()
    private val sshKeyAdapter: SshKeyDBAdapter = serviceFactory.getSshKeyDBAdapter()

    /**
     * Hash of the title, username, password and key id, taken when the view first appears and
     * again after each successful move. onVaultSelectorClicked compares against it to tell the
     * vault sheet whether the form holds unsaved edits; 0 means no baseline has been taken yet.
     */
    private var initialStateHash = 0
    /**
     * Starts as an empty Identity, so a new form has a model to fill and to attach a key to;
     * setIdentity and every save replace it.
     */
    private var identity: Identity? = Identity()
    /**
     * Null is reported to analytics as the personal vault, and saveIdentity marks the identity as
     * shared only when this is set.
     */
    private var selectedVaultId: Long? = null
    /**
     * Regenerated by trackFormEvent and sent as the wizardId to both conflicts screens, so they
     * share the flow of the last tracked vault change.
     */
    private var flowId: String = ""
    /**
     * Read from the arguments; when true, setupVaultSelector locks the selector on
     * selectedVaultId.
     */
    private var shouldBeLocked = false
    /**
     * Once true, it stays true for the fragment's life, so later reveals skip the PIN screen.
     */
    private var pinConfirmed = false

    private var binding: IdentityEditorBinding? = null
    private var vaultSelectorDialog: VaultBottomSheet? = null
    private var usernameValidator: TextInputValidator? = null

    /**
     * Registered in a field initializer, which runs during construction, before the fragment is
     * created, as the Activity Result API requires.
     */
    private val vaultFlowLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        onTeamVaultSetupResult(result)
    }

    /**
     * Used only to decide whether a move's conflicts go to the PF conflicts screen or to the
     * ordinary one.
     */
    private val conflictsClassifier = BulkMenuHelper()
    /**
     * Checked in fillFields and in checkEditPermissions; it reports back through this fragment's
     * Callback methods.
     */
    private val permissionChecker = EditPermissionChecker()

    /**
     * Only onEditingRestricted changes this, setting it to false, so once editing is restricted,
     * saving stays disabled for the life of the fragment.
     */
    private var isReadyToSave = true

    /**
     * validateAndSave writes synchronously inside the coroutine. An invalid form leaves the screen
     * open with the validator's errors shown, and only a valid save starts a sync and pops the
     * editor.
     */
    override fun onSaveClicked() {
        launchInLifecycle {
            val areEntitiesValid = validateAndSave()
            if (areEntitiesValid) {
                DependencyContainer.getInstance().getSyncServiceHelper().startFullSync()
                closeScreen()
            }
        }
    }

    override fun onSetupTeamVaultClicked() {
        launchInLifecycle {
            val setupFlowId = UUID.randomUUID().toString()
            // The click is reported before validation, so it is counted even when the save below
            // fails.
            analytics.reportFormEvent(
                FormEvent(
                    AnalyticsScreen.FormAction.MOVE,
                    AnalyticsScreen.FormType.EDIT_FORM,
                    AnalyticsScreen.EntityType.IDENTITY,
                    setupFlowId,
                    AnalyticsScreen.TargetVaultType.NOT_MINUSPERSONAL,
                    AnalyticsScreen.SourceVaultType.PERSONAL
                )
            )
            analytics.reportMoveToTeamClicked()

            // The identity must be stored before the setup flow starts, because the flow is given
            // its local database id.
            val areEntitiesValid = validateAndSave()
            if (!areEntitiesValid) return@launchInLifecycle
            // Stops quietly when no stored row matches the current id.
            val storedIdentity = findStoredIdentity() ?: return@launchInLifecycle
            analytics.reportTeamVaultSetupStarted(AnalyticsScreen.SetupSource.EDIT_KEYCHAIN, setupFlowId)
            startTeamVaultSetup(storedIdentity, setupFlowId)
        }
    }

    /**
     * Hands the setup flow one typed identifier (the local id and the model class) plus the flow
     * id used in analytics. The outcome arrives in onTeamVaultSetupResult through
     * vaultFlowLauncher.
     */
    private fun startTeamVaultSetup(identityModel: IdentityDBModel, setupFlowId: String) {
        NavigationPopUpWhenLargeActivity.startForResult(
            vaultFlowLauncher,
            requireActivity(),
            NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTeamVaultFlow(
                NavigationPopUpWhenLargeActivity.SetupTeamVaultFlowStartDestination.Onboarding(
                    listOf(TypedEntityIdentifier(identityModel.idInDatabase, identityModel.javaClass)),
                    setupFlowId
                )
            )
        )
    }

    private fun onTeamVaultSetupResult(result: ActivityResult) {
        // the team vault setup flow reports 1000 when the editor should be closed
        if (result.resultCode == 1000) {
            closeScreen()
        }
    }

    /**
     * This is only called for an existing identity. The model is rebuilt from the current fields
     * and tagged with the vault it is in now. Conflicts open the conflicts screen.
     * Success re-baselines the hash, updates the selector and the identity's vault, and starts a
     * sync.
     */
    private suspend fun moveToVault(vaultFlowData: VaultFlowData) {
        val identityModel = buildIdentityModel()
        identityModel.encryptedWith = vaultFlowData.currentEncryptedWith
        val items = listOf(identityModel)
        // The same mode string goes to the move service and, on conflicts, to the conflicts
        // screen, so both handle credentials alike.
        val credentialsMode = "no_credentials_sharing"
        // The first argument is the target vault, while the model itself carries the source vault
        // set just above.
        val result = MoveToVaultService.move(
            vaultFlowData.encryptedWith,
            items,
            credentialsMode,
            "editor_screen"
        )
        if (result is MoveResult.Conflicts) {
            // onVaultSelected assigns selectedVaultId before calling this method, so here it
            // already holds the target vault.
            openConflictsScreen(items, result.conflicts, selectedVaultId, credentialsMode)
        } else if (result is MoveResult.Success) {
            vaultSelectorDialog?.onMoveFinished()
            // New ids must be applied before the hash is taken, because the hash includes the
            // key's local id; taken earlier, a moved key would make the form look edited.
            applyMoveResult(result)
            initialStateHash = computeStateHash()
            getBinding().vaultSelector.setSelectedVault(selectedVaultId)
            identity?.encryptedWith = selectedVaultId
            syncHelper.startFullSync()
        }
    }

    /**
     * Only the identity was submitted to the move, and the first moved entity's id becomes its new
     * local id. If the result reports a key id, that id is written into the attached key model.
     */
    private fun applyMoveResult(result: MoveResult.Success) {
        val movedEntities = result.payload.movedEntities
        val movedKeyId = result.payload.keyId
        if (movedEntities.isNotEmpty()) {
            identity?.id = movedEntities.first().idInDatabase
        }
        if (movedKeyId != null) {
            getSshKeyOrNull()?.idInDatabase = movedKeyId
        }
    }

    /**
     * initEncryptedWith must run before readArguments. A new identity first gets the default
     * vault, and a locked vault id from the arguments then overrides selectedVaultId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any view exists, so the editor's content is never shown without the flag when
        // security is enabled.
        setSecureFlagIfNeeded()
        conflictsLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            onRecreatedResult(result)
        }
        pinLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            onPinResult(result)
        }
        initEncryptedWith()
        readArguments()
    }

    /**
     * Only applies to a new identity. setIdentity has to run before onCreate, or a stored identity
     * still looks new here and would be given the default vault.
     */
    private fun initEncryptedWith() {
        if (!isExistingIdentity() && SecurityFlags.shouldUseDefaultVault()) {
            val defaultVaultId = VaultRepository.getDefaultVaultId()
            selectedVaultId = defaultVaultId
            identity?.encryptedWith = defaultVaultId
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Binding is inflated before setupViews, because every view step goes through getBinding,
        // which throws while the binding is null.
        binding = IdentityEditorBinding.inflate(
            inflater, container, false
        )
        setupViews()
        return wrapInEditorLayout(getBinding().root)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment outlives its view, so when the view is rebuilt, for example after returning
        // from a back-stack entry, the first baseline is kept and earlier edits still count as
        // changes.
        if (initialStateHash == 0) {
            initialStateHash = computeStateHash()
        }
    }

    override fun onResume() {
        super.onResume()
        // Takes the hub's bottom bar over with nothing to show, so it hides on the editor.
        ToolbarController().attach(requireActivity())
    }

    override fun onDestroy() {
        // Clears the flag whether or not setSecureFlagIfNeeded set it.
        clearSecureFlag()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // After this, getBinding throws until the next onCreateView; bindSshKey checks for null
        // for that reason.
        binding = null
        super.onDestroyView()
    }

    /**
     * Without the lock flag, any vault id in the arguments is ignored. With the flag but no id
     * (the -1 default), selectedVaultId keeps what initEncryptedWith gave it, and the selector is
     * still locked on that value.
     */
    private fun readArguments() {
        arguments?.let { args ->
            shouldBeLocked = args.getBoolean(
                "bundle_vault_should_be_locked", false
            )
            if (shouldBeLocked) {
                val encryptedWithValueToBeLocked = args.getLong(
                    "bundle_encrypted_with_value_to_be_locked", -1L
                )
                if (encryptedWithValueToBeLocked != -1L) {
                    selectedVaultId = encryptedWithValueToBeLocked
                }
            }
        }
    }

    /**
     * Listeners and the selector are wired before fillFields binds the current values. The
     * validator is created last, and isRequiredFieldsValid returns false until it exists.
     */
    private fun setupViews() {
        getBinding().showPasswordCheckbox.setOnCheckedChangeListener(::onPasswordToggle)
        getBinding().passwordEditText.isSaveEnabled = true
        getBinding().usernameEditText.isSaveEnabled = true
        getBinding().sshKeyContainer.setOnClickListener(::onAddKeyClick)
        getBinding().attachKeyButton.setOnClickListener(::onSelectKeyClick)
        getBinding().detachKeyButton.setOnClickListener(::onClearKeyClick)
        setupVaultSelector()
        fillFields(identity)
        usernameValidator = TextInputValidator(
            getBinding().textInputLayoutUsername,
            getBinding().usernameEditText
        )
    }

    private fun setupVaultSelector() {
        // The selector is shown first, and the lock is applied to it afterwards.
        VaultSelectorHelper.companion.showVaultSelector(getBinding().vaultSelector, selectedVaultId, true, this)
        if (shouldBeLocked) {
            getBinding().vaultSelector.lockOnVault(selectedVaultId)
        }
    }

    override fun hideKeyboard() {
        // Acts only when the activity is attached and some view holds focus; that view loses focus
        // after the keyboard is hidden.
        if (activity != null && requireActivity().currentFocus != null) {
            KeyboardUtils.hideKeyboard(
                requireActivity().currentFocus
            )
            requireActivity().currentFocus?.clearFocus()
        }
    }

    /**
     * Nothing to do: the form is built enabled, and only a restriction changes it.
     */
    override fun onEditingAllowed() {}

    override fun onVaultSelected(vaultFlowData: VaultFlowData) {
        launchInLifecycle {
            // Choosing the vault already selected just closes the sheet, with no analytics and no
            // move. Two null ids also count as the same vault.
            if (isSameVault(vaultFlowData)) {
                vaultSelectorDialog?.dismiss()
                return@launchInLifecycle
            }
            // Tracked before selectedVaultId changes, so trackFormEvent reads the old vault as the
            // source.
            trackFormEvent(getActionName(vaultFlowData), vaultFlowData.encryptedWith == null)
            selectedVaultId = vaultFlowData.encryptedWith
            if (!isExistingIdentity()) {
                getBinding().vaultSelector.setSelectedVault(selectedVaultId)
                identity?.encryptedWith = selectedVaultId
                // A new identity is only retagged; any attached key is dropped, and the key picker
                // is opened with the newly selected vault.
                clearKeyIfPresent()
                vaultSelectorDialog?.dismiss()
            } else {
                // An existing identity is moved right away, including any edits still unsaved in
                // the form.
                moveToVault(vaultFlowData)
            }
        }
    }

    /**
     * Closes the vault sheet, converts the move result into parcelable arguments, and chooses the
     * screen by whether any conflict needs PF resolution. A null target is sent as -1, because the
     * intent extra is a primitive long.
     */
    private fun openConflictsScreen(
        source: List<IdentityDBModel>,
        conflictsResult: ConflictsResult,
        targetVaultId: Long?,
        credentialsMode: String
    ) {
        vaultSelectorDialog?.dismiss()
        val conflicts = ConflictsArgFactory.toConflictsArgs(conflictsResult)
        val requiresPfResolution = conflictsClassifier.hasPfConflicts(conflicts)
        val targetEncryptedWith = targetVaultId ?: -1L
        val sourceData = ConflictsArgFactory.toSourceArgs(source)

        if (requiresPfResolution) {
            launchPfConflicts(targetEncryptedWith, credentialsMode, conflicts, sourceData)
        } else {
            launchOrdinaryConflicts(targetEncryptedWith, credentialsMode, conflicts, sourceData)
        }
    }

    /**
     * Each username edit invalidates the options menu, so the menu is rebuilt against the new
     * text.
     */
    override fun setupTextWatchers() {
        getBinding().usernameEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                requireActivity().invalidateOptionsMenu()
            }
        })
    }

    override fun getTitleResId(): Int {
        return if (isExistingIdentity()) {
            R.string.edit_ssh_identity
        } else {
            R.string.create_new_identity
        }
    }

    /**
     * Example: an empty username, or any restriction reported earlier, disables saving.
     */
    override fun isSaveDisabled(): Boolean {
        return !isReadyToSave || !isRequiredFieldsValid()
    }

    override fun checkEditPermissions() {
        launchInLifecycle {
            // Checked against the vault selected now, which onVaultSelected may have changed since
            // the form was filled.
            permissionChecker.checkOnStart(selectedVaultId, this@IdentityEditorFragment)
        }
    }

    /**
     * The title is disabled here because disableForm leaves it alone. The owner-only alert appears
     * only when the checker asks for it.
     */
    override fun onEditingRestricted(showOwnerAlert: Boolean) {
        launchInLifecycle {
            isReadyToSave = false
            @ColorInt val textColorWithAlpha = ContextCompat.getColor(
                requireContext(),
                R.color.colorDisabledButtonBackground
            )
            getBinding().titleInputLayout.isEnabled = false
            getBinding().titleEditText.isEnabled = false
            getBinding().titleEditText.setTextColor(textColorWithAlpha)
            getBinding().titleEditText.setHintTextColor(textColorWithAlpha)
            disableForm()
            if (showOwnerAlert) {
                showOwnerOnlyAlert()
            }
        }
    }

    override fun onVaultSelectorClicked() {
        val currentStateHash = computeStateHash()
        // Only a stored identity can carry unsaved edits into a move. Example: change the username
        // of a stored identity, and the hash no longer equals initialStateHash, so this is true;
        // for a new identity it is always false.
        val isFormUpdated = isExistingIdentity() && initialStateHash != currentStateHash
        val vaultId = selectedVaultId
        val vaultFlowData = VaultFlowData(
            vaultId,
            true,
            "Move",
            false,
            true,
            isFormUpdated,
            vaultId,
            "no_credentials_sharing"
        )
        // The sheet is kept so that dismissVaultSheets, openConflictsScreen and a successful move
        // can reach it later.
        vaultSelectorDialog = VaultBottomSheet(vaultFlowData, listener = this).also {
            it.show(
                requireActivity().supportFragmentManager,
                "EditorVaultSelectorBottomSheetDialogTag"
            )
        }
    }

    override fun dismissVaultSheets() {
        vaultSelectorDialog?.dismiss()
    }

    override fun closeEditor() {
        // parentFragmentManager throws once the fragment is no longer added, so a late call is
        // ignored.
        if (!isAdded) return
        closeScreen()
    }

    private fun getBinding(): IdentityEditorBinding {
        // Valid only between onCreateView and onDestroyView.
        return binding ?: throw IllegalStateException()
    }

    private fun closeScreen() {
        parentFragmentManager.popBackStack()
    }

    /**
     * Checks emptiness, then format, through validate, while the save path uses validateWithError
     * with messages. Example: "   " is not empty, so it passes on to the format check here, but
     * isUsernameFilled rejects it as blank.
     */
    private fun isRequiredFieldsValid(): Boolean {
        val validator = usernameValidator ?: return false
        if (validator.validate { !TextUtils.isEmpty(it) }) {
            return usernameValidator?.validate { checkFormat(it) } == true
        }
        return false
    }

    private fun isNotBlank(text: String?): Boolean {
        return !(text == null || text.isBlank())
    }

    private fun isFormatValid(): Boolean {
        // On failure, shows the incorrect-format error on the username field.
        return usernameValidator?.validateWithError(R.string.error_incorrect_format) { checkFormat(it) } == true
    }

    private fun checkFormat(username: String?): Boolean {
        return SshUriUtils.isValidSshUser(username)
    }

    fun isFormValid(): Boolean {
        // The && stops at a missing username, so the format error appears only once something has
        // been entered.
        return isUsernameFilled() && isFormatValid()
    }

    private fun isUsernameFilled(): Boolean {
        return usernameValidator?.validateWithError(R.string.required_field) { isNotBlank(it) } == true
    }

    private fun isSameVault(vaultFlowData: VaultFlowData): Boolean {
        return selectedVaultId == vaultFlowData.encryptedWith
    }

    private fun getActionName(vaultFlowData: VaultFlowData): String {
        // A new identity is always reported as "Create"; an existing one uses the sheet's action,
        // and trackFormEvent skips any name the mapper does not know.
        return if (!isExistingIdentity()) "Create" else vaultFlowData.action
    }

    private fun isExistingIdentity(): Boolean {
        // An id above 0 marks a stored identity; a null identity or id counts as new.
        return (identity?.id ?: 0L) > 0L
    }

    private fun isPasswordRevealProtected(): Boolean {
        return SecurityFlags.checks.isFullyProtected()
    }

    private fun findStoredIdentity(): IdentityDBModel? {
        // Looks up the local row by the in-memory id; a null identity or a null id gives null.
        val storedId = identity?.id ?: return null
        return identityAdapter.getItemByLocalId(storedId)
    }

    private fun getSshKeyOrNull(): SshKeyDBModel? {
        return identity?.sshKey
    }

    private fun clearSshKey() {
        // Goes through bindSshKey with animation, so the buttons animate back to attach.
        bindSshKey(null, true)
    }

    private fun setPasswordText(password: String?) {
        getBinding().passwordEditText.setText(password)
    }

    private fun setUsernameText(username: String?) {
        // Trims characters up to the space at both ends, for example "  root\n" becomes "root",
        // and a null becomes empty.
        val noNullUsername = username?.trim { it <= ' ' } ?: ""
        getBinding().textInputLayoutUsername.isExpandedHintEnabled = true
        getBinding().usernameEditText.setText(noNullUsername)
    }

    private fun setTitleText(title: String?) {
        // Only the model gets the trimmed title; the field shows the text as given, so "  web " is
        // stored as "web" but displayed as "  web ".
        val noNullTitle = title?.trim { it <= ' ' } ?: ""
        identity?.title = noNullTitle
        getBinding().titleEditText.setText(title)
    }

    /**
     * Also reruns the bind-time permission check, which happens after every save as well as on
     * first setup.
     */
    private fun fillFields(identity: Identity?) {
        if (identity == null) return
        setTitleText(identity.title)
        setUsernameText(identity.username ?: "")
        setPasswordText(identity.password ?: "")
        bindSshKey(identity.sshKey, false)
        permissionChecker.checkOnBind(identity.encryptedWith, this)
    }

    private fun animateKeyButtons(shouldShowAnimation: Boolean) {
        // The animated path reverses when no key is attached, so the buttons play toward attach.
        // The static path shows exactly one of the attach and detach buttons.
        if (shouldShowAnimation) {
            val animationHandler = KeyButtonsAnimation(
                getBinding().attachKeyButton, getBinding().detachKeyButton
            )
            if (getSshKeyOrNull() == null) {
                animationHandler.reverse()
            }
            getBinding().keyButtonsContainer.startAnimation(animationHandler)
        } else {
            getBinding().attachKeyButton.visibility = if (getSshKeyOrNull() == null) View.VISIBLE else View.GONE
            getBinding().detachKeyButton.visibility = if (getSshKeyOrNull() == null) View.GONE else View.VISIBLE
        }
    }

    fun setIdentity(newIdentity: Identity) {
        // Must be called before onCreate; the vault of the identity given becomes the selected
        // vault.
        selectedVaultId = newIdentity.encryptedWith
        identity = newIdentity
    }

    /**
     * Creates an identity when none exists, so a chosen key always has a model to live on.
     */
    private fun setSshKeyOnIdentity(sshKeyDBModel: SshKeyDBModel?) {
        if (identity == null) {
            identity = Identity()
        }
        identity?.sshKey = sshKeyDBModel
    }

    /**
     * Without a view, only the model is updated, and the field catches up when setupViews calls
     * fillFields. With a view, the key's toString fills the text and hint, and the tag holds the
     * model itself; with no key, text and hint are emptied.
     */
    private fun bindSshKey(sshKeyDBModel: SshKeyDBModel?, shouldShowAnimation: Boolean) {
        if (binding != null) {
            if (sshKeyDBModel != null) {
                getBinding().sshKeyEditText.tag = null
                setSshKeyOnIdentity(null)
                getBinding().sshKeyEditText.setText("")
                getBinding().sshKeyEditText.hint = sshKeyDBModel.toString()
            } else {
                getBinding().sshKeyEditText.hint = ""
            }
            setSshKeyOnIdentity(sshKeyDBModel)
            if (sshKeyDBModel == null) {
                getBinding().sshKeyEditText.setText("")
            } else {
                getBinding().sshKeyEditText.setText(sshKeyDBModel.toString())
            }
            getBinding().sshKeyEditText.tag = sshKeyDBModel
            animateKeyButtons(shouldShowAnimation)
        } else {
            setSshKeyOnIdentity(sshKeyDBModel)
        }
    }

    private fun onAddKeyClick(v: View) {
        // Tapping the key field opens the picker only when no key is attached; the attach button
        // always opens it.
        if (getSshKeyOrNull() == null) {
            openKeyPicker()
        }
    }

    private fun onSelectKeyClick(v: View) {
        openKeyPicker()
    }

    private fun onClearKeyClick(v: View) {
        clearSshKey()
    }

    private fun clearKeyIfPresent() {
        // Skips the clear, and its animation, when no key is attached.
        if (identity?.sshKey != null) {
            clearSshKey()
        }
    }

    private fun showOwnerOnlyAlert() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.alert_edit_only_owner)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Replaces the content frame with the picker on the back stack. The picked item comes back
     * through onPublicKeyResolved, which also pops the picker. A null vault is sent as -1024L,
     * because Bundle longs cannot be null.
     */
    private fun openKeyPicker() {
        val sshKeyFragment = KeySelectFragment()
        val keyFragmentArgs = Bundle()
        keyFragmentArgs.putBoolean("is_from_key_picker", true)
        if (selectedVaultId == null) {
            keyFragmentArgs.putLong("current_encrypted_with", -1024L)
        } else {
            keyFragmentArgs.putLong("current_encrypted_with", selectedVaultId!!)
        }
        sshKeyFragment.setArguments(keyFragmentArgs)
        sshKeyFragment.setItemCallback(::onPublicKeyResolved)
        parentFragmentManager
            .beginTransaction()
            .replace(
                R.id.content_frame,
                sshKeyFragment
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * An SshKeyItem or an Identity gives the id; anything else falls back to -1. The key is bound
     * only when the lookup finds one, but the picker is always popped.
     */
    private fun onPublicKeyResolved(data: Any?) {
        val keyId: Long = when (data) {
            is SshKeyItem -> {
                data.id.toLong()
            }
            is Identity -> {
                data.id
            }
            else -> {
                -1L
            }
        }
        // The key is reloaded from the database, so the bound model is the full stored row and not
        // the picker's list item.
        val sshKey = DependencyContainer.getInstance().getSshKeyDBAdapter().getItemByLocalId(keyId)
        if (sshKey != null) {
            bindSshKey(sshKey, true)
        }
        parentFragmentManager.popBackStack()
    }

    /**
     * FLAG_SECURE applies to the whole activity window, blocking screenshots and hiding the window
     * in the recents view, until onDestroy clears it.
     */
    private fun setSecureFlagIfNeeded() {
        if (!appSettings.isSecurityEnabled()) return
        requireActivity().window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    private fun clearSecureFlag() {
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Click listeners are removed as well as views disabled, so tapping the key area can no longer
     * open the picker or detach the key.
     */
    private fun disableForm() {
        @ColorInt val textColorWithAlpha = ContextCompat.getColor(
            requireContext(),
            R.color.colorDisabledButtonBackground
        )

        getBinding().usernameEditText.setTextColor(textColorWithAlpha)
        getBinding().usernameEditText.setHintTextColor(textColorWithAlpha)
        getBinding().usernameEditText.isEnabled = false

        getBinding().passwordEditText.setTextColor(textColorWithAlpha)
        getBinding().passwordEditText.setHintTextColor(textColorWithAlpha)
        getBinding().passwordEditText.isEnabled = false
        getBinding().showPasswordCheckbox.isEnabled = false

        getBinding().sshKeyContainer.setOnClickListener(null)
        getBinding().sshKeyEditText.setOnClickListener(null)

        getBinding().sshKeyHintView.setOnClickListener(null)
        getBinding().attachKeyButton.setOnClickListener(null)
        getBinding().detachKeyButton.setOnClickListener(null)

        getBinding().sshKeyHintView.setHintTextColor(textColorWithAlpha)

        getBinding().sshKeyEditText.setTextColor(textColorWithAlpha)
        getBinding().sshKeyEditText.isEnabled = false

        getBinding().sshKeyHintView.isEnabled = false
        getBinding().attachKeyButton.isEnabled = false
        getBinding().detachKeyButton.isEnabled = false
    }

    /**
     * An unmapped action sends nothing and keeps the previous flowId. A mapped one starts a new
     * flowId, which the conflicts screens later receive as the wizardId.
     */
    private fun trackFormEvent(actionName: String, isPersonalVault: Boolean) {
        val formAction = AnalyticsMapper.toFormAction(actionName)
        if (formAction != null) {
            this.flowId = UUID.randomUUID().toString()
            val targetVaultType = AnalyticsMapper.toTargetVaultType(isPersonalVault)
            val sourceVaultType = AnalyticsMapper.toSourceVaultType(selectedVaultId)
            val formEventModel = FormEvent(
                formAction,
                AnalyticsScreen.FormType.EDIT_FORM,
                AnalyticsScreen.EntityType.IDENTITY,
                this.flowId,
                targetVaultType,
                sourceVaultType
            )
            Analytics.getInstance().reportFormEvent(formEventModel)
        }
    }

    private fun launchPinScreen() {
        // The PIN screen's answer comes back through onPinResult.
        val pinCodeIntent = Intent(activity, PinScreenActivity::class.java)
        pinCodeIntent.action = "pin_screen_action_confirm_4"
        pinLauncher?.launch(pinCodeIntent)
    }

    private fun onPinResult(result: ActivityResult) {
        // -1 is Activity.RESULT_OK. Checking the box again re-enters onPasswordToggle, and since
        // pinConfirmed is now true, the password is revealed.
        if (result.resultCode == -1) {
            pinConfirmed = true
            getBinding().showPasswordCheckbox.isChecked = true
        }
    }

    /**
     * Example: with protection on and no PIN yet, checking the box unchecks it and opens the PIN
     * screen, and the reveal happens only after RESULT_OK. Unchecking always masks the password
     * again.
     */
    private fun onPasswordToggle(passwordCheckBox: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // revealing the password needs a PIN confirmation first
            if (isPasswordRevealProtected() && !pinConfirmed) {
                passwordCheckBox.isChecked = false
                launchPinScreen()
            } else {
                getBinding().passwordEditText.transformationMethod = null
            }
        } else {
            getBinding().passwordEditText.transformationMethod = PasswordTransformationMethod()
        }
    }

    private fun getTrimmedTitle(): String {
        val title = getBinding().titleEditText.text
        // Trims the title the same way as the username; a null text becomes empty.
        return title?.toString()?.trim { it <= ' ' } ?: ""
    }

    /**
     * The username is trimmed but the password is kept exactly as typed. A key with a biometric
     * alias is linked through biometricKeyId, and any other key through sshKeyId, never both. For
     * a stored identity, the server id, update time and local id are copied, so the save becomes
     * an update. Hiding the keyboard is a side effect.
     */
    private fun buildIdentityModel(): IdentityDBModel {
        val username = getBinding().usernameEditText.text.toString().trim { it <= ' ' }
        val password = getBinding().passwordEditText.text.toString()
        val identity = IdentityDBModel(username, password, getTrimmedTitle(), false)
        val sshKey = this.identity?.sshKey
        if (sshKey != null) {
            if (sshKey.biometricAlias != null) {
                identity.biometricKeyId = sshKey.idInDatabase
            } else {
                identity.sshKeyId = sshKey.idInDatabase
            }
        }
        if (isExistingIdentity()) {
            val existingModel = findStoredIdentity()
            if (existingModel != null) {
                identity.idOnServer = existingModel.idOnServer
                identity.updatedAtTime = existingModel.updatedAtTime
                identity.idInDatabase = existingModel.idInDatabase
            }
        }
        val im = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        im.hideSoftInputFromWindow(
            getBinding().titleEditText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
        )
        identity.isVisible = true
        return identity
    }

    private fun validateAndSave(): Boolean {
        // Returns before anything is written when the username is missing or badly formatted.
        if (!isFormValid()) {
            return false
        }
        saveIdentity()
        return true
    }

    private fun saveIdentity() {
        val identity = buildIdentityModel()
        // Vault fields are set only while at least one active container exists; otherwise they
        // stay as buildIdentityModel left them.
        if (VaultRepository.countActiveContainers() > 0) {
            val selectedVaultId = selectedVaultId
            identity.isShared = selectedVaultId != null
            identity.encryptedWith = selectedVaultId
        }
        val apiAdapter = DependencyContainer.getInstance().getIdentityApiAdapter()
        // A local id of 0 means no stored row yet: the item is posted, the returned id is kept,
        // and item counts are reported. Otherwise the row is put.
        if (identity.idInDatabase == 0L) {
            val id = apiAdapter.postItem(identity)
            identity.idInDatabase = id.toLong()
            reportItemCounts()
        } else {
            apiAdapter.putItem(identity)
        }
        // Reloads the stored identity by its local id and refills the form, so a second save of a
        // newly created identity puts instead of posting.
        this.identity = identityLoader.getIdentity(identity.idInDatabase)
        fillFields(this.identity)
    }

    /**
     * Counts keys that are not deleted, splitting them by whether they carry a biometric alias,
     * and reports them with the host and identity counts as a local, pasted identity.
     */
    private fun reportItemCounts() {
        val hostsCount = DependencyContainer.getInstance().getHostsDbAdapter().itemsCountWhichNotDeleted
        val identitiesLocalItemsCount = identityAdapter.visibleItemsCountWhichNotDeleted
        var sshPasswordKeysLocalCount = 0
        var sshKeysLocalCount = 0
        val localItemsList = sshKeyAdapter.itemListWhichNotDeleted
        for (item in localItemsList) {
            if (item.biometricAlias != null) {
                sshPasswordKeysLocalCount++
            } else {
                sshKeysLocalCount++
            }
        }
        Analytics.getInstance().reportItemsCount(
            sshPasswordKeysLocalCount,
            identitiesLocalItemsCount,
            sshKeysLocalCount,
            hostsCount,
            AnalyticsScreen.StorageLocation.LOCAL,
            AnalyticsScreen.CreationMethod.PASTED,
            AnalyticsScreen.ItemType.IDENTITY
        )
    }

    private fun onRecreatedResult(result: ActivityResult) {
        // the conflicts screen reports 1001 when the entity was moved and possibly recreated
        if (result.resultCode == 1001) {
            // Re-baselines just as a successful move does, so the form no longer counts as edited
            // against the new vault.
            initialStateHash = computeStateHash()
            getBinding().vaultSelector.setSelectedVault(selectedVaultId)
            identity?.encryptedWith = selectedVaultId
            DependencyContainer.getInstance().getSyncServiceHelper().startFullSync()
            val resultData = result.data
            if (resultData != null) {
                // When the screen reports a recreated entity, its id becomes the identity's local
                // id; -1 means none was sent.
                val recreatedId = resultData.getLongExtra("recreatedId", -1L)
                if (recreatedId != -1L) {
                    identity?.id = recreatedId
                }
            }
        }
    }

    /**
     * Example: with no key attached, the key part is "", and adding a trailing space to the
     * password changes the array and so its content hash.
     */
    private fun computeStateHash(): Int {
        val sshKeyId = getSshKeyOrNull()?.idInDatabase?.toString().orEmpty()
        return arrayOf(
            getBinding().titleEditText.text.toString(),
            getBinding().usernameEditText.text.toString(),
            getBinding().passwordEditText.text.toString(),
            sshKeyId
        ).contentHashCode()
    }

    /**
     * Opens the ordinary conflicts screen with the source entities, the conflicts, the target
     * vault, the credentials mode and the current flow id; no drag-and-drop target is given (-1L),
     * and the result goes to onRecreatedResult.
     */
    private fun launchOrdinaryConflicts(
        targetVaultId: Long,
        credentialsMode: String,
        conflicts: Array<ConflictsArgData>,
        conflictingEntityData: Array<SourceEntitiesArgData>
    ) {
        val intent = Intent(requireActivity(), NavigationRouterActivity::class.java)
        intent.action = "showOrdinaryConflictsScreen"
        intent.putExtra("sourceData", conflictingEntityData)
        intent.putExtra("conflictsData", conflicts)
        intent.putExtra("targetEncryptedWith", targetVaultId)
        intent.putExtra("credentialsMode", credentialsMode)
        intent.putExtra("targetDragAndDropIdArg", -1L)
        intent.putExtra("wizardId", flowId)
        intent.putExtra("wayToMove", "editor_screen")
        conflictsLauncher?.launch(intent)
    }

    /**
     * Takes the same extras as launchOrdinaryConflicts, plus the ordinary-conflicts resolve
     * method, and opens the PF conflicts screen instead.
     */
    private fun launchPfConflicts(
        targetVaultId: Long,
        credentialsMode: String,
        conflicts: Array<ConflictsArgData>,
        conflictingEntityData: Array<SourceEntitiesArgData>
    ) {
        val intent = Intent(requireActivity(), NavigationRouterActivity::class.java)
        intent.action = "showPFConflictsScreen"
        intent.putExtra("ordinaryConflictsResolveMethod", "No conflicts")
        intent.putExtra("sourceData", conflictingEntityData)
        intent.putExtra("conflictsData", conflicts)
        intent.putExtra("targetEncryptedWith", targetVaultId)
        intent.putExtra("credentialsMode", credentialsMode)
        intent.putExtra("targetDragAndDropIdArg", -1L)
        intent.putExtra("wizardId", flowId)
        intent.putExtra("wayToMove", "editor_screen")
        conflictsLauncher?.launch(intent)
    }
}
