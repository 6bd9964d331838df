/*
 * Drives creation of a FIDO2/WebAuthn credential for a key and forwards every user action to a
 * Moxy presenter, which answers through the KeyEditView callbacks below. Text input, taps and
 * states sampled from a StateObserver flow go to the presenter. When the presenter calls
 * showKeyPair, a creation intent from Fido2Client is launched through an activity-result launcher.
 * The result is sorted into presenter error, cancel or success calls, and success can lead to
 * showKeyData, which navigates to the key editor. Every view callback reaches the layout through
 * requireBinding, so the binding must be inflated in onCreateView before the presenter drives the
 * screen.
 */
package com.server.auditor.ssh.client.fragments

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.IntentSender
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navOptions
import com.google.android.gms.fido.Fido
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse
import com.google.android.gms.fido.fido2.api.common.ErrorCode
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.KeyEditView
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.presenters.GenerateWebAuthnKeyPresenter
import com.server.auditor.ssh.client.widget.ProgressButton
import databinding.GenerateWebAuthnKeyBinding
import insets.InsetsPaddingListener
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import lifecycle.repeatOnStarted
import screens.Fido2KeyFlowArgs
import logging.ExceptionLogger
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.util.SnackbarHelper
import webauthn.Fido2Client
import webauthn.StateObserver

class GenerateWebAuthnKey : MvpAppCompatFragment(), KeyEditView {

    /**
     * Set once in onCreateView and not cleared anywhere here. It stays null before inflation,
     * which makes requireBinding fail.
     */
    private var binding: GenerateWebAuthnKeyBinding? = null

    private val navArgs by navArgs<Fido2KeyFlowArgs>()

    /**
     * Moxy keeps the presenter across configuration changes, so the funnelId from the navigation
     * arguments is read only when the presenter is first built.
     */
    private val presenter by moxyPresenter {
        GenerateWebAuthnKeyPresenter(navArgs.funnelId)
    }

    /**
     * Lazy so that requireContext runs on first use, when the fragment is attached, and not during
     * construction.
     */
    private val keyHelper by lazy {
        StateObserver(requireContext())
    }

    /**
     * Built from the application context of the host activity, so the client does not hold the
     * activity itself.
     */
    private val fido2Client by lazy {
        Fido2Client(Fido.getFido2ApiClient(requireActivity().applicationContext))
    }

    /**
     * Registered as a property initializer, so it runs during fragment construction, which the
     * Activity Result API requires before the fragment is created. Every result is routed to
     * onCreateCredentialFido2ResultReceived.
     */
    private val createCredentialLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            onCreateCredentialFido2ResultReceived(result)
        }

    /**
     * Throws an IllegalStateException with no message if a view callback arrives before
     * onCreateView has inflated the layout.
     */
    private fun requireBinding() = binding ?: throw IllegalStateException()

    private fun initGenerateButton() {
        requireBinding().toolbarLayout.title.text = getString(R.string.generate_fido2_key)
        // The toolbar action button only notifies the presenter; what it triggers is decided
        // there.
        requireBinding().toolbarLayout.actionButton.setOnClickListener(this::onGenerateClick)
    }

    private fun onGenerateClick(view: View) {
        presenter.onToolbarActionClicked()
    }

    private fun setupInputs() {
        val keyNameInput = requireBinding().inputName
        // Each edit sends the whole current name to the presenter, with a null Editable sent as an
        // empty string.
        keyNameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                presenter.onKeyNameChanged(editable?.toString() ?: "")
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
        })

        val keyPassphraseInput = requireBinding().inputPassphrase
        keyPassphraseInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                presenter.onPassphraseChanged(editable?.toString() ?: "")
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
        })

        // The visibility toggle, the option row and the generate button each map to one presenter
        // event through the handlers below.
        requireBinding().passphraseVisibilityToggle.setOnClickListener(this::onAddKeyClick)
        requireBinding().optionLayout.setOnClickListener(this::onSubmitClick)
        requireBinding().generateKeyButton.setOnClickListener(this::onCancelClick)
    }

    private fun onAddKeyClick(view: View) {
        presenter.onPassphraseVisibilityToggleClicked()
    }

    private fun onSubmitClick(view: View) {
        // Taps on the row are ignored while the switch is disabled, and setDeleteEnabled controls
        // that flag.
        if (requireBinding().optionSwitch.isEnabled) {
            presenter.onOptionClicked()
        }
    }

    private fun onCancelClick(view: View) {
        presenter.onGenerateKeyClicked()
    }

    /**
     * Collection runs only while the fragment is at least STARTED and is cancelled on stop.
     * Because stateIn is scoped to the repeat block, a new shared state flow starting from Initial
     * is built on each start. sample(100) forwards only the latest state in each 100 ms window, so
     * bursts of intermediate states never reach the presenter.
     */
    private fun observeState() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                keyHelper.observe()
                    .stateIn(
                        this,
                        SharingStarted.WhileSubscribed(5000),
                        StateObserver.State.Initial
                    )
                    // throttles state updates with a 100 ms window
                    .sample(100)
                    .collect { state ->
                        presenter.onStateChanged(state)
                    }
            }
        }
    }

    /**
     * Maps the outcome of the credential-creation intent to exactly one presenter call. For
     * example, RESULT_OK whose credential carries an error response with TIMEOUT_ERR leads to
     * onTimeoutError. Any result code other than OK or CANCELED, and any response type other than
     * error or attestation, is logged and reported as unexpected.
     */
    private fun onCreateCredentialFido2ResultReceived(result: ActivityResult) {
        when (result.resultCode) {
            RESULT_OK -> {
                // A null intent or a missing extra both yield null and fall into the
                // unexpected-error branch below.
                val credentialsBytes = result.data?.getByteArrayExtra("FIDO2_CREDENTIAL_EXTRA")
                if (credentialsBytes != null) {
                    val credential = try {
                        PublicKeyCredential.deserializeFromBytes(credentialsBytes)
                    } catch (e: Exception) {
                        ExceptionLogger.Logger.e(e)
                        presenter.onSecurityError()
                        // Returns from the whole method, so a credential that cannot be
                        // deserialized is reported only as a security error.
                        return
                    }

                    when (credential.response) {
                        is AuthenticatorErrorResponse -> {
                            when ((credential.response as AuthenticatorErrorResponse)
                                .errorCode) {
                                ErrorCode.NETWORK_ERR -> presenter.onNetworkError()
                                ErrorCode.SECURITY_ERR -> presenter.onSecurityError()
                                ErrorCode.TIMEOUT_ERR -> presenter.onTimeoutError()
                                ErrorCode.UNKNOWN_ERR -> presenter.onUnknownError()
                                else -> presenter.onUnexpectedError()
                            }
                        }

                        is AuthenticatorAttestationResponse -> {
                            // Only an attestation response counts as success, and the presenter
                            // receives the whole credential serialized as JSON.
                            val credentialJson = credential.toJson()
                            presenter.onCredentialCreated(credentialJson)
                        }

                        else -> {
                            ExceptionLogger.Logger.log("FIDO2 API client returned unexpected error")
                            presenter.onUnexpectedError()
                        }
                    }
                } else {
                    ExceptionLogger.Logger.log("Fido2ApiClient doesn't returned the 'FIDO2_KEY_CREDENTIAL_EXTRA'")
                    presenter.onUnexpectedError()
                }
            }

            // The user dismissed the system credential dialog.
            RESULT_CANCELED -> presenter.onCredentialCreationCanceled()
            else -> {
                ExceptionLogger.Logger.log("FIDO2 API client returned unexpected error")
                presenter.onUnexpectedError()
            }
        }
    }

    /**
     * Reapplies a saved cursor or selection range on the passphrase field.
     */
    private fun selectPassphraseRange(selectionStart: Int, selectionEnd: Int) {
        requireBinding().inputPassphrase.setSelection(selectionStart, selectionEnd)
    }

    private fun applyInsets() {
        // Pads the root view for both the system bars and the on-screen keyboard, so the inputs
        // are not hidden under the keyboard.
        val windowInsetProvider = InsetsPaddingListener(
            WindowInsetsCompat.Type.systemBars(),
            WindowInsetsCompat.Type.ime()
        )
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding().root, windowInsetProvider)
    }

    override fun showKeyInfo(errorMessage: ConnectionInfo) = repeatOnStarted {
        val context = requireContext()
        val parentView = requireBinding().root
        // The final argument 0 is passed straight to SnackbarHelper as given.
        SnackbarHelper.make(
            context,
            parentView,
            errorMessage.getString(context),
            0
        ).show()
    }

    override fun setPassphraseVisible(visible: Boolean) = repeatOnStarted {
        // Enables or disables the passphrase field and its toggle together, so the toggle cannot
        // be used while the field is off.
        requireBinding().inputPassphraseLayout.isEnabled = visible
        requireBinding().passphraseVisibilityToggle.isEnabled = visible
    }

    override fun setGenerateEnabled(enabled: Boolean) = repeatOnStarted {
        requireBinding().generateKeyButton.isEnabled = enabled
    }

    override fun showKeyPair(keyUniqueId: String, keyName: String) {
        // Runs in lifecycleScope, so the launch is dropped if the fragment is destroyed first. A
        // null intent from the client and a SendIntentException both end as an unexpected error.
        lifecycleScope.launch {
            val intent = fido2Client.createCredentialIntent(keyUniqueId, keyName)
            if (intent == null) {
                presenter.onUnexpectedError()
            } else {
                try {
                    val request = IntentSenderRequest.Builder(
                        intent
                    ).build()
                    createCredentialLauncher.launch(request)
                } catch (e: IntentSender.SendIntentException) {
                    ExceptionLogger.Logger.e(e)
                    presenter.onUnexpectedError()
                }
            }
        }
    }

    override fun setButtonState(state: ProgressButton.ButtonState) = repeatOnStarted {
        // Covers all three ProgressButton states, each with its matching setter on the generate
        // button.
        when (state) {
            ProgressButton.ButtonState.Complete -> requireBinding().generateKeyButton.setCompleteButtonState()
            ProgressButton.ButtonState.Default -> requireBinding().generateKeyButton.setDefaultButtonState()
            ProgressButton.ButtonState.Indeterminate -> requireBinding().generateKeyButton.setIndeterminateButtonState()
        }
    }

    override fun showGenerating() = repeatOnStarted {
        // Ends the host activity with RESULT_CANCELED instead of navigating within the graph.
        val activity = requireActivity()
        activity.setResult(RESULT_CANCELED)
        activity.finish()
    }

    override fun showKeyName(keyName: String) = repeatOnStarted {
        requireBinding().inputName.setText(keyName)
    }

    override fun showKeyType(placeholder: String) = repeatOnStarted {
        requireBinding().inputNameLayout.placeholderText = placeholder
    }

    /**
     * Listeners are wired here, only once the presenter calls this, not in onCreateView. Each
     * further call adds another pair of TextWatchers and replaces the click listeners.
     */
    override fun showSavedKey() = repeatOnStarted {
        initGenerateButton()
        setupInputs()
    }

    override fun setKeyImported(imported: Boolean) = repeatOnStarted {
        // True shows the network error layout and false hides it.
        requireBinding().networkErrorLayout.isVisible = imported
    }

    override fun setSaveButtonEnabled(enabled: Boolean) = repeatOnStarted {
        requireBinding().inputNameLayout.isEnabled = enabled
    }

    override fun setPublicKeyVisible(visible: Boolean) = repeatOnStarted {
        requireBinding().optionSwitch.isChecked = visible
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Calls super first so MvpAppCompatFragment handles its own lifecycle steps before the
        // layout is inflated without attaching it to the container.
        super.onCreateView(inflater, container, savedInstanceState)

        this.binding = GenerateWebAuthnKeyBinding.inflate(
            inflater,
            container,
            false
        )

        // Both steps need the binding, so they must stay after inflation.
        applyInsets()
        observeState()

        return requireBinding().root
    }

    override fun showKeyData(editKeyData: EditKeyData, funnelId: String) {
        // The owner is passed explicitly here, unlike the other callbacks that use the receiver
        // form.
        repeatOnStarted(this) {
            val destination = GenerateWebAuthnKeyDirections.actionGenerateWebAuthnKeyToEditSshKeyFragment(
                editKeyData,
                funnelId
            )
            // The generator leaves the back stack, so Back from the editor closes the flow.
            findNavController().navigate(destination, navOptions { popUpTo(R.id.generateWebAuthnKey) { inclusive = true } })
        }
    }

    override fun setLoadingVisible(visible: Boolean) = repeatOnStarted {
        // The flag enables or disables the toolbar action button.
        requireBinding().toolbarLayout.actionButton.isEnabled = visible
    }

    override fun setDeleteEnabled(enabled: Boolean) = repeatOnStarted {
        // The row, title and switch are toggled together, and onSubmitClick reads the switch's
        // flag to decide whether a row tap counts.
        requireBinding().optionLayout.isEnabled = enabled
        requireBinding().optionTitle.isEnabled = enabled
        requireBinding().optionSwitch.isEnabled = enabled
    }

    override fun showKeyDeleted() = repeatOnStarted {
        // The selection is saved before the transformation method is swapped and reapplied
        // afterwards. A range of 3..7, for example, stays selected while the passphrase switches
        // to plain text.
        val selectionStart = requireBinding().inputPassphrase.selectionStart
        val selectionEnd = requireBinding().inputPassphrase.selectionEnd

        requireBinding().passphraseVisibilityToggle.setBackgroundResource(R.drawable.btn_pass_unlock)
        requireBinding().inputPassphrase.transformationMethod = null

        selectPassphraseRange(selectionStart, selectionEnd)
    }

    override fun showNameError() = repeatOnStarted {
        val selectionStart = requireBinding().inputPassphrase.selectionStart
        val selectionEnd = requireBinding().inputPassphrase.selectionEnd

        // Mirrors showKeyDeleted with the lock drawable and a password mask. The selection is kept
        // the same way so the cursor does not jump.
        requireBinding().passphraseVisibilityToggle.setBackgroundResource(R.drawable.btn_pass_lock)
        requireBinding().inputPassphrase.transformationMethod = PasswordTransformationMethod()

        selectPassphraseRange(selectionStart, selectionEnd)
    }

    companion object
}
