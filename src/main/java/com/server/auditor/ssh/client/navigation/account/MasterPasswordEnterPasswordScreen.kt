/*
 * Password entry screen: it forwards password edits and clicks to a Moxy presenter built from the
 * navigation arguments, and implements the AuthenticationView callbacks that the presenter calls.
 * Those callbacks run their work inside repeatOnStarted. From there they toggle buttons, show
 * dialogs or snackbars, navigate to other destinations, or finish the activity with a result code.
 * The binding is valid only between onCreateView and onDestroyView. The back callback lives from
 * onAttach to onDetach. Click listeners and the password watcher are installed only when the
 * presenter calls showEmailHint.
 */
package com.server.auditor.ssh.client.navigation.account

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import args.MasterPasswordEnterPasswordScreenArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.AuthenticationView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.presenters.account.MasterPasswordEnterPasswordPresenter
import com.server.auditor.ssh.client.utils.ScrollReducer
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dialogs.ProcessingDialogBuilder
import insets.InsetsPaddingListener
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.util.CoroutineUtils
import app.util.DurationFormatter
import app.util.KeyboardUtils
import app.util.SnackbarHelper
import viewbinding.MasterPasswordEnterPasswordBinding

class MasterPasswordEnterPasswordScreen : MvpAppCompatFragment(), AuthenticationView {
    /**
     * Holds the inflated views only from onCreateView until onDestroyView sets it back to null.
     */
    private var _binding: MasterPasswordEnterPasswordBinding? = null
    /**
     * Throws IllegalStateException if views are touched outside the onCreateView to onDestroyView
     * window.
     */
    private val binding get() = _binding ?: throw IllegalStateException()
    /**
     * Registered as a lifecycle observer in onCreate and bound to the scroll container, content
     * and image views in onViewCreated.
     */
    private val scrollReducer = ScrollReducer()

    /**
     * The authenticationModel argument from here is the only input used to construct the
     * presenter.
     */
    private val viewModel: MasterPasswordEnterPasswordScreenArgs by navArgs()
    private val presenter by moxyPresenter { MasterPasswordEnterPasswordPresenter(viewModel.authenticationModel) }

    /**
     * Assigned in onAttach and removed in onDetach, so it must not be read before attachment.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * Created on first access with requireContext(), so that first access must happen while
     * attached. showForgotPassword shows it; hideAuthForm and onDestroyView dismiss it.
     */
    private val processingDialog: AlertDialog by lazy {
        ProcessingDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()
    }

    /**
     * The forgot-password link starts SSO authentication through the presenter.
     */
    private fun onForgotPasswordClick(view: View) {
        presenter.startSsoAuth()
    }

    /**
     * FLAG_SECURE is set only when storage reports security enabled, and stays on the activity
     * window until onDestroyView clears it.
     */
    private fun applySecureFlag() {
        if (TermiusStorage.getInstance().isSecurityEnabled()) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    private fun onContinueClick(view: View) {
        presenter.showAccountEmail()
    }

    /**
     * Installs InsetsPaddingListener on the root with the system-bar and IME inset types.
     */
    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.root,
            InsetsPaddingListener(WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime())
        )
    }

    /**
     * Clears the flag unconditionally, even when applySecureFlag did not set it.
     */
    private fun clearSecureFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Called from showEmailHint, so the submit button does nothing until the presenter supplies
     * the email.
     */
    private fun initClickListeners() {
        binding.submitBlock.submitButton.setOnClickListener(::onSubmitClick)
    }

    /**
     * Submit goes to presenter.onBackPressed, the same call the back callback makes while submit
     * is enabled.
     */
    private fun onSubmitClick(view: View) {
        presenter.onBackPressed()
    }

    /**
     * Each edit passes the possibly null Editable to presenter.onPasswordChanged. This method also
     * wires the forgot-password and continue clicks.
     */
    private fun initTextWatchers() {
        binding.passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(editable: Editable?) {
                presenter.onPasswordChanged(editable)
            }

        })
        binding.forgotPassword.setOnClickListener(::onForgotPasswordClick)
        binding.loginContinue.setOnClickListener(::onContinueClick)
    }

    /**
     * The dialog is not cancelable, so only its OK button closes it.
     */
    override fun showEmailError(message: String) {
        repeatOnStarted {
            MaterialAlertDialogBuilder(requireActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .show()
        }
    }

    override fun showPasswordError(message: String?) {
        repeatOnStarted {
            // TextUtils.isEmpty is true for both null and "". Either one hides the error view and
            // clears its text.
            if (!TextUtils.isEmpty(message)) {
                binding.emailError.setText(message)
                binding.emailError.setVisibility(View.VISIBLE)
                return@repeatOnStarted
            }
            binding.emailError.setVisibility(View.GONE)
            binding.emailError.setText("")
        }
    }

    /**
     * Passes the email authentication and encoded password on to the two-factor code destination.
     */
    override fun showEmailAuth(emailAuthentication: EmailAuthentication, encodedPassword: String) {
        repeatOnStarted(this) {
            val action = MasterPasswordEnterPasswordScreenDirections
                .actionMasterPasswordEnterPasswordScreenToRequireTwoFactorCode(emailAuthentication, encodedPassword)
            findNavController().navigate(action)
        }
    }

    override fun showSignUpForm() {
        repeatOnStarted {
            val activity = requireActivity()
            // Result code 1001 is returned to the calling activity before it finishes; showWelcome
            // uses 1.
            activity.setResult(1001)
            activity.finish()
        }
    }

    /**
     * The reset-instructions text is shown as a message snackbar through showAuthError.
     */
    override fun showVerification() {
        repeatOnStarted {
            showAuthError(getString(R.string.toast_password_reset_instructions))
        }
    }

    /**
     * A non-null value is formatted by DurationFormatter.formatDuration into the mm:ss throttled
     * string; null selects the "later" string. Either message is displayed through
     * showPasswordError.
     */
    override fun showAttemptsLeft(attemptsLeft: Int?) {
        repeatOnStarted {
            val message: String = if (attemptsLeft != null) {
                getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    DurationFormatter.formatDuration(attemptsLeft)
                )
            } else {
                getString(R.string.new_crypto_migration_security_token_throttled_later)
            }

            showPasswordError(message)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is added disabled and bound to this fragment's lifecycle, then enabled on
        // the next line, so the fragment intercepts back presses from then on.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            // While submit is disabled, for example during the processing dialog, back presses are
            // consumed and nothing happens.
            if (binding.submitBlock.submitButton.isEnabled) {
                presenter.onBackPressed()
            }
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun showLoginForm() {
        repeatOnStarted {
            findNavController().navigateUp()
        }
    }

    /**
     * Disables submit and forgot-password and shows the processing dialog once. hideAuthForm
     * reverses all three steps.
     */
    override fun showForgotPassword() {
        repeatOnStarted {
            binding.submitBlock.submitButton.isEnabled = false
            binding.forgotPassword.isEnabled = false
            if (!processingDialog.isShowing) {
                processingDialog.show()
            }
        }
    }

    override fun showAuthError(infoMessage: String) {
        repeatOnStarted {
            // If the fragment has no view, no snackbar is shown.
            val errorView = view ?: return@repeatOnStarted
            SnackbarHelper.createMessageSnackbar(requireContext(), errorView, infoMessage, 0)
                .show()
        }
    }

    override fun hideAuthForm() {
        repeatOnStarted {
            binding.submitBlock.submitButton.isEnabled = true
            binding.forgotPassword.isEnabled = true
            if (processingDialog.isShowing) {
                processingDialog.dismiss()
            }
        }
    }

    /**
     * Shows the internet-available text as an error snackbar via showUsernameError.
     */
    override fun showAuthProgress() {
        repeatOnStarted {
            showUsernameError(getString(R.string.toast_internet_available))
        }
    }

    /**
     * Shows the unexpected-error text as an error snackbar via showUsernameError.
     */
    override fun hideAuthProgress() {
        repeatOnStarted {
            showUsernameError(getString(R.string.login_registration_unexpected_error))
        }
    }

    /**
     * Only brings up the keyboard on the password field.
     */
    override fun showTwoFactor() {
        repeatOnStarted {
            KeyboardUtils.showKeyboard(binding.passwordEditText)
        }
    }

    override fun onDetach() {
        // Unregisters the back callback created in onAttach before the fragment detaches.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    /**
     * Toggles the forgot-password link, not the submit button. setRememberChecked controls submit.
     */
    override fun setSubmitEnabled(enabled: Boolean) {
        repeatOnStarted {
            binding.forgotPassword.isEnabled = enabled
        }
    }

    override fun showUsernameError(errorMessage: String) {
        repeatOnStarted {
            val errorView = view ?: return@repeatOnStarted
            SnackbarHelper.createErrorSnackbar(requireContext(), errorView, errorMessage, 0)
                .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added in onCreate so the reducer follows the whole fragment lifecycle.
        lifecycle.addObserver(scrollReducer)
    }

    override fun showRegistration() {
        repeatOnStarted {
            KeyboardUtils.hideKeyboard(binding.passwordEditText)
        }
    }

    /**
     * Installs the click listeners and the password watcher, sets the email text, and paints it
     * with a blue-to-green gradient.
     */
    override fun showEmailHint(email: String) {
        repeatOnStarted {
            initClickListeners()
            initTextWatchers()
            binding.usernameInfo.setText(email)
            val context = requireContext()
            CoroutineUtils.applyTextGradient(
                binding.usernameInfo,
                ContextCompat.getColor(context, R.color.palette_blue),
                ContextCompat.getColor(context, R.color.palette_green)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The super result is ignored; the freshly inflated binding root is returned instead.
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = MasterPasswordEnterPasswordBinding.inflate(inflater, container, false)
        // Insets and the secure flag are applied only after the binding exists, because both use
        // the window or the root view.
        setupInsets()
        applySecureFlag()
        return binding.root
    }

    override fun onDestroyView() {
        // hideAuthForm runs while _binding is still set, because its body reads binding. The
        // binding is nulled after that.
        clearSecureFlag()
        if (processingDialog.isShowing) {
            processingDialog.dismiss()
        }
        hideAuthForm()
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Handles a LoginErrorContainer delivered into this back stack entry's SavedStateHandle
        // and hands it to presenter.onLoginErrorContainerRetry.
        findNavController().currentBackStackEntry?.let { navBackStackEntry ->
            navBackStackEntry.savedStateHandle
                .getLiveData<LoginErrorContainer>("LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY")
                .observe(viewLifecycleOwner) { error ->
                    presenter.onLoginErrorContainerRetry(error)
                    // Removing the key after handling keeps the same error from being processed
                    // again.
                    navBackStackEntry.savedStateHandle.remove<LoginErrorContainer>("LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY")
                }
        }

        // Results under the verification key go to presenter.onLoginErrorContainer instead of the
        // retry variant.
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle
                .getLiveData<LoginErrorContainer>("VERIFICATION_BY_EMAIL_ERROR_KEY")
                .observe(viewLifecycleOwner) { error ->
                    presenter.onLoginErrorContainer(error)
                    savedStateHandle.remove<LoginErrorContainer>("VERIFICATION_BY_EMAIL_ERROR_KEY")
                }
        }

        // Binding happens here because the views exist only after onCreateView.
        scrollReducer.bind(
            binding.contentScrollContainer,
            binding.contentContainer,
            binding.image,
        )
    }

    override fun showWelcome() {
        repeatOnStarted {
            val activity = requireActivity()
            // Result code 1 marks this exit; showSignUpForm uses 1001.
            activity.setResult(1)
            activity.finish()
        }
    }

    override fun clearPassword() {
        repeatOnStarted {
            binding.passwordEditText.setText("")
        }
    }

    /**
     * Builds a new EmailAuthentication from the email and navigates to the master password screen.
     */
    override fun showTokenError(email: String) {
        repeatOnStarted(this) {
            val action = MasterPasswordEnterPasswordScreenDirections
                .actionMasterPasswordEnterPasswordScreenToMasterPasswordScreen(EmailAuthentication(email))
            findNavController()
                .navigate(action)
        }
    }

    override fun showAuthInfo(info: ConnectionInfo?) {
        repeatOnStarted {
            // With null info, the throttled message is hidden and the password input shown.
            // Non-null info reverses this and fills the text from info.getString(context).
            if (info == null) {
                binding.loginThrottledMessageContainer.setVisibility(View.GONE)
                binding.passwordInputLayout.setVisibility(View.VISIBLE)
                return@repeatOnStarted
            }

            binding.loginThrottledMessageContainer.setVisibility(View.VISIBLE)
            binding.passwordInputLayout.setVisibility(View.GONE)
            binding.connectionInfoTextView.text = info.getString(requireContext())
        }
    }

    override fun setRememberChecked(checked: Boolean) {
        repeatOnStarted {
            // The checked flag directly enables or disables the submit button.
            binding.submitBlock.submitButton.isEnabled = checked
        }
    }

    /**
     * Passes the authentication model and encoded password on to the verification-by-email
     * destination.
     */
    override fun showAuthModel(authenticationModel: AuthenticationModel, encodedPassword: String) {
        repeatOnStarted {
            val action = MasterPasswordEnterPasswordScreenDirections
                .actionMasterPasswordEnterPasswordScreenToVerificationByEmailScreen(authenticationModel, encodedPassword)
            findNavController().navigate(action)
        }
    }
}
