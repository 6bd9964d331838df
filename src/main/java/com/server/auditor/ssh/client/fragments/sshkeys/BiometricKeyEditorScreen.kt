/*
 * Fragment screen for editing a stored SSH key. It shows the key's title, creation date, public
 * key, certificate section and a list of attached items, and it sends every user action to
 * EditBiometricSshKeyPresenter. Click listeners, text watchers and result handlers call presenter
 * methods. The presenter calls back through the BiometricKeysView overrides, whose bodies are
 * passed to repeatOnStarted. The view binding is shared state that is valid only between
 * onCreateView and onDestroyView. Results return three ways: activity-result launchers for import
 * and file save, navigation saved-state entries for pasted certificates and chosen hosts, and the
 * hosting activity's result intent when the screen finishes.
 */
package com.server.auditor.ssh.client.fragments.sshkeys

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Outline
import android.graphics.Point
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.ArcMotion
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import args.BiometricKeyEditorScreenArgs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.views.biometrickeys.BiometricKeysView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.keymanager.CertificatePasteScreen
import com.server.auditor.ssh.client.keymanager.SshKeyChooserActivity
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.presenters.biometrickeys.EditBiometricSshKeyPresenter
import common.ErrorMessage
import app.onboarding.screens.ListLayoutHelper
import databinding.BiometricKeyEditorBinding
import dialogs.DeleteKeyDialogBuilder
import app.hosts.DragCallbacks
import app.hosts.StateChangeListener
import app.identity.editor.AddSshCertificateSheet
import app.hosts.list.ConnectionsRecyclerAdapter
import app.hosts.ListItem
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.util.ViewOutlineHelper
import java.text.DateFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Besides the view contract, the class implements DragCallbacks so it can serve as the callback
 * object of the attached-items adapter.
 */
class BiometricKeyEditorScreen : MvpAppCompatFragment(), BiometricKeysView, DragCallbacks, ErrorMessage {

    private val args: BiometricKeyEditorScreenArgs by navArgs()

    /**
     * The presenter gets the key data from the navigation arguments and a flag read from the
     * hosting activity's launch intent. When the intent lacks "is_from_key_picker", the flag is
     * false.
     */
    private val presenter by moxyPresenter {
        EditBiometricSshKeyPresenter(
            args.sshKeyData,
            requireActivity().intent.getBooleanExtra("is_from_key_picker", false)
        )
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. Holding it as nullable keeps the fragment
     * from retaining a destroyed view hierarchy.
     */
    private var viewBinding: BiometricKeyEditorBinding? = null
    /**
     * Any access outside the view's lifetime fails loudly with IllegalStateException instead of
     * touching stale views. This includes a callback that arrives after onDestroyView.
     */
    private val binding: BiometricKeyEditorBinding
        get() = viewBinding ?: throw IllegalStateException()

    /**
     * Registered in onCreate. showEmptyKeys launches the key chooser through it, and
     * handleImportResult receives the outcome.
     */
    private var importKeyLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Registered in onCreate. showKeyUpdate launches a create-document picker through it, and
     * handleSaveFileUriResult receives the chosen Uri.
     */
    private var saveFileLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Created in onAttach and removed in onDetach, so back presses reach the presenter only while
     * the fragment is attached.
     */
    private var backPressedCallback: OnBackPressedCallback? = null

    /**
     * The adapter starts with an empty list and gets its items from showContainers. Passing this
     * as the drag callbacks means every drag query returns false.
     */
    private val keysAdapter = ConnectionsRecyclerAdapter(
        ArrayList(),
        this)

    /**
     * Makes the certificate text and its divider visible inside the certificate panel. The text
     * becomes selectable and uses the monospace font. showKeyGenerated reverses the visibility
     * change.
     */
    override fun revealCertificate() = repeatOnStarted {
        val transition: TransitionSet = AutoTransition()
        transition.setOrdering(TransitionSet.ORDERING_TOGETHER)
        // The delayed transition must start before the constraint set is applied. Otherwise the
        // visibility change happens instantly instead of animating.
        TransitionManager.beginDelayedTransition(binding.contentLayout, transition)
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.sshCertificatePanel)
        constraintSet.setVisibility(binding.certificateMaterial.id, ConstraintSet.VISIBLE)
        constraintSet.setVisibility(binding.certificateMaterialDivider.id, ConstraintSet.VISIBLE)
        constraintSet.applyTo(binding.sshCertificatePanel)
        binding.certificateMaterial.setTextIsSelectable(true)
        binding.certificateMaterial.typeface = getMonoTypeface()
    }

    /**
     * Swaps the truncated public key line for the full, selectable value. showDeleteSuccess
     * performs the reverse swap.
     */
    override fun revealPublicKey() = repeatOnStarted {
        val transition: TransitionSet = AutoTransition()
        transition.setOrdering(TransitionSet.ORDERING_TOGETHER)
        TransitionManager.beginDelayedTransition(binding.contentLayout, transition)
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.publicKeyLayout)
        constraintSet.setVisibility(binding.sshPublicKeyFullValue.id, ConstraintSet.VISIBLE)
        constraintSet.setVisibility(binding.sshPublicKeyValue.id, ConstraintSet.GONE)
        constraintSet.applyTo(binding.publicKeyLayout)
    }

    /**
     * Popup for the public key. Because revealPublicKey and showDeleteSuccess swap the full and
     * truncated views, the truncated view's visibility tells which state is shown.
     */
    override fun showPublicKeyOptions() = repeatOnStarted(this) {
        val menu = PopupMenu(requireContext(), binding.publicKeyOptions, Gravity.TOP or Gravity.END)
        menu.menuInflater.inflate(R.menu.keychain_public_key_context_menu, menu.menu)

        // When the truncated line is visible, the key is concealed, so only "reveal" is offered.
        // Otherwise only "conceal" is offered.
        val isPublicKeyVisible: Boolean = binding.sshPublicKeyValue.visibility == View.VISIBLE
        menu.menu.findItem(R.id.reveal).isVisible = isPublicKeyVisible
        menu.menu.findItem(R.id.conceal).isVisible = !isPublicKeyVisible
        menu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.conceal -> presenter.onConcealPublicKeyClicked()
                R.id.reveal -> presenter.onRevealPublicKeyClicked()
            }
            // Returning true marks every click as handled, including ids the when does not match.
            true
        }
        menu.show()
    }

    /**
     * Shows the delete-key confirmation. Cancel only dismisses. OK dismisses and then tells the
     * presenter, so the deletion runs only after explicit confirmation.
     */
    override fun requestAuthentication() = repeatOnStarted(this) {
        val dialogBuilder = MaterialAlertDialogBuilder(requireActivity())
        DeleteKeyDialogBuilder(dialogBuilder)
            .buildDeleteKeyDialog()
            .setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                presenter.onDeleteKeyConfirmed()
            }
            .setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Export public key: the .pub file is picked, then written in onSaveFileUriSelected.
     */
    override fun showKeyUpdate(isUpgraded: Boolean, title: String, keyId: Long?) = repeatOnStarted(this) {
        // The suggested file name is the given title with ".pub" appended, for example "work"
        // becomes "work.pub". The isUpgraded and keyId parameters are not used here.
        saveFileLauncher?.launch(Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
            .setTypeAndNormalize("*/*").putExtra(Intent.EXTRA_TITLE, "$title.pub"))
    }

    /**
     * Animates the disclaimer group inside the private-key item between VISIBLE and GONE. The
     * current state is sent back through onDisclaimerToggleClick.
     */
    override fun setDisclaimerVisible(isVisible: Boolean) = repeatOnStarted {
        val transition: TransitionSet = AutoTransition()
        transition.setOrdering(TransitionSet.ORDERING_TOGETHER)
        TransitionManager.beginDelayedTransition(binding.contentLayout, transition)
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.privateKeyItemLayout)
        constraintSet.setVisibility(
            binding.disclaimerGroup.id,
            if (isVisible) ConstraintSet.VISIBLE else ConstraintSet.GONE
        )
        constraintSet.applyTo(binding.privateKeyItemLayout)
    }

    /**
     * Shows or removes the whole panel that holds the attached-items list and its toggle.
     */
    override fun setBiometricEnabled(isEnabled: Boolean) = repeatOnStarted {
        binding.attachedToPanel.visibility = if (isEnabled) View.VISIBLE else View.GONE
    }

    /**
     * Popup anchored to the action bar's "more" button. It offers delete and send-public-key, and
     * both go to the presenter.
     */
    override fun showConfirmDialog() = repeatOnStarted(this) {
        val menu = PopupMenu(
            requireContext(),
            binding.actionBar.moreButton,
            Gravity.BOTTOM or Gravity.END
        )
        menu.menuInflater.inflate(R.menu.ssh_key_edit_more_actions, menu.menu)

        menu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.delete -> presenter.onDeleteKeyClicked()
                R.id.send_public_key -> presenter.onSendPublicKeyClicked()
            }
            true
        }
        menu.show()
    }

    /**
     * The certificate panel is shown only when the first flag is true. The upgrade icon, its click
     * listener and the disabled tint are applied only when the second flag is true. A later call
     * with the second flag false hides the icon but leaves the listener and colours in place.
     */
    override fun setToggleStates(isGenerateChecked: Boolean, isCertificateChecked: Boolean) =
        repeatOnStarted {
            binding.sshCertificatePanel.visibility = if (isGenerateChecked) View.VISIBLE else View.GONE
            binding.certificateUpgradeIcon.visibility = if (isCertificateChecked) View.VISIBLE else View.GONE
            if (isCertificateChecked) {
                binding.certificateUpgradeIcon.setOnClickListener {
                    presenter.onCertificateUpgradeClicked()
                }
                // The same disabled tint colour is used for the icon background and for all three
                // certificate text views.
                binding.certificateIcon.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat
                        .getColor(requireContext(), R.color.disabled_certificate_item_tint)
                )
                binding.certificateTitle.setTextColor(
                    ContextCompat
                        .getColor(requireContext(), R.color.disabled_certificate_item_tint)
                )
                binding.certificateSubtitle.setTextColor(
                    ContextCompat
                        .getColor(requireContext(), R.color.disabled_certificate_item_tint)
                )
                binding.certificateMaterial.setTextColor(
                    ContextCompat
                        .getColor(requireContext(), R.color.disabled_certificate_item_tint)
                )
            }
        }

    /**
     * A checked state selects the "unknown" icon background, and an unchecked state selects the
     * normal one.
     */
    override fun setSwitchChecked(checked: Boolean) = repeatOnStarted {
        binding.certificateIcon.background = ContextCompat.getDrawable(
            requireContext(), if (checked) {
                R.drawable.private_key_editor_unknown_icon_background
            } else {
                R.drawable.private_key_editor_icon_background
            }
        )
    }

    override fun showNoBiometricSupport() = repeatOnStarted(this) {
        // Opens OnboardingActivity with the fixed code 124 passed to its start helper.
        OnboardingActivity.start(requireActivity(), 124)
    }

    /**
     * Launches the key chooser restricted by the "is_only_certificate" extra. The chosen item
     * returns through importKeyLauncher to handleImportResult.
     */
    override fun showEmptyKeys() = repeatOnStarted(this) {
        val importKeyIntent = Intent(requireContext(), SshKeyChooserActivity::class.java)
        importKeyIntent.action = Intent.ACTION_MAIN
        importKeyIntent.putExtra("is_only_certificate", true)
        importKeyLauncher?.launch(importKeyIntent)
    }

    override fun setFingerprintVisible(isVisible: Boolean) = repeatOnStarted {
        val transition: TransitionSet = AutoTransition()
        transition.setOrdering(TransitionSet.ORDERING_TOGETHER)
        transition.setInterpolator(AccelerateDecelerateInterpolator())
        transition.setPathMotion(ArcMotion())
        // The pivot is set to the toggle's centre so the rotation below turns it in place. For
        // example, a 48 by 48 view gets pivot 24,24.
        binding.attachedListToggle.pivotX = (binding.attachedListToggle.width / 2).toFloat()
        binding.attachedListToggle.pivotY = (binding.attachedListToggle.height / 2).toFloat()
        TransitionManager.beginDelayedTransition(binding.contentLayout, transition)
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.attachedToPanel)
        constraintSet.setVisibility(
            binding.attachedList.id,
            if (isVisible) ConstraintSet.VISIBLE else ConstraintSet.GONE
        )
        // The toggle is rotated 180 degrees when the list is expanded and 0 degrees when it is
        // collapsed. In each case the toggle state is derived from the list's visibility.
        val rotate = if (!isVisible) 0f else 180f
        constraintSet.setRotation(binding.attachedListToggle.id, rotate)
        constraintSet.applyTo(binding.attachedToPanel)
    }

    /**
     * Returns false for every drag location, so the attached-items list never accepts a drag.
     */
    override fun onDragLocation(position: Int, point: Point, listener: StateChangeListener): Boolean = false

    /**
     * Returns false for every drop request, so nothing can be dropped in the attached-items list.
     */
    override fun onDropAllowed(position: Int, listener: StateChangeListener): Boolean = false

    override fun onDragStateChanged(position: Int, listener: StateChangeListener) {}

    /**
     * Items that are not ListItem are dropped before the list is handed over. The whole list is
     * then rebound, so an empty list leaves the panel's list empty.
     */
    override fun showContainers(containers: MutableList<Any>) = repeatOnStarted {
        keysAdapter.replaceItems(containers.filterIsInstance<ListItem>())
        keysAdapter.notifyDataSetChanged()
    }

    /**
     * Builds the whole screen from the key's details. It wires the action bar, title, date, public
     * key and certificate section, then the list, and then subscribes to the two navigation
     * results. Each call adds these listeners and observers again.
     */
    override fun showKeyDetails(
        keyName: String,
        publicKey: String,
        createdKeyTime: String,
        isUpgradeEnabled: Boolean
    ) = repeatOnStarted {
        setupActionBar()
        showKeyTitle(keyName)
        showGeneratedDate(createdKeyTime)
        showPublicKey(publicKey)
        setCertificateSectionVisible(isUpgradeEnabled)
        setupKeyList()
        observeCertificatePasteResult()
        observeHostSelectorResult()
    }

    /**
     * Writes the given body into the certificate text view.
     */
    override fun showKeyName(certificateBody: String) = repeatOnStarted {
        binding.certificateMaterial.text = certificateBody
    }

    /**
     * Only makes the vault selector visible. The hostId argument is not used.
     */
    override fun showKeySelected(hostId: Long?) = repeatOnStarted {
        binding.vaultSelector.visibility = View.VISIBLE
    }

    /**
     * Both public key views get the same text, so switching between the full and truncated forms
     * never shows different values. The title argument is not used.
     */
    override fun showKeyCreated(title: String, publicKey: String) = repeatOnStarted {
        binding.sshPublicKeyFullValue.text = publicKey
        binding.sshPublicKeyValue.text = publicKey
    }

    /**
     * Writes the given title into the title field. Because the watcher from showKeyTitle is
     * already attached, this also triggers onTitleChanged.
     */
    override fun showKeyUpdated(title: String, publicKey: String) = repeatOnStarted {
        binding.keyTitleEdit.setText(title)
    }

    /**
     * The isAdded check keeps the finish path from running when the fragment is not attached to an
     * activity.
     */
    override fun onResumeCheckAdded() {
        if (isAdded) {
            hideConfirmDialog()
        }
    }

    /**
     * Writes the given text into the certificate text view, the same view that showKeyName fills.
     */
    override fun showKeyError(certificate: String) = repeatOnStarted {
        binding.certificateMaterial.text = certificate
    }

    /**
     * Send public key: the host picker of the key export flow, which adds the key to the host's authorized_keys.
     */
    override fun showSshKey(sshKeyDBModel: SshKeyDBModel) = repeatOnStarted(this) {
        // The key model travels as the "sshKeyModel" extra with the "keyExportFlow" action, so the
        // receiving activity can pick the flow from the action.
        startActivity(Intent(requireContext(), FragmentNavigationContainerActivity::class.java)
            .setAction("keyExportFlow").putExtra("sshKeyModel", sshKeyDBModel))
    }

    /**
     * Ends the hosting activity with RESULT_CANCELED and no data. Compare setKeyId, which returns
     * RESULT_OK with the key id.
     */
    override fun hideConfirmDialog() = repeatOnStarted {
        activity?.setResult(Activity.RESULT_CANCELED)
        activity?.finish()
    }

    /**
     * Enabling shows the vault selector and clears any previous choice by selecting null.
     * Disabling only hides the selector.
     */
    override fun setKeyListEnabled(isEnabled: Boolean) = repeatOnStarted {
        binding.vaultSelector.visibility = if (isEnabled) View.VISIBLE else View.GONE
        if (isEnabled) {
            binding.vaultSelector.setSelectedVault(null)
        }
    }

    /**
     * Certificate options popup. Reveal and conceal follow whether the certificate text is
     * currently visible. "replace" appears only when the flag is false.
     */
    override fun setDeleteEnabled(isEnabled: Boolean) = repeatOnStarted(this) {
        val options = PopupMenu(requireContext(), binding.certificateOptions, Gravity.TOP or Gravity.END)
        options.menuInflater.inflate(R.menu.keychain_private_key_context_menu, options.menu)
        val isVisible: Boolean = binding.certificateMaterial.visibility == View.VISIBLE

        val reveal = options.menu.findItem(R.id.reveal)
        reveal.isVisible = !isVisible

        val conceal = options.menu.findItem(R.id.conceal)
        conceal.isVisible = isVisible

        val replace = options.menu.findItem(R.id.replace)
        replace.isVisible = !isEnabled

        // Each of the five menu ids maps to one presenter call, and unmatched ids are still
        // reported as handled.
        options.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.conceal -> presenter.onConcealCertificateClicked()
                R.id.reveal -> presenter.onRevealCertificateClicked()
                R.id.delete -> presenter.onDeleteCertificateClicked()
                R.id.copy -> presenter.onCopyCertificateClicked()
                R.id.replace -> presenter.onReplaceCertificateClicked()
            }
            true
        }
        options.show()
    }

    /**
     * Opens the add-certificate bottom sheet. Each callback closes the sheet before telling the
     * presenter whether the user chose paste or import.
     */
    override fun hideProgress() = repeatOnStarted(this) {
        val keyChooserDialog = AddSshCertificateSheet()
        keyChooserDialog.show(parentFragmentManager, "AddSshCertificateModalActionBottomSheet")
        keyChooserDialog.setCallback(object : AddSshCertificateSheet.Callback {
            override fun onPaste() {
                keyChooserDialog.dismiss()
                presenter.onPasteCertificate()
            }

            override fun onImport() {
                keyChooserDialog.dismiss()
                presenter.onImportCertificate()
            }
        })
    }

    /**
     * Marks the title field with the "already existed" error string.
     */
    override fun clearKeyList() = repeatOnStarted {
        binding.keyTitleInputLayout.error = getString(R.string.create_biometric_keys_already_existed)
    }

    /**
     * Hides the certificate text and its divider with an animation, undoing revealCertificate.
     */
    override fun showKeyGenerated() = repeatOnStarted {
        val transition: TransitionSet = AutoTransition()
        transition.setOrdering(TransitionSet.ORDERING_TOGETHER)
        TransitionManager.beginDelayedTransition(binding.contentLayout, transition)
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.sshCertificatePanel)
        constraintSet.setVisibility(binding.certificateMaterial.id, ConstraintSet.GONE)
        constraintSet.setVisibility(binding.certificateMaterialDivider.id, ConstraintSet.GONE)
        constraintSet.applyTo(binding.sshCertificatePanel)
    }

    /**
     * Marks the title field with the "required field" error string.
     */
    override fun showLoading() = repeatOnStarted {
        binding.keyTitleInputLayout.error = getString(R.string.create_biometric_keys_required_field)
    }

    /**
     * Toggles the add-certificate button between VISIBLE and GONE.
     */
    override fun setProgressVisible(isVisible: Boolean) = repeatOnStarted {
        binding.addCertificateButton.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Returns the key id to the caller as the "new_ssh_key_id" extra with RESULT_OK, then closes
     * the hosting activity.
     */
    override fun setKeyId(protectedKeyId: Long) = repeatOnStarted {
        val resultIntent = Intent()
        resultIntent.putExtra("new_ssh_key_id", protectedKeyId)
        activity?.setResult(Activity.RESULT_OK, resultIntent)
        activity?.finish()
    }

    /**
     * Navigates along the generated editor-to-host-selector action with a null argument. The
     * chosen host comes back through observeHostSelectorResult.
     */
    override fun navigateBack() = repeatOnStarted(this) {
        val args = BiometricKeyEditorScreenDirections.actionBiometricKeyEditScreenToSshKeyHostSelector(null)
        findNavController().navigate(args)
    }

    /**
     * Shows the same confirm-then-delete sequence as requestAuthentication, but with the dialog
     * variant for a key that is attached elsewhere.
     */
    override fun showKeyList() = repeatOnStarted(this) {
        DeleteKeyDialogBuilder(MaterialAlertDialogBuilder(requireActivity()))
            .buildDeleteAttachedKeyDialog()
            .setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                presenter.onDeleteKeyConfirmed()
            }
            .setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Returns the public key to its truncated form by hiding the full value and showing the
     * ellipsized line.
     */
    override fun showDeleteSuccess() = repeatOnStarted {
        val transition: TransitionSet = AutoTransition()
        transition.setOrdering(TransitionSet.ORDERING_TOGETHER)
        TransitionManager.beginDelayedTransition(binding.contentLayout, transition)
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.publicKeyLayout)
        constraintSet.setVisibility(binding.sshPublicKeyFullValue.id, ConstraintSet.GONE)
        constraintSet.setVisibility(binding.sshPublicKeyValue.id, ConstraintSet.VISIBLE)
        constraintSet.applyTo(binding.publicKeyLayout)
    }

    /**
     * Binds the attached-items list to the adapter and a vertical layout manager.
     */
    private fun setupKeyList() {
        binding.attachedList.adapter = keysAdapter
        binding.attachedList.layoutManager = LinearLayoutManager(requireContext())
        ListLayoutHelper().attach(requireActivity(), binding.attachedList)
        // A tap anywhere on the panel is forwarded to the toggle, so both share one expand and
        // collapse path.
        binding.attachedToPanel.setOnClickListener {
            binding.attachedListToggle.callOnClick()
        }
        binding.attachedListToggle.setOnClickListener {
            // The list's current visibility decides the request. A visible list asks to collapse,
            // and a hidden one asks to expand.
            if (binding.attachedList.visibility == View.VISIBLE) {
                presenter.onCollapseAttachedListClicked()
            } else {
                presenter.onExpandAttachedListClicked()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is enabled from the start and sends the system back press to the presenter,
        // the same route the action bar's back button uses.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = presenter.onBackClicked()
        }
        // Registering with the fragment as lifecycle owner ties the callback's activity to the
        // fragment's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback!!)
        backPressedCallback?.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both launchers are registered in onCreate because activity-result registration has to
        // happen before the fragment is started.
        importKeyLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult -> handleImportResult(result) }
        saveFileLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult? -> handleSaveFileUriResult(result) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated without a parent, and its root becomes the fragment's view.
        viewBinding = BiometricKeyEditorBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        // The binding is cleared before calling super, so any later binding access throws instead
        // of using released views.
        viewBinding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        // Removes the back callback so the activity's back handling no longer routes to this
        // fragment's presenter.
        backPressedCallback?.remove()
        super.onDetach()
    }

    /**
     * Routes the save, more and back buttons to the presenter and makes the "more" button visible.
     */
    private fun setupActionBar() {
        binding.actionBar.title.text = getString(R.string.edit_biometric_ssh_key_screen_title)
        binding.actionBar.saveButton.setOnClickListener {
            presenter.onDoneClicked()
        }
        binding.actionBar.moreButton.visibility = View.VISIBLE
        binding.actionBar.moreButton.setOnClickListener {
            presenter.onMoreClicked()
        }
        binding.actionBar.backButton.setOnClickListener {
            presenter.onBackClicked()
        }
    }

    /**
     * Loads the monospace font used for the public key and certificate text. It can return null,
     * and assigning null falls back to the default typeface.
     */
    private fun getMonoTypeface(): Typeface? {
        return ResourcesCompat.getFont(requireContext(), R.font.ibm_plex_mono_regular)
    }

    private fun observeHostSelectorResult() {
        // Without a current back-stack entry there is no saved-state handle, and the method
        // returns without observing.
        val navBackStackEntry = findNavController().currentBackStackEntry
        val savedStateHandle = navBackStackEntry?.savedStateHandle ?: return
        savedStateHandle.getLiveData<Long>("SSH_KEY_HOST_SELECTOR_SCREEN_RESULT_HOST_ID")
            .observe(viewLifecycleOwner) { hostId: Long ->
                presenter.onHostSelected(hostId)
                // The entry is removed after delivery so the same host id is not handed to the
                // presenter again when the observer re-attaches.
                savedStateHandle.remove<Long>("SSH_KEY_HOST_SELECTOR_SCREEN_RESULT_HOST_ID")
            }
    }

    private fun showKeyTitle(keyName: String) {
        // The initial text is set before the watcher is added, so loading the stored name does not
        // report a title change.
        binding.keyTitleEdit.setText(keyName)
        binding.keyTitleEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // A null Editable is reported as an empty string, so the presenter always receives
                // a non-null title.
                presenter.onTitleChanged(if (editable != null) editable.toString() else "")
            }
        })
    }

    /**
     * Shows the private-key item and wires its disclaimer toggle.
     */
    private fun showGeneratedDate(createdAt: String) {
        binding.privateKeyItemLayout.visibility = View.VISIBLE
        binding.disclaimerToggle.setOnClickListener {
            onDisclaimerToggleClick()
        }

        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        // Parsing with a ParsePosition returns null instead of throwing when the text does not
        // match the pattern.
        val date: Date? = formatter.parse(createdAt, ParsePosition(0))
        val distanceText = getString(
            R.string.edit_biometric_key_generated_on,
            DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(date ?: Date())
        )
        binding.privateKeyGeneratedDate.text = distanceText
    }

    private fun onDisclaimerToggleClick() {
        // The current disclaimer visibility is passed so the presenter can decide the next state,
        // which setDisclaimerVisible applies.
        presenter.onDisclaimerToggleClicked(binding.disclaimerGroup.visibility == View.VISIBLE)
    }

    private fun showPublicKey(publicKey: String) {
        binding.sshPublicKeyFullValue.text = publicKey
        binding.sshPublicKeyValue.text = publicKey
        binding.publicKeyOptions.setOnClickListener {
            presenter.onPublicKeyOptionsClicked()
        }
        // The options button is clipped to an oval of its own bounds, which is a circle for a
        // square button.
        binding.publicKeyOptions.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setOval(0, 0, view.width, view.height)
            }
        }
        binding.publicKeyOptions.clipToOutline = true
        ViewOutlineHelper.setRoundedOutline(
            binding.publicKeyLayout, resources
                .getDimension(R.dimen.materialButtonCornerRadius)
        )
        binding.publicKeyLayout.setOnClickListener {
            presenter.onPublicKeyClicked()
        }
        binding.exportPublicKeyButton.visibility = View.VISIBLE
        binding.exportPublicKeyButton.setOnClickListener {
            presenter.onExportPublicKeyClicked()
        }
        // Both views share the monospace font, but only the full value is selectable. The
        // truncated line is cut with an ellipsis at the end.
        val typeface = getMonoTypeface()
        binding.sshPublicKeyFullValue.setTextIsSelectable(true)
        binding.sshPublicKeyFullValue.typeface = typeface
        binding.sshPublicKeyValue.setTextIsSelectable(false)
        binding.sshPublicKeyValue.ellipsize = TextUtils.TruncateAt.END
        binding.sshPublicKeyValue.typeface = typeface
    }

    private fun setCertificateSectionVisible(certificateAvailable: Boolean) {
        binding.addCertificateButton.setOnClickListener {
            // The availability value captured when this is set up is the one passed on every
            // click.
            presenter.onAddCertificateClicked(certificateAvailable)
        }
        binding.addCertificateUpgradeIcon.visibility = if (certificateAvailable) View.VISIBLE else View.GONE
        ViewOutlineHelper.setRoundedOutline(
            binding.addCertificateButton, resources
                .getDimension(R.dimen.materialButtonCornerRadius)
        )
        // The certificate options button gets a circular outline with zero inset.
        ViewOutlineHelper.setCircularOutline(binding.certificateOptions, 0)
        binding.certificateOptions.setOnClickListener {
            presenter.onCertificateOptionsClicked()
        }
    }

    private fun observeCertificatePasteResult() {
        val navBackStackEntry = findNavController().currentBackStackEntry
        // Returns without observing when there is no current back-stack entry.
        val savedStateHandle = navBackStackEntry?.savedStateHandle ?: return
        savedStateHandle
            .getLiveData<CertificatePasteScreen.PasteCertificateResultData>("CERTIFICATE_PASTE_SCREEN_RESULT_KEY")
            .observe(viewLifecycleOwner) { resultData: CertificatePasteScreen.PasteCertificateResultData ->
                presenter.onCertificatePasted(resultData)
                // The pasted certificate is removed after being passed on, so it is delivered at
                // most once for each paste.
                savedStateHandle.remove<CertificatePasteScreen.PasteCertificateResultData>(
                    "CERTIFICATE_PASTE_SCREEN_RESULT_KEY"
                )
            }
    }

    /**
     * Results other than RESULT_OK are ignored. A successful result without data or without the
     * "sshKeyData" extra is passed on as null.
     */
    private fun handleImportResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // API 33 and above use the typed getParcelableExtra overload. Older releases only have
            // the untyped one.
            if (Build.VERSION.SDK_INT >= 33) {
                presenter.onCertificateImportResult(
                    result.data
                        ?.getParcelableExtra("sshKeyData", EditKeyData::class.java)
                )
            } else {
                presenter.onCertificateImportResult(result.data?.getParcelableExtra("sshKeyData"))
            }
        }
    }

    private fun handleSaveFileUriResult(result: ActivityResult?) {
        // Returns early when there is no result, the user cancelled, no intent came back, or the
        // intent carries no Uri. Only then are the non-null assertions below reached.
        if (result == null || result.resultCode != Activity.RESULT_OK || result.data == null || result
            .data!!
            .data == null
        ) {
            return
        }

        // The presenter gets the document Uri picked through the create-document intent from
        // showKeyUpdate.
        presenter.onSaveFileUriSelected(result.data!!.data!!)
    }
}
