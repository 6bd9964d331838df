/*
 * Runs the screen for creating a biometric SSH key, sending user actions (back press, toolbar
 * buttons, title edits, the note link and the generate button) to a GenerateBiometricKeyPresenter.
 * The presenter answers through the KeyDetailsView methods, which update the bound layout, show
 * dialogs, navigate or finish the activity, each inside a repeatOnStarted block. The layout
 * binding exists only between onCreateView and onDestroyView. The back-press callback lives from
 * onAttach to onDetach, and every onResume asks the presenter to load the key details again.
 */
package com.server.auditor.ssh.client.fragments.sshkeys

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.views.biometrickeys.KeyDetailsView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.presenters.biometrickeys.GenerateBiometricKeyPresenter
import app.binding.GenerateBiometricKeyBinding
import app.util.SpanStyles
import lifecycle.repeatOnStarted
import dialogs.ProgressDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class GenerateBiometricKeyScreen : MvpAppCompatFragment(), KeyDetailsView {

    /**
     * The presenter is obtained through the moxyPresenter delegate rather than built directly in a
     * lifecycle method.
     */
    private val presenter by moxyPresenter { GenerateBiometricKeyPresenter() }
    private var binding: GenerateBiometricKeyBinding? = null
    /**
     * Throws IllegalStateException whenever binding is null, so any view access before
     * onCreateView or after onDestroyView fails.
     */
    private val bind get() = checkNotNull(binding)
    /**
     * Set by showError and dismissed and cleared by navigateToKeyList.
     */
    private var progressDialog: ProgressDialogFragment? = null
    private var backPressCallback: OnBackPressedCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Because the fragment is passed as the lifecycle owner, back presses go to the presenter
        // instead of the default pop.
        backPressCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onRequestToShowKeyAction()
        }.also {
            it.isEnabled = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = GenerateBiometricKeyBinding.inflate(layoutInflater, container, false)

        return bind.root
    }

    override fun onDestroyView() {
        // After this, any late presenter callback that reaches bind throws rather than touching a
        // destroyed view.
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        // Removes the callback so the activity's back dispatcher no longer calls into a detached
        // fragment.
        backPressCallback?.remove()
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including a return from the browser or the edit screen, so
        // details are reloaded each time.
        presenter.requestToLoadKeyDetails()
    }

    override fun showLoadingState() {
        repeatOnStarted {
            bind.toolbar.titleText.text = getString(R.string.create_biometric_ssh_key_screen_title)
            bind.toolbar.backButton.setOnClickListener { presenter.onRequestToShowKeyAction() }
            bind.toolbar.actionButton.setOnClickListener { presenter.onInfoButtonClicked() }
            bind.keyTitleEdit.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) { }
                override fun beforeTextChanged(chars: CharSequence?, start: Int, count: Int, after: Int) { }
                // Each edit passes the whole current text, not just the changed range, to the
                // presenter.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    presenter.requestToChangeTitle(s)
                }
            })
            val spannableBuilder = SpannableStringBuilder(
                resources.getString(R.string.create_biometric_keys_note)
            )
            val documentationText = resources.getString(R.string.create_biometric_keys_note_documentation)
            // Makes the documentation part of the note clickable
            val noteBuilder = SpanStyles.applier.applySpans(
                spannableBuilder,
                documentationText,
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        presenter.onHowToCreateABiometricKeyClicked()
                    }
                }
            )
            bind.noteText.text = noteBuilder
            // Without LinkMovementMethod, the ClickableSpan never receives taps, and the
            // transparent highlight hides the tap background.
            bind.noteText.movementMethod = LinkMovementMethod.getInstance()
            bind.noteText.highlightColor = Color.TRANSPARENT
            // The generate button calls the same presenter method as the toolbar action button.
            bind.generateButton.setOnClickListener {
                presenter.onInfoButtonClicked()
            }
        }
    }

    /**
     * Shows the unsupported-feature message in a dialog whose OK button only dismisses it.
     */
    override fun showGenerateProgress() {
        repeatOnStarted {
            val message = getString(R.string.create_biometric_keys_is_not_supported)
            val dialogBuilder = MaterialAlertDialogBuilder(requireContext())
            dialogBuilder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    /**
     * Shows the cannot-authenticate message in a dialog whose OK button only dismisses it.
     */
    override fun showKeyCopied() {
        repeatOnStarted {
            val message = getString(R.string.create_biometric_keys_cannot_authenticate)
            val dialogBuilder = MaterialAlertDialogBuilder(requireContext())
            dialogBuilder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun showCopySuccess() {
        repeatOnStarted {
            // Does nothing if the fragment is no longer attached to an activity.
            activity?.finish()
        }
    }

    /**
     * When editable is true, the not-enrolled error is shown and the title field is disabled; when
     * it is false, the reverse happens.
     */
    override fun setEditable(editable: Boolean) {
        repeatOnStarted {
            bind.errorNotEnrolledBiometric.isVisible = editable
            bind.keyTitleEdit.isEnabled = !editable
        }
    }

    override fun onKeyGenerationPending() {

    }

    override fun onKeyGenerationIdle() {

    }

    /**
     * Only dismisses the progress dialog; no navigation happens here.
     */
    override fun navigateToKeyList() {
        repeatOnStarted {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    override fun showKey(sshKey: SshKeyDBModel) {
        repeatOnStarted {
            // Action and certificate are left empty, and toInt() keeps only the low 32 bits of
            // idInDatabase, so ids above Int.MAX_VALUE wrap.
            val direction = GenerateBiometricKeyScreenDirections.toBiometricKeyEdit(
                EditKeyData(
                    sshKey,
                    action = "",
                    certificate = "",
                    id = sshKey.idInDatabase.toInt()
                )
            )
            findNavController().navigate(direction)
        }
    }

    override fun showKeyPosition(position: Int) {
        repeatOnStarted {
            activity?.finish()
        }
    }

    /**
     * Opens the documentation link in a browser, or shows the URL in a dialog when no app can
     * handle the view intent.
     */
    override fun hideKeyDetails() {
        repeatOnStarted(this) {
            val url = getString(R.string.create_biometric_keys_note_link)
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Checking resolveActivity first avoids the ActivityNotFoundException that
            // startActivity throws when no handler exists.
            if (browserIntent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(browserIntent)
            } else {
                MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(url)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    /**
     * Enables or disables the generate button and the toolbar action button together.
     */
    override fun setPassphraseVisible(isVisible: Boolean) {
        repeatOnStarted {
            bind.generateButton.isEnabled = isVisible
            bind.toolbar.actionButton.isEnabled = isVisible
        }
    }

    override fun showError() {
        repeatOnStarted {
            // Clears any title error before showing the progress dialog, which is kept so that
            // navigateToKeyList can dismiss it.
            bind.keyTitleInputLayout.error = null
            progressDialog = ProgressDialogFragment().also { it.show(childFragmentManager) }
        }
    }

}
