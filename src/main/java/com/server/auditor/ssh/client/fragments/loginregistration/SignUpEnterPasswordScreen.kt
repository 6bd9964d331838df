/*
 * Hosts the sign-up password step as a passive Moxy view. User input (typing, continue, breach
 * check, toolbar or system back) is forwarded to SignUpEnterPasswordPresenter, which calls back
 * into the view methods to update the strength bar, warnings, dialogs and snackbars, run reCAPTCHA
 * or Play Integrity requests, navigate, or finish the activity. View access goes through a binding
 * that exists only between onCreateView and onDestroyView. Every presenter-driven UI change is
 * wrapped in repeatOnStarted. The back callback lives from onAttach to onDetach, and the secure
 * window flag from view creation to view destruction.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.account.SignUpEnterPasswordView
import com.server.auditor.ssh.client.presenters.account.SignUpEnterPasswordPresenter
import com.server.auditor.ssh.client.utils.ScrollReducer
import databinding.SignUpEnterPasswordBinding
import dialogs.ProcessingDialogBuilder
import app.history.IntroductoryOfferPrefs
import lifecycle.repeatOnStarted
import logging.ExceptionLogger
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.SignUpEnterPasswordArgs
import app.util.KeyboardUtils
import app.util.SnackbarHelper
import java.util.Locale

class SignUpEnterPasswordScreen : MvpAppCompatFragment(), SignUpEnterPasswordView {

    /**
     * Assigned in onCreateView and reset to null in onDestroyView, so it is non-null only while
     * the view exists.
     */
    private var binding: SignUpEnterPasswordBinding? = null
    /**
     * Throws IllegalStateException if used before onCreateView or after onDestroyView.
     */
    private val bindingInstance get() = binding ?: throw IllegalStateException()

    private val args by navArgs<SignUpEnterPasswordArgs>()
    private val scrollReducer = ScrollReducer()
    /**
     * Built from the four navigation arguments; the presenter decides every state change this view
     * shows.
     */
    private val presenter by moxyPresenter {
        SignUpEnterPasswordPresenter(
            args.actionType,
            args.authenticationModel,
            args.isNewAccount,
            args.isPasswordRequired
        )
    }
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Created lazily with the application context, so nothing is built unless a token is
     * requested.
     */
    private val integrityManager by lazy {
        IntegrityManagerFactory.create(requireActivity().applicationContext)
    }

    private val processingDialog by lazy {
        ProcessingDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()
    }

    /**
     * Called only from onSetupListeners, so the presenter controls when input starts reaching it.
     */
    private fun setupListeners() = with(bindingInstance) {
        toolbar.backButton.setOnClickListener {
            presenter.resetFlow()
        }

        continueButton.setOnClickListener {
            // The field is masked again before continuing, so a password toggled to plain text is
            // hidden while the account check runs.
            passwordEditText.transformationMethod = PasswordTransformationMethod()
            presenter.checkAccountExistence()
        }

        passwordEditText.addTextChangedListener(object : TextWatcher {
            // Each edit sends the whole current text to the presenter, which recomputes strength
            // and the continue state from it.
            override fun afterTextChanged(s: Editable?) = presenter.onPasswordChanged(s)
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, before: Int) {}
        })

        // Returning true consumes the editor action; returning false lets the system apply its
        // default handling.
        passwordEditText.setOnEditorActionListener { _, actionId, event ->
            // Only key-down events count; a done action or Enter submits the form.
            if (event != null && event.action != KeyEvent.ACTION_DOWN) {
                return@setOnEditorActionListener false
            }
            // The done id is compared by equality, and IME_ACTION_UNSPECIFIED
            // is the id a hardware Enter key reports, so both a soft-keyboard done action and
            // Enter submit.
            val imeActionPerformed = actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_UNSPECIFIED

            // Enter submits only while the fragment is started and continue is enabled, so the
            // keyboard cannot bypass the presenter's setContinueEnabled gating. For example, DONE
            // with the button disabled returns false and nothing is sent. performClick runs the
            // same listener as a tap, including re-masking.
            return@setOnEditorActionListener if (imeActionPerformed
                && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
                && continueButton.isEnabled
            ) {
                continueButton.performClick()
                true
            } else false
        }

        passwordStrengthLayout.checkPasswordBreach.setOnClickListener {
            presenter.checkBreach()
        }
    }

    /**
     * FLAG_SECURE is applied only when storage reports security enabled; it keeps the window out
     * of screenshots and non-secure displays.
     */
    private fun applySecureWindowFlag() {
        if (TermiusStorage.getInstance().isSecurityEnabled()) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    private fun applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(bindingInstance.root, ::applyInsets)
    }

    /**
     * Status-bar top and navigation-bar bottom become padding while side padding is kept. For
     * example, a 24px status bar and a 48px navigation bar give padding (left, 24, right, 48). The
     * insets are returned unconsumed, so child views still receive them.
     */
    private fun applyInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        view.setPadding(
            view.paddingLeft,
            top,
            view.paddingRight,
            bottom
        )
        return insets
    }

    /**
     * Cleared unconditionally; clearing a flag that was never set leaves the window unchanged.
     */
    private fun clearSecureWindowFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun setSuggestionVisible(visible: Boolean) {
        repeatOnStarted {
            bindingInstance.passwordStrengthLayout.suggestion.isVisible = visible
        }
    }

    /**
     * Runs SafetyNet reCAPTCHA with the site key from resources. A non-blank token goes to the
     * presenter. A null or blank token, or a task failure, is logged and reported as
     * onRecaptchaFailed. On failure, the exception message is logged, or a fallback string when
     * the message is null.
     */
    override fun startRecaptcha() {
        repeatOnStarted {
            val client = com.google.android.gms.safetynet.SafetyNet.getClient(requireActivity())
            val task = client.verifyWithRecaptcha(getString(R.string.recaptcha_key))
            task.addOnSuccessListener { response ->
                response.tokenResult.let { token ->
                    if (token.isNullOrBlank().not()) {
                        presenter.onRecaptchaTokenReceived(token!!)
                    } else {
                        val message = getString(R.string.recaptcha_empty_token_error)
                        ExceptionLogger.log(message)
                        presenter.onRecaptchaFailed()
                    }
                }
            }.addOnFailureListener { error ->
                val message = error.message ?: getString(R.string.recaptcha_error)
                ExceptionLogger.log(message)
                presenter.onRecaptchaFailed()
            }
        }
    }

    override fun showSuggestion(suggestion: String) {
        repeatOnStarted {
            bindingInstance.passwordStrengthLayout.suggestion.text = suggestion
        }
    }

    override fun showUnexpectedError() {
        repeatOnStarted {
            showSnackbar(getString(R.string.login_registration_unexpected_error))
        }
    }

    /**
     * A null resource id falls back to the generic unexpected-error message.
     */
    override fun showErrorDialog(errorMessage: Int?) {
        repeatOnStarted {
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(errorMessage ?: R.string.login_registration_unexpected_error)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.cancel()
                    dialog.dismiss()
                }.show()
        }
    }

    override fun showFieldError(error: String?) {
        repeatOnStarted {
            bindingInstance.passwordInputLayout.error = error
        }
    }

    /**
     * OK asks the presenter to reset the screen; Cancel only closes the dialog. The Cancel label
     * is uppercased with an English locale, so its casing does not depend on the device locale.
     */
    override fun showExistingAccountDialog() {
        repeatOnStarted {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.existing_account)
                .setMessage(R.string.existing_account_dialog_text)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    presenter.resetScreen()
                    dialog.dismiss()
                }.setNegativeButton(getString(R.string.cancel).uppercase(Locale.ENGLISH)) { dialog, _ ->
                    dialog.cancel()
                }.show()
        }
    }

    /**
     * Hands the Play services problem to IntroductoryOfferPrefs' alternate-offer flow using the
     * host activity.
     */
    override fun resolveGooglePlayError() {
        repeatOnStarted {
            IntroductoryOfferPrefs.Companion.showAlternateOfferFlow(requireActivity())
        }
    }

    override fun setCheckBreachVisible(visible: Boolean) {
        repeatOnStarted {
            bindingInstance.passwordStrengthLayout.checkPasswordBreach.isVisible = visible
        }
    }

    /**
     * The breach-check failure reuses the warning slot, which is made visible before its text is
     * set.
     */
    override fun showHibpError() {
        repeatOnStarted {
            setWarningVisible(true)
            showWarning(getString(R.string.hibp_checking_something_went_wrong))
        }
    }

    /**
     * Moves to the sign-in chooser with the three values the presenter supplies.
     */
    override fun navigateToSignInChooser(
        actionType: Int,
        isNewAccount: Boolean,
        isPasswordRequired: Boolean
    ) {
        repeatOnStarted(this) {
            findNavController().navigate(
                SignUpEnterPasswordScreenDirections.actionSignUpEnterPasswordScreenToSignInChooserScreen(
                    actionType,
                    isNewAccount,
                    isPasswordRequired
                )
            )
        }
    }

    override fun showWarning(warning: String) {
        repeatOnStarted {
            bindingInstance.passwordStrengthLayout.warning.text = warning
        }
    }

    override fun checkGooglePlayServices() {
        repeatOnStarted {
            IntroductoryOfferPrefs.Companion.showIntroOfferFlow(requireActivity())
        }
    }

    /**
     * Requests a Play Integrity token bound to the presenter's nonce. Cancellation and failure
     * both end in onIntegrityTokenFailed, so the presenter handles a single failure path; success
     * passes the token string.
     */
    override fun requestIntegrityToken2(playIntegrityNonce: String) {
        repeatOnStarted {
            integrityManager.requestIntegrityToken(
                IntegrityTokenRequest.builder().setNonce(playIntegrityNonce).build()
            ).addOnCanceledListener {
                presenter.onIntegrityTokenFailed()
            }.addOnFailureListener {
                presenter.onIntegrityTokenFailed()
            }.addOnSuccessListener { token ->
                presenter.onIntegrityTokenReceived(token.token())
            }
        }
    }

    override fun setPasswordProgressVisible(visible: Boolean) {
        repeatOnStarted {
            bindingInstance.passwordStrengthLayout.passwordBreachProgressLayout.isVisible = visible
        }
    }

    override fun setContinueEnabled(enabled: Boolean) {
        repeatOnStarted {
            bindingInstance.continueButton.isEnabled = enabled
        }
    }

    /**
     * The presenter triggers this once it is ready for user input.
     */
    override fun onSetupListeners() {
        repeatOnStarted {
            setupListeners()
        }
    }

    /**
     * The callback is registered with this fragment as lifecycle owner and enabled right away.
     * System back then resets the flow just as the toolbar back button does, until onDetach
     * removes it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            presenter.resetFlow()
        }.apply { isEnabled = true }
    }

    override fun navigateBack() {
        repeatOnStarted {
            findNavController().navigateUp()
        }
    }

    /**
     * The scroll reducer observes the fragment lifecycle from onCreate; its views are attached
     * later, in onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(scrollReducer)
    }

    /**
     * A clean breach result is shown in the suggestion slot, not the warning slot.
     */
    override fun showPasswordNotPwned() {
        repeatOnStarted {
            setSuggestionVisible(true)
            showSuggestion(getString(R.string.password_is_not_pwned_message))
        }
    }

    override fun setPasswordStrength(strength: Int) {
        repeatOnStarted {
            bindingInstance.passwordStrengthLayout.passwordStrengthBar.setStrength(strength)
        }
    }

    /**
     * Inflates the binding first, because applyWindowInsets and applySecureWindowFlag both depend
     * on it or the window before the root is returned.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = SignUpEnterPasswordBinding.inflate(inflater, container, false)
        applyWindowInsets()
        applySecureWindowFlag()
        return bindingInstance.root
    }

    /**
     * The isShowing checks keep repeated calls from showing the dialog twice or dismissing one
     * that is not shown.
     */
    override fun showProcessingDialogIfNeeded() {
        repeatOnStarted {
            if (!processingDialog.isShowing) {
                processingDialog.show()
            }
        }
    }

    override fun hideProcessingDialog() {
        repeatOnStarted {
            if (processingDialog.isShowing) {
                processingDialog.dismiss()
            }
        }
    }

    /**
     * Links the scroll container, content layout and image to the reducer once the views exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scrollReducer.bind(
            bindingInstance.contentScrollContainer,
            bindingInstance.contentLayout,
            bindingInstance.image
        )
    }

    /**
     * Setting empty text fires the TextWatcher, so the presenter also receives the cleared value
     * through onPasswordChanged.
     */
    override fun clearPasswordField() {
        repeatOnStarted {
            bindingInstance.passwordEditText.setText("")
        }
    }

    override fun showInternetAvailable() {
        repeatOnStarted {
            showSnackbar(getString(R.string.toast_internet_available))
        }
    }

    override fun showGenericError() {
        repeatOnStarted {
            showSnackbar(getString(R.string.login_registration_unexpected_error))
        }
    }

    /**
     * The keyboard opens automatically only in portrait; in landscape the field waits for the user
     * to tap it.
     */
    override fun showKeyboardIfPortrait() {
        repeatOnStarted {
            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                KeyboardUtils.showKeyboardWhenWindowFocused(bindingInstance.passwordEditText)
            }
        }
    }

    /**
     * The result code is set before finish, so the caller of the activity receives it.
     */
    override fun finishWithResult(resultCode: Int) {
        repeatOnStarted {
            requireActivity().run {
                setResult(resultCode)
                finish()
            }
        }
    }

    /**
     * When the view is already gone, no snackbar is shown.
     */
    override fun showSnackbar(errorMessage: String) {
        repeatOnStarted {
            view?.let { root ->
                SnackbarHelper.make(root.context, root, errorMessage, 0).show()
            }
        }
    }

    /**
     * The breach message shares the warning slot with the breach-check error, so whichever is
     * shown last replaces the other.
     */
    override fun showPasswordBreached() {
        repeatOnStarted {
            setWarningVisible(true)
            showWarning(getString(R.string.password_was_breached_message))
        }
    }

    override fun setWarningVisible(visible: Boolean) {
        repeatOnStarted {
            bindingInstance.passwordStrengthLayout.warning.isVisible = visible
        }
    }

    /**
     * The processing dialog is dismissed before teardown. Nulling the binding makes later
     * bindingInstance access throw, and clearing FLAG_SECURE releases the window for other screens
     * in the activity.
     */
    override fun onDestroyView() {
        if (processingDialog.isShowing) {
            processingDialog.dismiss()
        }
        super.onDestroyView()
        binding = null
        clearSecureWindowFlag()
    }

    /**
     * Removes the back callback added in onAttach, so back presses no longer reach this presenter.
     */
    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }

}
