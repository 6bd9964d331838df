/*
 * Runs the editor screen for a snippet package's name and vault, acting as the view of
 * SnippetPackageEditorPresenter. Text edits, save and back clicks, vault picks and move
 * confirmations are passed to the presenter, which calls back the view methods here, most of which
 * defer their work through repeatOnCreated or repeatOnStarted. Two bottom sheets, the vault
 * selector and the move sheet, are kept in fields so later presenter callbacks can dismiss them.
 * The conflicts flows and the setup team vault flow run as activities through two result
 * launchers, whose results go back to the presenter. The view binding is only valid between
 * onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.navigation.fragment.navArgs
import selection.ConflictItem
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ConflictResolutionView
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import com.server.auditor.ssh.client.presenters.SnippetPackageEditorPresenter
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData
import com.server.auditor.ssh.client.widget.VaultMoveSheet
import selection.VaultMoveListener
import com.server.auditor.ssh.client.widget.VaultBottomSheet
import com.server.auditor.ssh.client.widget.VaultSelectionListener
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import app.util.SecurityFlags
import app.binding.SnippetPackagesEditorBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import vault.VaultRepository
import vault.VaultSelectorHelper
import lifecycle.repeatOnCreated
import lifecycle.repeatOnStarted
import app.onboarding.screens.OnboardingScreenCallback
import app.onboarding.screens.OnboardingScreenListener
import app.util.KeyboardUtils

class SnippetPackageEditorScreen : MvpAppCompatFragment(), ConflictResolutionView, VaultSelectorView.Listener,
    VaultSelectionListener, VaultMoveListener, OnboardingScreenListener,OnboardingScreenCallback {
    /**
     * The presenter is built from the snippetPackageId navigation argument, so every presenter
     * call refers to that package.
     */
    private val presenter by moxyPresenter { SnippetPackageEditorPresenter(navArgs.snippetPackageId) }
    private var _binding: SnippetPackagesEditorBinding? = null
    /**
     * Reading binding before onCreateView or after onDestroyView throws IllegalStateException,
     * because _binding is null in both windows.
     */
    private val binding get() = _binding ?: throw IllegalStateException()

    private val navArgs: SnippetPackageEditorScreenArgs by navArgs()

    /**
     * Holds the most recent VaultMoveSheet created by hideConflictItem; each call replaces the
     * reference.
     */
    private var secondarySheet : VaultMoveSheet? = null

    /**
     * Set by onVaultFlowSelected and dismissed by hideProgress, hideConflictsScreen and
     * dismissVaultSheets.
     */
    private var vaultSelectorSheet : VaultBottomSheet? = null
    /**
     * Assigned in onCreate, so launching either conflicts flow before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var conflictsFlowActivityLauncher: ActivityResultLauncher<Intent>

    /**
     * Registered as a field initializer, which is early enough since registerForActivityResult
     * must run before the fragment reaches the created state; results go to handleActivityResult.
     */
    private val editorResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::handleActivityResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Results of both conflicts flows come back through this launcher to
        // handleActivityResultAsync.
        conflictsFlowActivityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ::handleActivityResultAsync
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The root is not attached here because the fragment manager adds the returned view to the
        // container itself.
        _binding = SnippetPackagesEditorBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    private fun bindClickListeners() {
        with(binding) {
            actionBar.moreButton.visibility = View.GONE
            actionBar.saveButton.setOnClickListener { presenter.onSaveButtonClicked() }
            actionBar.backButton.setOnClickListener { presenter.onBackButtonClicked() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy; any later binding access
        // throws until the view is recreated.
        _binding = null
    }

    private fun addNameTextWatcher() {
        binding.nameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every change reports the full text, including changes made by setTitleText and
            // setDescriptionText; a null Editable is sent as an empty string.
            override fun afterTextChanged(s: Editable?) {
                presenter.onNameChanged(s?.toString() ?: "")
            }
        })
    }

    private fun handleActivityResult(result: ActivityResult) {
        // Only the result code reaches the presenter; any data in the returned intent is ignored.
        presenter.onSetupTeamVaultFlowResult(result.resultCode)
    }

    private fun handleActivityResultAsync(result: ActivityResult) = repeatOnStarted {
        // Only result code 1001 counts as resolved; a cancel or any other code leaves the
        // presenter untouched.
        if (result.resultCode == 1001) {
            presenter.onConflictsResolved()
        }
    }

    private fun setVaultSelectorVisible(showVaultIcon: Boolean) {
        // The default vault is applied only when the vault icon is hidden and
        // SecurityFlags.shouldUseDefaultVault() passes. Otherwise the current selection is left untouched.
        if (!showVaultIcon && SecurityFlags.shouldUseDefaultVault()) {
            // The default vault id goes to the presenter first and is then shown on the selector,
            // so both agree on the same id.
            val teamId = VaultRepository.getDefaultVaultId()
            presenter.updateSelectedVault(teamId)
            showSnippetId(teamId)
        }
    }

    override fun initView() = repeatOnCreated {
        // Listeners are installed here rather than in onCreateView, once the presenter asks for
        // the view to be set up.
        bindClickListeners()
        addNameTextWatcher()
    }

    override fun showSnippetId(v: Long?) = repeatOnCreated {
        binding.vaultSelector.setSelectedVault(v)
    }

    override fun showSuccess() = repeatOnCreated{
        MaterialAlertDialogBuilder(requireActivity())
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.cancel()
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Starts the setup team vault flow at its onboarding step with this single package, identified
     * by database id and class, plus the funnel id; the outcome returns through
     * editorResultLauncher to onSetupTeamVaultFlowResult.
     */
    override fun showPackage(snippetPackage: SnippetPackageDBModel, analyticsFunnelId: String) = repeatOnCreated {
        NavigationPopUpWhenLargeActivity.startForResult(
            editorResultLauncher, requireContext(),
            NavigationPopUpWhenLargeActivity.NavigationDestination
                .SetupTeamVaultFlow(
                    NavigationPopUpWhenLargeActivity.SetupTeamVaultFlowStartDestination.Onboarding(
                        listOf(
                            TypedEntityIdentifier(
                                snippetPackage.idInDatabase,
                                snippetPackage::class.java
                            )
                        )
                    ,
                    analyticsFunnelId
                ))
        )
    }

    /**
     * Both sheets are dismissed with onMoveFinished here, while showCancelDialog and hideProgress
     * call dismiss on one sheet each.
     */
    override fun hideConflictsScreen() {
        repeatOnCreated {
            vaultSelectorSheet?.onMoveFinished()
            secondarySheet?.onMoveFinished()
        }
    }

    override fun hideHelpItem(uiTitle: ConnectionInfo) = repeatOnCreated {
        binding.actionBar.title.text = uiTitle.getString(requireContext())
    }

    // Reports the saved package id back to the calling activity
    override fun showHostId(hostId: Long) = repeatOnCreated {
        val activity = requireActivity()
        val intent = Intent()
        intent.putExtra("savedPackageIdKey", hostId)
        // The caller receives result code 178 and must read the id from the savedPackageIdKey
        // extra; finish, by contrast, reports RESULT_CANCELED.
        activity.setResult(178, intent)
        activity.finish()
    }

    override fun onDataCleared() = Unit

    override fun openConflictsScreen(
        targetEncryptedWith: Long,
        credentialsMode: String,
        conflictsArgData: Array<ConflictsArgData>,
        sourceEntitiesArgData: Array<SourceEntitiesArgData>,
        vaultWizardId : String
    ) = repeatOnStarted {
        // The router activity picks the conflicts screen from the action; this variant also fixes
        // the resolve method extra, and wayToMove marks the editor as the source.
        val intent = Intent(requireActivity(), NavigationRouterActivity::class.java)
        intent.action = "showPFConflictsScreen"
        intent.putExtra("ordinaryConflictsResolveMethod", "No conflicts")
        intent.putExtra("sourceData", sourceEntitiesArgData)
        intent.putExtra("conflictsData", conflictsArgData)
        intent.putExtra("targetEncryptedWith", targetEncryptedWith)
        intent.putExtra("credentialsMode", credentialsMode)
        // A drag-and-drop target id of -1 is sent because the move starts from the editor rather
        // than from a drop.
        intent.putExtra("targetDragAndDropIdArg", -1L)
        intent.putExtra("wizardId", vaultWizardId)
        intent.putExtra("wayToMove", "editor_screen")
        conflictsFlowActivityLauncher.launch(intent)
    }

    /**
     * Loading conflicts only shows the owner-only alert here.
     */
    override fun showConflictsLoading() = repeatOnCreated{
        showOwnerOnlyDialog()
    }

    private fun showOwnerOnlyDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.alert_edit_only_owner)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun setDescriptionText(label: Editable) = repeatOnCreated {
        binding.nameEditText.setText(label)
    }

    override fun savePackageName() = repeatOnCreated{
        // Whatever text is in the field at the moment of the callback is saved, not a cached
        // value.
        presenter.saveSnippetPackage(binding.nameEditText.text.toString())
    }

    override fun onSaveRequested() = repeatOnStarted{
        presenter.onSaveConfirmed()
    }

    override fun showCancelDialog() = repeatOnCreated{
        secondarySheet?.dismiss()
    }

    override fun setSelected(isPersonal: Boolean, teamId: Long?) = repeatOnCreated {
        VaultSelectorHelper.companion.showVaultSelector(
            binding.vaultSelector, teamId, true, this@SnippetPackageEditorScreen
        )
        // isPersonal is passed as showVaultIcon, so a non-personal selection (false) with the
        // security flag on switches to the default vault.
        setVaultSelectorVisible(isPersonal)
    }

    override fun showConflictItem(vaultFlowData: ConflictItem) = repeatOnCreated {
        // Sends the current name and the package id from the navigation arguments along with the
        // chosen vault.
        presenter.onVaultSelectionConfirmed(vaultFlowData, binding.nameEditText.text?.toString() ?: "", navArgs.snippetPackageId)
    }

    override fun showEmptyState() = repeatOnCreated {
        binding.nameEditText.isEnabled = true
    }

    override fun openSaveScreen() = repeatOnCreated {
        showSaveDialog()
    }

    override fun hideProgress() = repeatOnCreated {
       vaultSelectorSheet?.dismiss()
    }

    override fun finishIfAdded() {
        // The isAdded check keeps finish from running on a detached fragment, where
        // requireActivity would throw.
        if(isAdded) finish()
    }

    override fun setTitleText(label: Editable) = repeatOnCreated {
        binding.nameEditText.setText(label)
    }

    /**
     * Close screen
     */
    override fun finish() = repeatOnCreated {
        requireActivity().apply {
            // Closing this way reports RESULT_CANCELED, so the caller gets no saved package id.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun showGroupId(groupId: Long?) = repeatOnCreated {
       // groupId is not used; this only locks the name field.
       binding.nameEditText.isEnabled = false
    }

    override fun showPackageId(groupId: Long?) = repeatOnCreated {
       // groupId is not used; this only unlocks the name field.
       binding.nameEditText.isEnabled = true
    }

    override fun openSourceEntities(
        targetEncryptedWith: Long,
        credentialsMode: String,
        conflictsArgData: Array<ConflictsArgData>,
        sourceEntitiesArgData: Array<SourceEntitiesArgData>,
        vaultWizardId: String
    ) {
        // Same launch as openConflictsScreen but with the ordinary conflicts action and no resolve
        // method extra; results also go to handleActivityResultAsync.
        repeatOnStarted(this) {
            val intent = Intent(requireActivity(), NavigationRouterActivity::class.java)
            intent.action = "showOrdinaryConflictsScreen"
            intent.putExtra("sourceData", sourceEntitiesArgData)
            intent.putExtra("conflictsData", conflictsArgData)
            intent.putExtra("targetEncryptedWith", targetEncryptedWith)
            intent.putExtra("credentialsMode", credentialsMode)
            intent.putExtra("targetDragAndDropIdArg", -1L)
            intent.putExtra("wizardId", vaultWizardId)
            intent.putExtra("wayToMove", "editor_screen")
            conflictsFlowActivityLauncher.launch(intent)
        }
    }

    override fun showSaveDialog() = repeatOnCreated {
        // Hides the keyboard from whichever view holds focus and clears that focus; nothing
        // happens when no view is focused.
        val view = requireActivity().currentFocus
        view?.let {
            KeyboardUtils.hideKeyboard(it)
            it.clearFocus()
        }
    }

    override fun onVaultSelected(vaultFlowData: ConflictItem) = repeatOnStarted(this) {
        presenter.onVaultSelected(vaultFlowData, binding.nameEditText.text?.toString() ?: "")
    }

    override fun setButtonsEnabled(areEnabled: Boolean) = repeatOnCreated {
        binding.actionBar.saveButton.isEnabled = areEnabled
        // A disabled save button is drawn at half opacity so its state is visible.
        binding.actionBar.saveButton.alpha = if (areEnabled) 1f else 0.5f
    }

    override fun onVaultFlowSelected(vaultFlowData: ConflictItem) = repeatOnCreated {
      // The sheet reference is kept so hideProgress, hideConflictsScreen and dismissVaultSheets can
      // dismiss it later.
      vaultSelectorSheet = VaultBottomSheet(
          vaultFlowData, listener = this@SnippetPackageEditorScreen
      )
        // Both sheets share one fragment tag, so the fragment manager cannot tell them apart by
        // tag.
        vaultSelectorSheet?.show(
            requireActivity().supportFragmentManager,
            EDITOR_SCREEN_BOTTOM_SHEET_TAG
        )
    }

    override fun showHelpItem(connectionInfo: ConnectionInfo?) = repeatOnStarted {
        // A null connectionInfo clears the error shown under the name field.
        binding.nameEditLayout.error = connectionInfo?.getString(requireContext())
    }

    override fun hideConflictItem(vaultFlowData: ConflictItem) = repeatOnStarted{
        // Dismissing the vault selector sheet first leaves only the move sheet on screen.
        hideProgress()
        secondarySheet =
            VaultMoveSheet(
                this@SnippetPackageEditorScreen,
                vaultFlowData,
                true
            )
        secondarySheet?.show(
            requireActivity().supportFragmentManager,
            EDITOR_SCREEN_BOTTOM_SHEET_TAG
        )
    }

    /**
     * Unlike the other sheet handlers, this runs immediately rather than through repeatOnCreated.
     */
    override fun dismissVaultSheets() {
        vaultSelectorSheet?.dismiss()
        secondarySheet?.dismiss()
    }

    override fun onVaultSelectorClicked() {
        presenter.onVaultSelectorClicked()
    }

    override fun onSetupTeamVaultClicked() {
        presenter.onSetupTeamVaultClicked()
    }

    /**
     * Confirming a move goes through the same presenter call as showConflictItem, using the
     * current name and package id.
     */
    override fun onMoveConfirmed(vaultFlowData: ConflictItem) = showConflictItem(vaultFlowData)

    companion object {
        private const val EDITOR_SCREEN_BOTTOM_SHEET_TAG = "EditorVaultSelectorBottomSheetDialogTag"
    }
}
