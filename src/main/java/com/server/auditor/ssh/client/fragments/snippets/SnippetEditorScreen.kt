/*
 * Creates or edits a snippet: a title, a script whose variables show as image spans over "<name>"
 * placeholders, a close-after-run flag, an optional package, default hosts and a vault. onCreate
 * reads the arguments, which set the mode (snippetModel null means a new snippet), the package and
 * any locked vault. initViews then builds the views, loads an existing model and records a content
 * hash as the unsaved-change baseline. Saving builds a SnippetDBModel from the form, posts or puts
 * it, diffs the stored snippet-host rows against the selected ones and starts a full sync.
 * Choosing another vault either retargets a new snippet in place or hands an existing one to
 * MoveToVaultService.
 */
package com.server.auditor.ssh.client.fragments.snippets

import adapters.VariablesAdapter
import analytics.Analytics
import analytics.AnalyticsScreen
import analyticsevents.FormEvent as SnippetEvent
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResultListener
import base.BaseEditorFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptUtils
import com.server.auditor.ssh.client.models.NavigationLong
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructure
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructureType
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.SnippetPackagesActivity
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetHostApiAdapter
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData
import com.server.auditor.ssh.client.widget.VariableDrawable
import com.server.auditor.ssh.client.widget.VaultBottomSheet
import com.server.auditor.ssh.client.widget.VaultMoveSheet
import com.server.auditor.ssh.client.widget.VaultSelectionListener
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import conflicts.ConflictsArgFactory
import conflicts.ConflictsResult as ConflictsEntities
import app.history.BulkMenuHelper
import contracts.ProxyEditorContract
import databinding.FragmentSnippetEditorBinding
import app.di.DependencyContainer
import app.onboarding.screens.ToolbarController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import events.SnippetPackageEvent
import java.util.UUID
import app.util.KeyboardUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import json.JsonProvider
import logging.ExceptionLogger
import mapping.AnalyticsMapper
import messages.SnippetUpdatedEvent
import permissions.EncryptedWithHelper
import app.sync3.HostDbRepository
import coroutines.launchInLifecycle as launchInLifecycleScope
import scopes.launchInViewScope
import selection.VaultMoveListener
import app.util.CoreHolder
import app.util.FeatureFlags
import app.util.SecurityFlags
import app.util.ThemeUtils
import selection.ConflictItem as EncryptionInfo
import vaultmove.MoveToVaultService
import vaults.RecreatedCredentialsInfo
import vault.VaultRepository
import vault.VaultSelectorHelper

/**
 * Implements the editor, vault selector, vault selection, move, edit-access and move-confirmation
 * callbacks. All of them read and write the fields below, so state one callback changes is what
 * the next one sees.
 */
class SnippetEditorScreen : BaseEditorFragment(), ProxyEditorContract,
    VaultSelectorView.Listener, VaultSelectionListener, MoveToVaultService.Callback,
    EncryptedWithHelper.Callback, VaultMoveListener {

    /**
     * Opened by onVaultSelectorClicked and kept so later callbacks can dismiss it or tell it a
     * move finished.
     */
    private var vaultBottomSheet: VaultBottomSheet? = null
    /**
     * Move-confirmation sheet shown by showVaultSheet when an existing snippet with default hosts
     * changes vault. It is not a package picker.
     */
    private var packageBottomSheet: VaultMoveSheet? = null

    // Content hash of the last saved state, used to detect unsaved changes
    private var lastHashCode: Int = 0

    /**
     * True only when the arguments carried a package id other than -1. initEncryptedWith then
     * takes a new snippet's vault from that package instead of the default vault.
     */
    private var hasPackageIdArg: Boolean = false

    private lateinit var snippetPackagesEditorActivityLauncher: ActivityResultLauncher<Intent>

    private lateinit var conflictsFlowActivityLauncher: ActivityResultLauncher<Intent>

    /**
     * Set in onCreateView and cleared in onDestroyView. getBinding throws outside that window.
     */
    private var binding: FragmentSnippetEditorBinding? = null

    /**
     * Null means a new snippet (see isNewSnippetMode). persistSnippet assigns it after the first
     * post, so the screen behaves as an editor of that record from then on.
     */
    private var snippetModel: SnippetDBModel? = null
    /**
     * Vault the snippet had when the screen opened, or the locked vault. It feeds the analytics
     * source vault and lockOnVault, and vault selection does not change it.
     */
    private var selectedEncryptedWith: Long? = null
    /**
     * Vault currently targeted. onVaultSelected overwrites it, and buildModelFromInput writes it
     * into the model when no package overrides it.
     */
    private var encryptedWith: Long? = null
    private var vaultShouldBeLocked: Boolean = false

    /**
     * Default hosts chosen on this screen. persistSnippet and moveSnippetToVault diff this list
     * against the rows stored for the snippet, so its content is what ends up stored.
     */
    private val snippetHosts = mutableListOf<SnippetHostDBModel>()
    /**
     * Regenerated by sendEditAnalytics on each vault change, then passed to the conflicts screens
     * and to package analytics so their events share one id.
     */
    private var wizardId: String = ""
    private val analytics: Analytics = Analytics.getInstance()
    private val termiusStorage: TermiusStorage = TermiusStorage.getInstance()
    private val syncServiceHelper: SyncServiceHelper = DependencyContainer.getInstance().syncServiceHelper
    private val featureFlags = FeatureFlags()
    private val snippetInteractor = SnippetScriptUtils(termiusStorage)
    private val snippetDbAdapter: SnippetDBAdapter = DependencyContainer.getInstance().snippetDBAdapter
    private val snippetPackageDbAdapter: SnippetPackageDBAdapter =
        DependencyContainer.getInstance().snippetPackageDbAdapter
    private val snippetHostDbAdapter: SnippetHostDBAdapter = DependencyContainer.getInstance().snippetHostDbAdapter
    private val snippetHostApiAdapter: SnippetHostApiAdapter = DependencyContainer.getInstance().snippetHostApiAdapter
    private val hostsRepository: HostDbRepository = DependencyContainer.getInstance().hostsRepository
    /**
     * -1 means no package, and every read checks that sentinel before looking the package up.
     */
    private var packageId: Long = -1L
    /**
     * Decides whether the screen shows its own toolbar and whether leaving it calls onBackPressed
     * or pops the fragment back stack.
     */
    private var isPanelTerminal: Boolean = true

    /**
     * Lazy, so the adapter is built on first use, after variableInsertCallback (declared further
     * down) has been initialised.
     */
    private val variablesAdapter by lazy { VariablesAdapter(variableInsertCallback) }

    /**
     * Lazy because resolving a theme attribute needs a context, which a fragment does not have
     * while its fields are initialised.
     */
    private val variableBubbleColor: Int by lazy {
        ThemeUtils.resolveThemeColor(requireContext(), R.attr.snippetVariableBubbleInactiveColor)
    }

    private val conflictsResolver = BulkMenuHelper()

    private val encryptedWithHelper = EncryptedWithHelper()

    private var fieldsEnabled: Boolean = true

    /**
     * Registered while the fragment is constructed, which the Activity Result API allows because
     * it is before the fragment is created.
     */
    private val teamVaultSetupLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleTeamVaultSetupResult(result)
        }

    /**
     * Inserts a variable picked from the adapter at the cursor. With no selection, selectionEnd is
     * the cursor position.
     */
    private val variableInsertCallback: (String) -> Unit = { name ->
        insertVariableSpan(getBinding().scriptEditText.selectionEnd, name = name)
    }

    /**
     * Makes each variable behave as one unit: deleting any part of its placeholder deletes the
     * whole placeholder and its span.
     */
    private val editorTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            val editable = getBinding().scriptEditText.editableText
            // count > after means characters are being removed. Example: text "ls <dir>" with a
            // span on 3..8; a backspace at the end arrives as start 7, count 1, after 0, and the
            // span overlaps 7..8, so it is queued.
            if (editable != null && editable.length != 0 && count > after) {
                val endIndex = start + count
                val spans = editable.getSpans(start, endIndex, ImageSpan::class.java)
                if (spans.isEmpty()) return
                for (span in spans) {
                    val spanStart = editable.getSpanStart(span)
                    val spanEnd = editable.getSpanEnd(span)
                    // Overlap test against the removed range [start, endIndex). A span that only
                    // touches the range at an edge is not queued.
                    if (spanStart < endIndex && spanEnd > start) {
                        spansToRemove.add(span)
                    }
                }
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Posted to the view scope instead of running now, because during this call the
            // editable may still hold spans that afterTextChanged is about to remove.
            launchInViewScope { syncVariableSpans() }
        }

        private val spansToRemove = mutableListOf<ImageSpan>()

        override fun afterTextChanged(s: Editable?) {
            val editable = getBinding().scriptEditText.editableText
            // The queue is copied and cleared before editing because editable.delete below fires
            // this watcher again, and that nested call must find an empty queue. In the example
            // the span now covers 3..7 ("<dir"), so it is removed and 3..7 is deleted, leaving "ls
            // ".
            val pendingSpans = spansToRemove.toList()
            spansToRemove.clear()
            for (span in pendingSpans) {
                val start = editable.getSpanStart(span)
                val end = editable.getSpanEnd(span)
                editable.removeSpan(span)
                // A span that has shrunk to zero length has no text left to delete.
                if (start != end) {
                    editable.delete(start, end)
                }
            }
            spansToRemove.clear()
            syncVariableSpans()
            // Any edit clears the required-field error and refreshes the options menu, whose save
            // state comes from isSaveDisabled.
            getBinding().scriptInputLayout.error = null
            requireActivity().invalidateOptionsMenu()
        }
    }

    private val isNewSnippetMode: Boolean
        get() = snippetModel == null

    /**
     * True only for an existing snippet whose current form hash differs from the last saved or
     * loaded one. onVaultSelectorClicked passes it to the vault sheet.
     */
    private val hasUnsavedPackageChange: Boolean
        get() {
            val currentHash = computeContentHash()
            return lastHashCode != currentHash && snippetModel != null
        }

    private val hasPackageSelected: Boolean
        get() = packageId != -1L

    /**
     * False only when personal encryption and encryption are both on, the snippet has a vault, and
     * the user is neither in a synced team nor the owner. In that case variables cannot be edited
     * and the stored script structure is kept as it is.
     */
    private val isEncryptedEditable: Boolean
        get() {
            return !termiusStorage.isPersonalEncryption || !termiusStorage.isEncryptionEnabled ||
                    encryptedWith == null || termiusStorage.isSyncedTeam || termiusStorage.isOwner
        }

    /**
     * Choosing the vault the snippet already uses; onVaultSelected then just closes the sheet.
     */
    private fun isOwnerOfEncryption(info: EncryptionInfo): Boolean {
        return encryptedWith == info.encryptedWith
    }

    /**
     * Opens the package list in select mode, limited to the vault shown in the selector. The
     * chosen id comes back through handleSnippetPackagesResult.
     */
    private fun launchPackageSelection() {
        val intent = Intent(requireContext(), SnippetPackagesActivity::class.java)
        intent.action = "actionSelectPackage"
        intent.putExtra("bundle_is_panel_terminal_key", false)
        intent.putExtra(
            "bundle_vault_encrypted_with",
            NavigationLong(getBinding().vaultSelector.currentEncryptedWith)
        )
        snippetPackagesEditorActivityLauncher.launch(intent)
    }

    /**
     * Used when conflictsResolver reports pf conflicts; otherwise launchOrdinaryConflicts sends
     * the same extras under another action. Both results return through handleConflictsFlowResult.
     */
    private fun launchBulkConflicts(
        targetEncryptedWith: Long,
        credentialsMode: String,
        conflicts: Array<ConflictsArgData>,
        sourceEntities: Array<SourceEntitiesArgData>
    ) {
        val intent = Intent(requireActivity(), NavigationRouterActivity::class.java)
        intent.action = "showPFConflictsScreen"
        intent.putExtra("ordinaryConflictsResolveMethod", "No conflicts")
        intent.putExtra("sourceData", sourceEntities)
        intent.putExtra("conflictsData", conflicts)
        intent.putExtra("targetEncryptedWith", targetEncryptedWith)
        intent.putExtra("credentialsMode", credentialsMode)
        intent.putExtra("targetDragAndDropIdArg", -1L)
        intent.putExtra("wizardId", wizardId)
        intent.putExtra("wayToMove", "editor_screen")
        conflictsFlowActivityLauncher.launch(intent)
    }

    /**
     * Does nothing for a new snippet, because the setup flow is given the stored database id. The
     * result arrives in handleTeamVaultSetupResult.
     */
    private fun openTeamVaultSetup(setupWizardId: String) {
        val model = snippetModel ?: return
        analytics.reportTeamVaultSetupStarted(
            AnalyticsScreen.SetupSource.EDIT_SNIPPET,
            setupWizardId
        )
        NavigationPopUpWhenLargeActivity.startForResult(
            teamVaultSetupLauncher,
            requireActivity(),
            NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTeamVaultFlow(
                NavigationPopUpWhenLargeActivity.SetupTeamVaultFlowStartDestination.Onboarding(
                    listOf(TypedEntityIdentifier(model.idInDatabase, model.javaClass)),
                    setupWizardId
                )
            )
        )
    }

    /**
     * Applies only to a new snippet with default vaults enabled. A package from the arguments wins
     * and its vault becomes the snippet's. Otherwise the default vault is used, unless the vault
     * is locked by argument. If the package cannot be found, both fields stay as readArguments
     * left them.
     */
    private fun initEncryptedWith() {
        if (isNewSnippetMode && SecurityFlags.shouldUseDefaultVault()) {
            if (hasPackageIdArg) {
                val packageModel = getPackageById(packageId)
                if (packageModel != null) {
                    encryptedWith = packageModel.encryptedWith
                    selectedEncryptedWith = packageModel.encryptedWith
                }
            } else if (!vaultShouldBeLocked) {
                val defaultVaultId = VaultRepository.getDefaultVaultId()
                encryptedWith = defaultVaultId
                selectedEncryptedWith = defaultVaultId
            }
        }
    }

    /**
     * With personal encryption but encryption not yet enabled, the user is sent to the new crypto
     * screen instead of adding a variable. Otherwise the variable is taken from the selection, or
     * typed into the name field.
     */
    private fun onAddVariableClicked() {
        val serverId = snippetModel?.idOnServer?.toString()
        Analytics.getInstance().sendAddVariableClicked(serverId)
        val isTeamVaultWithNewCrypto =
            termiusStorage.isEncryptionEnabled && encryptedWith != null && termiusStorage.isSyncedTeam
        if (termiusStorage.isPersonalEncryption && !termiusStorage.isEncryptionEnabled && !isTeamVaultWithNewCrypto) {
            openNewCryptoScreen()
        } else {
            createVariableFromSelection()
        }
    }

    private fun clearSelectedPackage() {
        packageId = -1L
        updatePackageLabel()
    }

    private fun onCloseClicked() {
        navigateBack()
    }

    /**
     * Keeps a selected package only if it belongs to the newly chosen vault, because the model
     * takes its vault from its package whenever one is set.
     */
    private fun clearPackageIfVaultChanged(vaultId: Long?) {
        if (!hasPackageSelected) return
        val packageModel = getPackageById(packageId) ?: return
        if (packageModel.encryptedWith != vaultId) {
            clearSelectedPackage()
        }
    }

    private fun clearInputField() {
        getBinding().variablesPanel.variableNameInput.setText(null)
        getBinding().scriptEditText.requestFocus()
        setVariableButtonsVisible(false)
    }

    /**
     * Dismissal runs as a view-scope coroutine, so it happens after the caller returns, not at
     * once.
     */
    private fun dismissPackageBottomSheet() {
        launchInViewScope {
            packageBottomSheet?.dismiss()
            packageBottomSheet = null
        }
    }

    private fun dismissVaultBottomSheet() {
        launchInViewScope {
            vaultBottomSheet?.dismiss()
            vaultBottomSheet = null
        }
    }

    /**
     * Blank or whitespace-only names are ignored and the input stays open.
     */
    private fun submitInputText() {
        val text = getBinding().variablesPanel.variableNameInput.text?.trim()?.toString()
        if (!text.isNullOrEmpty()) {
            insertVariableSpan(getBinding().scriptEditText.selectionEnd, name = text)
            clearInputField()
        }
    }

    /**
     * A panel terminal screen lets the activity handle back; otherwise the activity's fragment
     * back stack is popped.
     */
    private fun navigateBack() {
        val requireActivity = requireActivity()
        if (isPanelTerminal) {
            requireActivity.onBackPressed()
        } else {
            requireActivity.supportFragmentManager.popBackStack()
        }
    }

    /**
     * A -1 from a result without a package is ignored, so it never clears an existing selection;
     * clearing goes through clearSelectedPackage.
     */
    private fun setSelectedPackageId(id: Long) {
        if (id == -1L) return
        packageId = id
        updatePackageLabel()
    }

    /**
     * Stores the text and variable parts as JSON in the model's scriptStructure, which
     * buildSpannableScript reads back through parseScript.
     */
    private fun serializeScript(script: List<SnippetScriptStructure>): String {
        val json = JsonProvider.json
        return json.encodeToString(script)
    }

    /**
     * After a successful setup the snippet has moved, so it is reloaded from the database and the
     * hash baseline is reset, so the reload does not count as an unsaved change. Other result
     * codes leave the form as it is.
     */
    private fun handleTeamVaultSetupResult(result: ActivityResult) {
        launchInViewScope {
            if (result.resultCode == Activity.RESULT_OK) {
                val model = snippetModel ?: return@launchInViewScope
                snippetModel = snippetDbAdapter.getItemByLocalId(model.idInDatabase)
                loadModel(snippetModel)
                lastHashCode = computeContentHash()
            }
        }
    }

    /**
     * Throws when called before onCreateView or after onDestroyView, so coroutines and listeners
     * that call it must not outlive the view.
     */
    private fun getBinding(): FragmentSnippetEditorBinding {
        return binding ?: throw IllegalStateException()
    }

    /**
     * The snippet is saved first because the setup flow works from the stored row. An invalid form
     * stops here and the setup never opens.
     */
    private suspend fun startMoveToTeamVault() {
        val setupWizardId = UUID.randomUUID().toString()
        analytics.reportFormEvent(
            SnippetEvent(
                AnalyticsScreen.FormAction.MOVE,
                AnalyticsScreen.FormType.EDIT_FORM,
                AnalyticsScreen.EntityType.SNIPPET,
                setupWizardId,
                AnalyticsScreen.TargetVaultType.NOT_MINUSPERSONAL,
                AnalyticsScreen.SourceVaultType.PERSONAL
            )
        )
        analytics.reportMoveToTeamClicked()
        if (!saveSnippet()) return
        openTeamVaultSetup(setupWizardId)
    }

    /**
     * Sum of the hash of the model built from the form and the hash of the hosts label. Changing
     * the title, script, variables, package, flag, vault or hosts changes it, and comparing it
     * with lastHashCode is how unsaved edits are detected.
     */
    private fun computeContentHash(): Int {
        return buildModelFromInput().hashCode() + getBinding().hostsText.text.hashCode()
    }

    private fun openNewCryptoScreen() {
        startActivity(Intent(requireContext(), NewCryptoActivity::class.java))
    }

    private fun getSelectedPackageLabel(): String? {
        if (packageId == -1L) return null
        return getPackageById(packageId)?.label
    }

    /**
     * Order matters: the model sets package and vault first, an explicit package id then replaces
     * the package, and a locked vault then replaces the vault. A model whose idInDatabase is 0 or
     * less is ignored, and the screen stays in new mode.
     */
    private fun readArguments() {
        val args = arguments ?: return
        // getParcelable with a class argument exists from API 33; older releases use the
        // deprecated untyped call and a cast.
        val model: SnippetDBModel? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getParcelable("bundle_snippet_key", SnippetDBModel::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelable("bundle_snippet_key") as? SnippetDBModel
        }
        if (model != null && model.idInDatabase > 0) {
            snippetModel = model
            model.packageId?.let { packageId = it.toLong() }
            selectedEncryptedWith = model.encryptedWith
            encryptedWith = model.encryptedWith
        }
        val pid = args.getLong("bundle_package_id_key", -1L)
        if (pid != -1L) {
            packageId = pid
            hasPackageIdArg = true
        }
        vaultShouldBeLocked = args.getBoolean("bundle_vault_should_be_locked", false)
        if (vaultShouldBeLocked) {
            // -1 is the sentinel newInstance writes when no vault was given. The local variable
            // shadows the field, which is why the fields are qualified with this@.
            val encryptedWith = args.getLong("bundle_encrypted_with_value_to_be_locked", -1L)
            if (encryptedWith != -1L) {
                this@SnippetEditorScreen.selectedEncryptedWith = encryptedWith
                this@SnippetEditorScreen.encryptedWith = encryptedWith
            }
        }
        isPanelTerminal = args.getBoolean("bundle_is_panel_terminal_key")
    }

    /**
     * A new snippet always reports "Create"; otherwise the action carried by the vault flow data
     * is used.
     */
    private fun getActionName(vaultFlowData: EncryptionInfo): String {
        return if (isNewSnippetMode) "Create" else vaultFlowData.action
    }

    /**
     * Only result code 1001 is treated as a completed move: the baseline hash and the selector are
     * refreshed and a full sync starts. Other results change nothing.
     */
    private fun handleConflictsFlowResult(result: ActivityResult) {
        if (result.resultCode == 1001) {
            lastHashCode = computeContentHash()
            getBinding().vaultSelector.setSelectedVault(encryptedWith)
            DependencyContainer.getInstance().syncServiceHelper.startFullSync()
        }
    }

    /**
     * Runs on the IO dispatcher and keeps the rows for this snippet id whose status column is not
     * 2.
     */
    private suspend fun loadSnippetHosts(snippetId: Long): List<SnippetHostDBModel> {
        return withContext(Dispatchers.IO) {
            snippetHostDbAdapter.getItemList(
                String.format("%s=%s and %s!=%s", "snippet_id", snippetId, "status", 2)
            )
        }
    }

    /**
     * Returns without reporting when the action name has no form action mapping. Otherwise it
     * starts a new wizardId, which later package analytics and the conflicts screens reuse.
     */
    private fun sendEditAnalytics(actionName: String, isPersonal: Boolean) {
        val action = AnalyticsMapper.toFormAction(actionName) ?: return
        wizardId = UUID.randomUUID().toString()
        val targetVault = AnalyticsMapper.toTargetVaultType(isPersonal)
        val sourceVault = AnalyticsMapper.toSourceVaultType(selectedEncryptedWith)
        val item = SnippetEvent(
            action,
            AnalyticsScreen.FormType.EDIT_FORM,
            AnalyticsScreen.EntityType.SNIPPET,
            wizardId,
            targetVault,
            sourceVault
        )
        Analytics.getInstance().reportFormEvent(item)
    }

    /**
     * Null and -1 both mean no package and skip the database lookup.
     */
    private fun getPackageById(packageId: Long?): SnippetPackageDBModel? {
        if (packageId == null || packageId == -1L) return null
        return snippetPackageDbAdapter.getItemByLocalId(packageId)
    }

    private fun sendSelectPackageAnalytics(actionName: String) {
        val action = AnalyticsMapper.toFormAction(actionName) ?: return
        val item = SnippetPackageEvent(
            action,
            wizardId,
            AnalyticsScreen.EntityType.SNIPPET,
            AnalyticsScreen.FormType.EDIT_FORM
        )
        Analytics.getInstance().SelectSnippetPackage(item)
    }

    /**
     * Joins hosts with ", " and prefers a non-blank alias over the host field. Hosts that can no
     * longer be found are skipped without a separator: alias "web", a missing host, and a host
     * with no alias whose host field is "db" give "web, db".
     */
    private fun buildHostsLabel(): String {
        val label = StringBuilder()
        for (snippetHost in snippetHosts) {
            val connection = hostsRepository.getHostById(snippetHost.hostId) ?: continue
            if (label.isNotEmpty()) label.append(", ")
            val alias = connection.alias
            if (alias != null && !alias.isBlank()) {
                label.append(alias)
                continue
            }
            label.append(connection.host)
        }
        return label.toString()
    }

    /**
     * Builds a fresh model from the form. It serves both saving and, through computeContentHash,
     * change detection, so anything added here also affects unsaved-change detection.
     */
    private fun buildModelFromInput(): SnippetDBModel {
        val model = SnippetDBModel(
            getBinding().titleEditText.text.toString().trim(),
            getBinding().scriptEditText.text.toString().trim(),
            getBinding().closeAfterRunCheckbox.isChecked
        )

        if (packageId != -1L) {
            model.packageId = packageId
        }

        // Server id, timestamp, local id and stored structure are carried over, so a save updates
        // the same record.
        snippetModel?.let { original ->
            model.idOnServer = original.idOnServer
            model.updatedAtTime = original.updatedAtTime
            model.idInDatabase = original.idInDatabase
            model.scriptStructure = original.scriptStructure
        }

        // When variables are not editable, the original stored structure is kept instead of one
        // rebuilt from the visible text.
        if (isEncryptedEditable) {
            model.scriptStructure = serializeScript(collectScriptStructure())
        }

        // With encryption on, a selected package's vault overrides the vault chosen in the
        // selector.
        if (termiusStorage.isEncryptionEnabled) {
            val packageModel = getPackageById(packageId)
            if (packageModel == null) {
                model.encryptedWith = encryptedWith
            } else {
                model.encryptedWith = packageModel.encryptedWith
            }
        }

        return model
    }

    /**
     * Walks the editable from one ImageSpan boundary to the next. A run without spans adds one
     * TEXT part; each VariableDrawable span adds one VARIABLE part. Example: "ls <dir> -la" with a
     * span on 3..8 gives TEXT "ls ", VARIABLE "dir", TEXT " -la". A span whose drawable is not a
     * VariableDrawable adds nothing, so its text is left out of the structure.
     */
    private fun collectScriptStructure(): List<SnippetScriptStructure> {
        val editable = getBinding().scriptEditText.editableText
        val structure = mutableListOf<SnippetScriptStructure>()

        var index = 0
        while (index < editable.length) {
            val nextSpanIndex = editable.nextSpanTransition(index, editable.length, ImageSpan::class.java)
            val spans = editable.getSpans(index, nextSpanIndex, ImageSpan::class.java)

            if (spans.isNotEmpty()) {
                for (span in spans) {
                    val drawable = span.drawable as? VariableDrawable
                    if (drawable != null) {
                        structure.add(SnippetScriptStructure(SnippetScriptStructureType.VARIABLE, drawable.name()))
                    }
                }
            } else {
                structure.add(
                    SnippetScriptStructure(
                        SnippetScriptStructureType.TEXT,
                        editable.subSequence(index, nextSpanIndex).toString()
                    )
                )
            }

            index = nextSpanIndex
        }

        return structure
    }

    /**
     * Like buildModelFromInput, but for MoveToVaultService. It leaves encryptedWith unset because
     * the target vault is passed to the service separately, and it takes updatedAtTime from the
     * stored row rather than from the copy the screen opened with.
     */
    private fun buildModelForMove(): SnippetDBModel {
        val model = SnippetDBModel(
            getBinding().titleEditText.text.toString().trim(),
            getBinding().scriptEditText.text.toString().trim(),
            getBinding().closeAfterRunCheckbox.isChecked
        )

        if (packageId != -1L) {
            model.packageId = packageId
        }

        // For an existing snippet the timestamp is read from the database, since a save after the
        // screen opened may have changed it.
        var updatedAtTime = snippetModel?.updatedAtTime
        if (!isNewSnippetMode) {
            snippetModel?.idInDatabase?.let { id ->
                updatedAtTime = snippetDbAdapter.getItemByLocalId(id).updatedAtTime
            }
        }

        snippetModel?.let { original ->
            model.idOnServer = original.idOnServer
            model.updatedAtTime = updatedAtTime
            model.idInDatabase = original.idInDatabase
            model.scriptStructure = original.scriptStructure
        }

        if (isEncryptedEditable) {
            model.scriptStructure = serializeScript(collectScriptStructure())
        }

        return model
    }

    /**
     * Closes the vault sheet, turns the service's result into parcelable arguments and picks the
     * conflicts screen. A null target vault is sent as -1.
     */
    private fun startConflictsFlow(
        sourceEntities: List<SyncableModel>,
        conflictsEntities: ConflictsEntities,
        targetEncryptedWith: Long?,
        credentialsMode: String
    ) {
        vaultBottomSheet?.dismiss()

        val conflicts = ConflictsArgFactory.toConflictsArgs(conflictsEntities)
        val hasPfConflicts = conflictsResolver.hasPfConflicts(conflicts)
        val targetWith = targetEncryptedWith ?: -1L
        val sourceArgs = ConflictsArgFactory.toSourceArgs(sourceEntities)

        if (hasPfConflicts) {
            launchBulkConflicts(targetWith, credentialsMode, conflicts, sourceArgs)
        } else {
            launchOrdinaryConflicts(targetWith, credentialsMode, conflicts, sourceArgs)
        }
    }

    /**
     * Falls back to the plain expression when variables are not editable or no structure is
     * stored. Each VARIABLE part becomes "<name>" under an ImageSpan: for "host" appended after
     * "ls ", the span covers 3..9.
     */
    private fun buildSpannableScript(model: SnippetDBModel): SpannableStringBuilder {
        val structure = snippetInteractor.parseScript(model.scriptStructure)
        if (!isEncryptedEditable || structure.isNullOrEmpty()) {
            return SpannableStringBuilder(model.expression)
        }

        val spannable = SpannableStringBuilder()
        for (part in structure) {
            when (part.type) {
                SnippetScriptStructureType.TEXT -> spannable.append(part.content)

                SnippetScriptStructureType.VARIABLE -> {
                    val placeholder = String.format("<%s>", part.content)
                    spannable.append(placeholder)
                    val drawable = createVariableDrawable(part.content)
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the
                    // variable, so the span still covers only its placeholder.
                    spannable.setSpan(
                        ImageSpan(drawable),
                        spannable.length - placeholder.length,
                        spannable.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                else -> {}
            }
        }

        return spannable
    }

    /**
     * Diffs two host lists and uses equals of SnippetHostDBModel. Entries only in updatedTargets
     * are deleted. Entries only in snippetHosts are re-tagged with the selected vault and posted.
     */
    private fun updateSnippetHosts(
        model: SnippetDBModel,
        updatedTargets: List<SnippetHostDBModel>
    ) {
        for (host in updatedTargets.subtract(snippetHosts.toSet())) {
            snippetHostApiAdapter.deleteItem(host)
        }

        for (host in snippetHosts.subtract(updatedTargets.toSet())) {
            // encryptedWith has already been switched to the target vault by onVaultSelected
            // before the move runs, so posted rows carry the new vault.
            host.encryptedWith = encryptedWith
            snippetHostApiAdapter.postItem(host)
        }
    }

    /**
     * Bounds are set to the drawable's intrinsic size after its name and style are applied, so the
     * ImageSpan has a size to lay out.
     */
    private fun createVariableDrawable(name: String): VariableDrawable {
        val drawable = VariableDrawable(requireContext())
        drawable.setColor(variableBubbleColor)
        drawable.setTextSize(16)

        val typeface = getBinding().scriptEditText.typeface
        if (typeface != null) {
            drawable.setTypeface(typeface)
        }

        drawable.setName(name)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        return drawable
    }

    /**
     * Only result code 5463 carries a selection. A missing extra reads as -1, which
     * setSelectedPackageId ignores.
     */
    private fun handleSnippetPackagesResult(result: ActivityResult) {
        if (result.resultCode == 5463) {
            val data = result.data ?: return
            setSelectedPackageId(data.getLongExtra("extraPackageIdKey", -1L))
        }
    }

    /**
     * A selection that is not blank becomes a variable in place, named by its trimmed text:
     * selecting "dir" in "ls dir" turns it into "<dir>". A selection of spaces only does nothing.
     * With no selection, the name input opens instead.
     */
    private fun createVariableFromSelection() {
        val editable = getBinding().scriptEditText.editableText
        val selectionStart = getBinding().scriptEditText.selectionStart
        val selectionEnd = getBinding().scriptEditText.selectionEnd

        if (selectionEnd > selectionStart) {
            val selectedText = editable?.subSequence(selectionStart, selectionEnd)?.toString()?.trim()
            if (selectedText == null || selectedText.isBlank()) return
            insertVariableSpan(selectionStart, selectionEnd, selectedText)
        } else {
            setVariableButtonsVisible(true)
            getBinding().variablesPanel.variableNameInput.requestFocus()
        }
    }

    private fun setupVariablesPanel() {
        setupVariablesRecycler()
        setupFocusListeners()
        getBinding().variablesPanel.addSnippetVariableButton.setOnClickListener { onAddVariableClicked() }
        getBinding().variablesPanel.cancelVariableButton.setOnClickListener { clearInputField() }
    }

    /**
     * For a new snippet it posts first to get the local id, writes that id into every selected
     * host row and stores the model, so later saves are updates. Host rows are then diffed with
     * the stored ones: stored rows no longer selected are deleted and newly selected ones are
     * posted. A full sync starts, and SnippetUpdatedEvent is posted last.
     */
    private suspend fun persistSnippet() {
        val model = buildModelFromInput()
        val item = SnippetItem(model)
        if (isNewSnippetMode) {
            val id = DependencyContainer.getInstance().snippetApiAdapter.postItem(model)
            snippetModel = model
            model.idInDatabase = id
            for (host in snippetHosts) {
                host.snippetId = id
            }
            sendSnippetCreatedAnalytics(item)
        } else {
            DependencyContainer.getInstance().snippetApiAdapter.putItem(model)
        }

        val hosts = loadSnippetHosts(item.id)
        for (host in hosts.subtract(snippetHosts.toSet())) {
            snippetHostApiAdapter.deleteItem(host)
        }
        for (host in snippetHosts.subtract(hosts.toSet())) {
            // snippetModel was assigned in the new-snippet branch above, so isNewSnippetMode is
            // already false here and every posted host takes the model's vault.
            if (!isNewSnippetMode) {
                host.encryptedWith = model.encryptedWith
            }
            snippetHostApiAdapter.postItem(host)
        }
        syncServiceHelper.startFullSync()
        CoreHolder.getCore().post(SnippetUpdatedEvent(item))
    }

    /**
     * Failures while counting are logged and swallowed, so analytics cannot abort a save.
     */
    private fun sendSnippetCreatedAnalytics(item: SnippetItem) {
        try {
            val structure = snippetInteractor.parseScript(item.scriptStructure)
            val variablesCount = snippetInteractor.countVariables(structure)
            val snippetsCount = snippetDbAdapter.itemListWhichNotDeleted.size
            Analytics.getInstance().sendSnippetCreated(
                snippetsCount,
                1,
                item.script,
                item.encryptedWith != null,
                variablesCount
            )
        } catch (e: Exception) {
            ExceptionLogger.e(e)
        }
    }

    private fun showOnlyOwnerCanEditAlert() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.alert_edit_only_owner)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * The variables panel shows only while variables are editable and the script or the name field
     * has focus. The script field's listener uses the same rule, so moving focus between the two
     * fields keeps the panel open.
     */
    private fun setupFocusListeners() {
        getBinding().variablesPanel.variableNameInput.setOnFocusChangeListener { _, hasFocus ->
            setVariablesPanelVisible(isEncryptedEditable && (hasFocus || getBinding().scriptEditText.hasFocus()))
        }
        // Submits on the IME done action, or on an Enter key-down from a hardware keyboard. Other
        // actions return false so the default handling runs.
        getBinding().variablesPanel.variableNameInput.setOnEditorActionListener { _, actionId, event ->
            if (actionId != EditorInfo.IME_ACTION_DONE &&
                (event == null || event.action != KeyEvent.ACTION_DOWN || event.keyCode != KeyEvent.KEYCODE_ENTER)
            ) {
                false
            } else {
                submitInputText()
                true
            }
        }
    }

    /**
     * The sheet receives the current hosts and vault. Its callback replaces snippetHosts as a
     * whole and returns through navigateBack. The sheet is added into the container used by the
     * hosting activity, with a back-stack entry so back closes it.
     */
    private fun showSnippetVariablesSheet() {
        val sheet = SnippetVariablesSheet()
        snippetModel?.let { model -> sheet.setSnippet(SnippetItem(model)) }
        sheet.setPanelTerminal(isPanelTerminal)
        sheet.setSelectedHosts(snippetHosts)
        sheet.setEncryptedWith(encryptedWith)
        sheet.setCallback(
            object : SnippetHostsCallback {
                override fun onHostsSelected(snippetHostDBModelList: List<SnippetHostDBModel>) {
                    snippetHosts.clear()
                    snippetHosts.addAll(snippetHostDBModelList)
                    updateHostsLabel()
                    navigateBack()
                }
            }
        )

        val fragmentActivity = activity
        if (fragmentActivity != null) {
            val containerId = if (fragmentActivity is SnippetPackagesActivity) {
                R.id.main_navigation_container
            } else {
                R.id.content_frame
            }
            fragmentActivity.supportFragmentManager.beginTransaction()
                .add(containerId, sheet)
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Runs once the view exists. setupVaultSelector runs before loading so encryptedWith is
     * settled, and the baseline hash is taken last so the loaded state does not count as a change.
     */
    private fun initViews() {
        launchInViewScope {
            setupToolbar()
            setupPackageAndHostsViews()
            setupScriptFocusListener()
            setupVariablesPanel()
            setupVaultSelector()
            if (snippetModel != null) {
                loadModel(snippetModel)
            } else {
                updatePackageLabel()
            }
            lastHashCode = computeContentHash()
        }
    }

    private fun showPackageRemoveState() {
        getBinding().packageButton.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_package_remove)
        getBinding().packageButton.setOnClickListener { clearSelectedPackage() }
    }

    private fun openMultikeyPromotion() {
        NavigationPopUpWhenLargeActivity.start(
            requireActivity(),
            NavigationPopUpWhenLargeActivity.NavigationDestination.MultikeyPromotionFlow
        )
    }

    /**
     * The clear button drops all default hosts. Choosing hosts requires login; without it,
     * onboarding opens.
     */
    private fun onCreateSnippetPackageListeners() {
        getBinding().clearDefaultsImageButton.setOnClickListener {
            snippetHosts.clear()
            updateHostsLabel()
        }
        getBinding().selectHostsButton.setOnClickListener {
            if (termiusStorage.isLoggedIn) {
                showSnippetVariablesSheet()
            } else {
                openOnboarding()
            }
        }
        updateHostsLabel()
    }

    private fun showPackageFullState() {
        getBinding().packageButton.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_package_full_icon)
        getBinding().packageButton.setOnClickListener { launchPackageSelection() }
    }

    private fun openOnboarding() {
        OnboardingActivity.start(requireActivity(), 119)
    }

    private fun setupPackageAndHostsViews() {
        setupSnippetPackageViews()
        onCreateSnippetPackageListeners()
    }

    /**
     * A new snippet goes straight to the service. For an existing one the stored host rows are
     * reconciled first: with hosts selected, only the differences are posted or deleted; with none
     * selected, every stored row is deleted. The model then goes to MoveToVaultService with
     * encryptedWith as the target and this fragment as callback.
     */
    private fun moveSnippetToVault(vaultFlowData: EncryptionInfo) {
        launchInViewScope {
            val model = buildModelForMove()
            if (isNewSnippetMode) {
                MoveToVaultService.move(
                    arrayListOf(model),
                    encryptedWith,
                    vaultFlowData.credentialsMode,
                    "editor_screen",
                    this@SnippetEditorScreen
                )
                return@launchInViewScope
            }
            val hosts = loadSnippetHosts(model.idInDatabase)
            if (snippetHosts.isNotEmpty()) {
                updateSnippetHosts(model, hosts)
            } else {
                for (host in hosts) {
                    snippetHostApiAdapter.deleteItem(host)
                }
            }
            MoveToVaultService.move(
                arrayListOf(model),
                encryptedWith,
                vaultFlowData.credentialsMode,
                "editor_screen",
                this@SnippetEditorScreen
            )
        }
    }

    /**
     * With the packages feature flag off, the section is hidden and the button loses its listener.
     * With it on, both the field and the button open package selection until updatePackageLabel
     * replaces the button's action.
     */
    private fun setupSnippetPackageViews() {
        if (featureFlags.isSnippetsPackagesEnabled()) {
            getBinding().packageSection.visibility = View.VISIBLE
            getBinding().packageEditText.setOnClickListener { launchPackageSelection() }
            getBinding().packageButton.setOnClickListener { launchPackageSelection() }
        } else {
            getBinding().packageSection.visibility = View.GONE
            getBinding().packageButton.setOnClickListener(null)
        }
    }

    /**
     * Returns false without saving when the script is blank; callers use this to skip navigation
     * or the team vault setup.
     */
    private suspend fun saveSnippet(): Boolean {
        if (!isInputValid()) {
            return false
        }
        persistSnippet()
        return true
    }

    /**
     * true switches to name entry, hiding the add button and the variable list and showing the
     * input container. false restores them and makes the input invisible, though it still takes up
     * space.
     */
    private fun setVariableButtonsVisible(visible: Boolean) {
        getBinding().variablesPanel.addSnippetVariableButton.visibility = if (visible) View.GONE else View.VISIBLE
        getBinding().variablesPanel.snippetVariablesRecycler.visibility = if (visible) View.GONE else View.VISIBLE
        getBinding().variablesPanel.variableInputContainer.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun setClearDefaultsVisible(visible: Boolean) {
        getBinding().clearDefaultsImageButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Fragment-result path for package selection, next to the activity result path in
     * handleSnippetPackagesResult. getLong returns 0 when the key is absent.
     */
    private fun registerPackageResultListener() {
        setFragmentResultListener("SELECT_PACKAGE_REQUEST_KEY") { _, bundle ->
            setSelectedPackageId(bundle.getLong("extraPackageIdKey"))
        }
    }

    /**
     * A selected package shows the remove icon, and its click clears the package. No package shows
     * the full icon, and its click opens selection.
     */
    private fun updatePackageLabel() {
        val selectedLabel = getSelectedPackageLabel()
        getBinding().packageEditText.setText(selectedLabel)

        if (selectedLabel != null && !selectedLabel.isBlank()) {
            showPackageRemoveState()
        } else {
            showPackageFullState()
        }
    }

    private fun setupScriptFocusListener() {
        getBinding().scriptEditText.setOnFocusChangeListener { _, hasFocus ->
            val inputHasFocus = getBinding().variablesPanel.variableNameInput.hasFocus()
            setVariablesPanelVisible(isEncryptedEditable && (hasFocus || inputHasFocus))
        }
    }

    private fun setVariablesPanelVisible(visible: Boolean) {
        getBinding().variablesPanel.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Rebuilds the adapter's list from every VariableDrawable span in the script, so a variable
     * used twice appears twice.
     */
    private fun syncVariableSpans() {
        val editable = getBinding().scriptEditText.editableText
        val spans = editable.getSpans(0, editable.length, ImageSpan::class.java)
        variablesAdapter.submit(
            spans.mapNotNull { span ->
                val drawable = span.drawable as? VariableDrawable
                drawable?.name()
            }
        )
    }

    private fun setupVariablesRecycler() {
        getBinding().variablesPanel.snippetVariablesRecycler.adapter = variablesAdapter
    }

    private fun updateHostsLabel() {
        val hostsText = buildHostsLabel()
        getBinding().hostsText.setText(hostsText)
        setClearDefaultsVisible(!hostsText.isBlank())
    }

    /**
     * Only the panel terminal variant shows this toolbar; close and save are wired to it here.
     */
    private fun setupToolbar() {
        if (isPanelTerminal) {
            getBinding().editorToolbar.toolbarTitle.setText(getString(R.string.create_snippet))
            getBinding().editorToolbar.closeButton.setOnClickListener { onCloseClicked() }
            getBinding().editorToolbar.saveButton.setOnClickListener { onSaveClicked() }
            getBinding().editorToolbar.root.visibility = View.VISIBLE
        } else {
            getBinding().editorToolbar.root.visibility = View.GONE
        }
    }

    /**
     * Fills the form from the model and its stored host rows, then runs an edit-access check whose
     * callback can disable editing through disableEditing.
     */
    private suspend fun loadModel(model: SnippetDBModel?) {
        if (model == null) return
        getBinding().titleEditText.setText(model.title)
        updatePackageLabel()
        getBinding().scriptEditText.setText(buildSpannableScript(model))

        val hosts = loadSnippetHosts(model.idInDatabase)
        snippetHosts.clear()
        snippetHosts.addAll(hosts)
        updateHostsLabel()

        getBinding().closeAfterRunCheckbox.isChecked = model.closeAfterRunDefault
        encryptedWithHelper.checkEditAccess(model.encryptedWith, this)
    }

    /**
     * initEncryptedWith runs first so the selector opens on the resolved vault. A locked vault is
     * then pinned to selectedEncryptedWith.
     */
    private fun setupVaultSelector() {
        initEncryptedWith()
        VaultSelectorHelper.companion.showVaultSelector(getBinding().vaultSelector, encryptedWith, true, this)
        if (vaultShouldBeLocked) {
            getBinding().vaultSelector.lockOnVault(selectedEncryptedWith)
        }
    }

    /**
     * Returns without change if either index is negative or past the end; selectionEnd is -1 when
     * the field has no cursor. Replaces a selection or inserts at start, then spans exactly the
     * placeholder: name "dir" at 3 gives "<dir>" on 3..8. The span is set after the text edit, so
     * the watcher's pass for that edit sees plain text.
     */
    private fun insertVariableSpan(start: Int, end: Int = start, name: String) {
        val editable = getBinding().scriptEditText.editableText
        if (start <= -1 || end <= -1 || start > editable.length || end > editable.length) return

        val placeholder = String.format("<%s>", name)
        if (end > start) {
            editable.replace(start, end, placeholder)
        } else {
            editable.insert(start, placeholder)
        }

        val span = ImageSpan(createVariableDrawable(name))
        editable.setSpan(span, start, start + placeholder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        Analytics.getInstance().sendVariableInserted(snippetModel?.idOnServer?.toString(), name.length)

        syncVariableSpans()
    }

    /**
     * Only the script is required, and whitespace-only counts as empty. The title is not checked.
     */
    private fun isInputValid(): Boolean {
        if (getBinding().scriptEditText.text?.trim().isNullOrEmpty()) {
            getBinding().scriptInputLayout.error = getString(R.string.required_field)
            return false
        }
        return true
    }

    /**
     * Closes the vault list and shows the move-confirmation sheet, with this fragment as its
     * listener.
     */
    private fun showVaultSheet(info: EncryptionInfo) {
        launchInViewScope {
            dismissVaultBottomSheet()
            packageBottomSheet = VaultMoveSheet(this@SnippetEditorScreen, info, true)
            packageBottomSheet?.show(
                requireActivity().supportFragmentManager,
                "EditorVaultSelectorBottomSheetDialogTag"
            )
        }
    }

    private fun launchOrdinaryConflicts(
        targetEncryptedWith: Long,
        credentialsMode: String,
        conflicts: Array<ConflictsArgData>,
        sourceEntities: Array<SourceEntitiesArgData>
    ) {
        val intent = Intent(requireActivity(), NavigationRouterActivity::class.java)
        intent.action = "showOrdinaryConflictsScreen"
        intent.putExtra("sourceData", sourceEntities)
        intent.putExtra("conflictsData", conflicts)
        intent.putExtra("targetEncryptedWith", targetEncryptedWith)
        intent.putExtra("credentialsMode", credentialsMode)
        intent.putExtra("targetDragAndDropIdArg", -1L)
        intent.putExtra("wizardId", wizardId)
        intent.putExtra("wayToMove", "editor_screen")
        conflictsFlowActivityLauncher.launch(intent)
    }

    /**
     * Both sheets are closed before the conflicts screen opens.
     */
    override fun onConflictsFound(
        sourceEntitiesToMove: ArrayList<SyncableModel>,
        conflictsEntities: ConflictsEntities,
        targetEncryptedWith: Long?,
        credentialsMode: String
    ) {
        dismissVaultBottomSheet()
        dismissPackageBottomSheet()
        startConflictsFlow(sourceEntitiesToMove, conflictsEntities, targetEncryptedWith, credentialsMode)
    }

    /**
     * Choosing the current vault only closes the sheet. Otherwise analytics are sent and
     * encryptedWith switches. A new snippet just updates the selector, drops a package from
     * another vault and clears hosts. An existing snippet with hosts and a non-null target asks
     * for confirmation first. Any other existing snippet is moved at once.
     */
    override fun onVaultSelected(vaultFlowData: EncryptionInfo) {
        launchInLifecycleScope {
            if (isOwnerOfEncryption(vaultFlowData)) {
                vaultBottomSheet?.dismiss()
            } else {
                sendEditAnalytics(getActionName(vaultFlowData), vaultFlowData.encryptedWith == null)
                encryptedWith = vaultFlowData.encryptedWith
                if (isNewSnippetMode) {
                    vaultBottomSheet?.dismiss()
                    getBinding().vaultSelector.setSelectedVault(vaultFlowData.encryptedWith)
                    clearPackageIfVaultChanged(vaultFlowData.encryptedWith)
                    snippetHosts.clear()
                    updateHostsLabel()
                } else if (snippetHosts.size > 0 && encryptedWith != null) {
                    showVaultSheet(vaultFlowData)
                } else {
                    moveSnippetToVault(vaultFlowData)
                }
                // After any vault change the name input is reset. If variables are no longer
                // editable, the panel is hidden and the script is cleared.
                if (isEncryptedEditable) {
                    clearInputField()
                    setVariablesPanelVisible(getBinding().scriptEditText.hasFocus())
                } else {
                    clearInputField()
                    setVariablesPanelVisible(false)
                    getBinding().scriptEditText.setText(null)
                }
            }
        }
    }

    /**
     * Move finished: both sheets are told, the package is cleared, the selector shows the new
     * vault, a sync starts, and the baseline hash is reset so the moved state counts as saved.
     */
    override fun onCredentialsRecreated(recreatedCredentialsInfo: RecreatedCredentialsInfo) {
        launchInViewScope {
            vaultBottomSheet?.onMoveFinished()
            packageBottomSheet?.onMoveFinished()
            clearSelectedPackage()
            getBinding().vaultSelector.setSelectedVault(encryptedWith)
            syncServiceHelper.startFullSync()
            sendSelectPackageAnalytics("Move")
            lastHashCode = computeContentHash()
        }
    }

    override fun hideKeyboard() {
        launchInLifecycleScope {
            val currentFocus = requireActivity().currentFocus
            if (currentFocus != null) {
                KeyboardUtils.hideKeyboard(currentFocus)
                currentFocus.clearFocus()
            }
        }
    }

    override fun closeEditor() {
        if (isAdded) {
            navigateBack()
        }
    }

    /**
     * Greys out and disables every field and turns the package button's click into a no-op. The
     * disabled icon depends on whether a package label is shown, and the alert is optional.
     */
    override fun disableEditing(showAlert: Boolean) {
        fieldsEnabled = false
        val color = ContextCompat.getColor(requireContext(), R.color.colorDisabledButtonText)
        getBinding().titleEditText.isEnabled = false
        getBinding().titleEditText.setTextColor(color)
        getBinding().titleEditText.setHintTextColor(color)
        getBinding().scriptEditText.isEnabled = false
        getBinding().scriptEditText.setTextColor(color)
        getBinding().scriptEditText.setHintTextColor(color)
        getBinding().closeAfterRunCheckbox.isEnabled = false
        getBinding().selectHostsButton.isEnabled = false
        getBinding().packageEditText.isEnabled = false
        getBinding().packageEditText.setTextColor(color)
        getBinding().packageEditText.setHintTextColor(color)
        getBinding().packageButton.isEnabled = false
        getBinding().packageButton.setOnClickListener { }
        val text = getBinding().packageEditText.text
        if (text != null && !text.isBlank()) {
            getBinding().packageButton.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_package_remove_disabled)
        } else {
            getBinding().packageButton.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_package_full_icon_disabled)
        }
        getBinding().closeAfterRunCheckbox.setTextColor(color)
        if (showAlert) {
            showOnlyOwnerCanEditAlert()
        }
    }

    /**
     * Navigates back only when the save actually happened.
     */
    override fun saveAndClose() {
        launchInViewScope {
            if (!saveSnippet()) return@launchInViewScope
            navigateBack()
        }
    }

    override fun onSetupTeamVaultClicked() {
        launchInViewScope {
            startMoveToTeamVault()
        }
    }

    /**
     * The sheet receives the vault shown in the selector, the unsaved-change flag and the current
     * encryptedWith. Its selection comes back through onVaultSelected.
     */
    override fun onVaultSelectorClicked() {
        launchInLifecycleScope {
            val hasChanges = hasUnsavedPackageChange
            vaultBottomSheet = VaultBottomSheet(
                EncryptionInfo(
                    getBinding().vaultSelector.currentEncryptedWith,
                    true,
                    "Move",
                    false,
                    true,
                    hasChanges,
                    encryptedWith
                ),
                listener = this@SnippetEditorScreen
            )
            vaultBottomSheet?.show(
                requireActivity().supportFragmentManager,
                "EditorVaultSelectorBottomSheetDialogTag"
            )
        }
    }

    /**
     * Uses the untrimmed text, so a whitespace-only script leaves save enabled; isInputValid then
     * reports the required field.
     */
    override fun isSaveDisabled(): Boolean {
        val text: CharSequence? = getBinding().scriptEditText.text
        return text.isNullOrEmpty()
    }

    override fun setupTextWatchers() {
        getBinding().scriptEditText.addTextChangedListener(editorTextWatcher)
    }

    /**
     * Nothing is saved here directly; encryptedWithHelper checks access for the current vault,
     * with this fragment as callback.
     */
    override fun onSaveClicked() {
        encryptedWithHelper.checkSaveAccess(encryptedWith, this)
    }

    override fun checkEditPermissions() {
        encryptedWithHelper.checkEditAccess(encryptedWith, this)
    }

    /**
     * Arguments are read first so the mode, package and vault are known when views are built. The
     * launchers are registered here because registration has to happen before the fragment is
     * started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        registerPackageResultListener()
        snippetPackagesEditorActivityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ::handleSnippetPackagesResult
        )
        conflictsFlowActivityLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                handleConflictsFlowResult(result)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentSnippetEditorBinding.inflate(layoutInflater, container, false)
        val root: ConstraintLayout = getBinding().root
        return root
    }

    /**
     * Drops the binding so the view hierarchy is not held after destruction; getBinding throws
     * from here on.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Takes the hub's bottom bar over with nothing to show, so it hides on the editor.
        ToolbarController().attach(requireActivity())
    }

    override fun dismissVaultSheets() {
        vaultBottomSheet?.dismiss()
        packageBottomSheet?.dismiss()
    }

    override fun onMoveConfirmed(vaultFlowData: EncryptionInfo) {
        launchInViewScope {
            dismissPackageBottomSheet()
            moveSnippetToVault(vaultFlowData)
        }
    }

    /**
     * Reflects whether snippetModel is set at the time of the call.
     */
    override fun getTitleResId(): Int {
        return if (isNewSnippetMode) R.string.snippet_new else R.string.snippet_edit
    }

    /**
     * Used by SnippetVariablesSheet to hand back the complete new host selection.
     */
    interface SnippetHostsCallback {
        fun onHostsSelected(snippetHostDBModelList: List<SnippetHostDBModel>)
    }

    companion object {
        /**
         * Writes -1 for a missing package and a missing lock vault, the sentinels readArguments
         * checks. The snippet is stored only when one is given.
         */
        @JvmStatic
        fun newInstance(
            snippet: SnippetDBModel?,
            packageId: Long?,
            encryptedWithToLock: Long?,
            isPanelTerminal: Boolean,
            vaultShouldBeLocked: Boolean
        ): SnippetEditorScreen {
            val screen = SnippetEditorScreen()
            val bundle = Bundle()
            if (packageId != null) {
                bundle.putLong("bundle_package_id_key", packageId)
            } else {
                bundle.putLong("bundle_package_id_key", -1L)
            }
            if (snippet != null) {
                bundle.putParcelable("bundle_snippet_key", snippet)
            }
            bundle.putBoolean("bundle_vault_should_be_locked", vaultShouldBeLocked)
            if (encryptedWithToLock != null) {
                bundle.putLong("bundle_encrypted_with_value_to_be_locked", encryptedWithToLock)
            } else {
                bundle.putLong("bundle_encrypted_with_value_to_be_locked", -1L)
            }
            bundle.putBoolean("bundle_is_panel_terminal_key", isPanelTerminal)
            screen.arguments = bundle
            return screen
        }
    }
}
