/*
 * A Moxy fragment that asks for the account password and hands every user action to
 * SignInEnterPasswordPresenter, which calls back through the SignInEnterPasswordView methods to
 * update the screen or navigate. The presenter is built from the navigation arguments. Most view
 * callbacks run their body inside repeatOnStarted and reach views through _binding, which throws
 * once the view is gone. Errors from later screens come back as LoginErrorContainer values in this
 * destination's SavedStateHandle; each is passed to the presenter once and then removed. While the
 * view exists the window may carry FLAG_SECURE, and success finishes the activity with result 1.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import args.SignInEnterPasswordArgs
import binding.SignInEnterPasswordBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.account.SignInEnterPasswordView
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.presenters.account.SignInEnterPasswordPresenter
import com.server.auditor.ssh.client.utils.ScrollReducer
import dialogs.ProcessingDialogBuilder
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.util.CoroutineUtils
import app.util.KeyboardUtils
import app.util.SnackbarHelper

class SignInEnterPasswordScreen : MvpAppCompatFragment(), SignInEnterPasswordView {

    /**
     * Added as a lifecycle observer in onCreate and bound to the scroll container, content layout
     * and image in onViewCreated.
     */
    private val scrollReducer = ScrollReducer()

    /**
     * Despite the name viewModel below, these are the navigation arguments of this destination,
     * read on first access.
     */
    private val viewModelDelegate = navArgs<SignInEnterPasswordArgs>()

    /**
     * Arguments go in the order authMode, model, passwordRequired, ssoAllowed, which is also the
     * order showForm passes to toResetPassword.
     */
    private val presenter by moxyPresenter {
        SignInEnterPasswordPresenter(
            viewModel.authMode,
            viewModel.authenticationModel,
            viewModel.passwordRequired,
            viewModel.ssoAllowed
        )
    }

    /**
     * Assigned in onCreateView and set back to null in onDestroyView, so it is non-null only while
     * the view exists.
     */
    private var binding: SignInEnterPasswordBinding? = null

    /**
     * Assigned in onAttach and removed in onDetach, so onDetach relies on onAttach having run
     * first.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private val viewModel: SignInEnterPasswordArgs
        get() = viewModelDelegate.value

    /**
     * Use this only between onCreateView and onDestroyView; outside that window it throws
     * IllegalStateException.
     */
    private val _binding get() = binding ?: throw IllegalStateException()

    /**
     * Kept as a Lazy so onDestroyView can check isInitialized and avoid building a dialog only to
     * dismiss it; first access needs an attached context.
     */
    private val processingDialogLazy = lazy {
        ProcessingDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()
    }

    private val processingDialog: AlertDialog get() = processingDialogLazy.value

    override fun showEmailAuthyTokenError(
        emailAuthentication: EmailAuthentication,
        encodedPassword: String
    ) = repeatOnStarted(this) {
        // The email authentication data and encoded password are forwarded so the two-factor
        // screen can repeat the sign-in.
        val direction = SignInEnterPasswordScreenDirections.toRequireTwoFactorCode(
            emailAuthentication,
            encodedPassword
        )
        findNavController().navigate(direction)
    }

    private fun bindContinueButton() {
        // The system back callback registered in onAttach calls the same presenter method, so both
        // back paths behave alike.
        _binding.toolbarLayout.backButton.setOnClickListener {
            presenter.resetLoginState()
        }
    }

    override fun onPasswordResetSent() = repeatOnStarted {
        showSnackbar(getString(R.string.toast_password_reset_instructions))
    }

    override fun setEmailVisible(visible: Boolean) = repeatOnStarted {
        _binding.toolbarLayout.root.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The presenter calls this to wire the click listeners, text listeners and result observers
     * once the view is ready.
     */
    override fun initView() = repeatOnStarted {
        bindContinueButton()
        initListeners()
        observeLoginErrors()
    }

    override fun navigateBack() = repeatOnStarted {
        findNavController().navigateUp()
    }

    override fun showProgress() = repeatOnStarted {
        // Disabling the toolbar back button also blocks system back, because the callback in
        // onAttach checks this flag.
        _binding.toolbarLayout.backButton.isEnabled = false
        _binding.continueButton.isEnabled = false
        // The isShowing check keeps repeated showProgress calls from showing the dialog again.
        if (!processingDialog.isShowing) {
            processingDialog.show()
        }
    }

    override fun hideProgress() = repeatOnStarted {
        _binding.toolbarLayout.backButton.isEnabled = true
        // This re-enables the continue button unconditionally, so any state set earlier by
        // setSignInEnabled is overwritten.
        _binding.continueButton.isEnabled = true
        if (processingDialog.isShowing) {
            processingDialog.dismiss()
        }
    }

    override fun showNoConnection() = repeatOnStarted {
        showError(getString(R.string.toast_internet_available))
    }

    override fun showGenericError() = repeatOnStarted {
        showError(getString(R.string.login_registration_unexpected_error))
    }

    override fun initForm() = repeatOnStarted {
        KeyboardUtils.showKeyboardWhenWindowFocused(_binding.passwordEditText)
    }

    override fun setSignInEnabled(enabled: Boolean) = repeatOnStarted {
        _binding.continueButton.isEnabled = enabled
    }

    override fun showError(errorMessage: String) = repeatOnStarted {
        // No snackbar is shown when the fragment has no view.
        view?.let {
            SnackbarHelper.createErrorSnackbar(it.context, it, errorMessage, 0).show()
        }
    }

    override fun hideKeyboard() = repeatOnStarted {
        KeyboardUtils.hideKeyboard(_binding.passwordEditText)
    }

    override fun setTitle(email: String) = repeatOnStarted {
        _binding.usernameInfo.setText(email)
        val context = requireContext()
        // The gradient is applied after setText, so it covers the current email text.
        CoroutineUtils.applyTextGradient(
            _binding.usernameInfo,
            ContextCompat.getColor(context, R.color.palette_blue),
            ContextCompat.getColor(context, R.color.palette_green)
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val onBackPressedDispatcher = requireActivity().onBackPressedDispatcher
        // The callback is tied to this fragment's lifecycle and does nothing while the back button
        // is disabled during progress.
        val backPressedCallback = onBackPressedDispatcher.addCallback(this) {
            if (_binding.toolbarLayout.backButton.isEnabled) {
                presenter.resetLoginState()
            }
        }
        onBackPressedCallback = backPressedCallback
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(scrollReducer)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = SignInEnterPasswordBinding.inflate(inflater, container, false)
        // Insets and the secure flag are set up before the root is returned, so both are in place
        // on the first layout.
        applyWindowInsets()
        applySecureFlag()
        return _binding.root
    }

    override fun onDestroyView() {
        hideProgress()
        // isInitialized is checked first, so teardown never creates the dialog.
        if (processingDialogLazy.isInitialized() && processingDialog.isShowing) {
            processingDialog.dismiss()
        }
        // The flag is cleared whether or not applySecureFlag set it.
        clearSecureFlag()
        // Nulled last because hideProgress and the steps above may still reach views through
        // _binding.
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scrollReducer.bind(
            _binding.contentScrollContainer,
            _binding.contentLayout,
            _binding.image
        )
    }

    override fun navigateForward() = repeatOnStarted {
        requireActivity().apply {
            // The calling activity receives result 1, and this screen's activity is closed.
            setResult(1)
            finish()
        }
    }

    private fun showSnackbar(message: String) {
        view?.let {
            SnackbarHelper
                .createMessageSnackbar(it.context, it, message, 0)
                .show()
        }
    }

    override fun setSsoVisible(visible: Boolean) = repeatOnStarted {
        // The logout button is shown only when the presenter reports SSO as visible.
        _binding.logoutButton.isVisible = visible
    }

    override fun showPasswordPrompt() = repeatOnStarted {
        val direction = SignInEnterPasswordScreenDirections.toLogoutConfirmation()
        findNavController().navigate(direction)
    }

    private fun initListeners() {
        _binding.passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Only the final text is forwarded; the presenter may receive null.
                presenter.onPasswordChanged(s)
            }
        })

        _binding.continueButton.setOnClickListener {
            presenter.checkPasswordAndProceed()
        }

        _binding.signInFormButton.setOnClickListener {
            presenter.showSignInForm()
        }

        _binding.logoutButton.setOnClickListener {
            presenter.checkAuthMethod()
        }

        // Keyboard action or Enter key triggers the continue button
        _binding.passwordEditText.setOnEditorActionListener { _, actionId, event ->
            if (event != null && event.action != KeyEvent.ACTION_DOWN) {
                // Ignoring non-ACTION_DOWN events means a hardware Enter is handled once, on key
                // down, rather than again on key up.
                return@setOnEditorActionListener false
            }
            // Only the DONE action id is accepted; IME_NULL covers a
            // hardware Enter key, whose event is null or a key event.
            if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)
                && _binding.continueButton.isEnabled) {
                // performClick runs the same listener as a tap, so the keyboard path also goes
                // through checkPasswordAndProceed; returning true consumes the action.
                _binding.continueButton.performClick()
                return@setOnEditorActionListener true
            }
            // Returning false lets the editor apply its default handling, for example when the
            // continue button is disabled.
            return@setOnEditorActionListener false
        }
    }

    private fun observeTwoFactorError() {
        // currentBackStackEntry is this destination only while it is on top, so this must run
        // while the screen is showing.
        val navBackStackEntry = findNavController().currentBackStackEntry
        val savedStateHandle = navBackStackEntry?.savedStateHandle

        savedStateHandle?.getLiveData<LoginErrorContainer>("LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY")
            ?.observe(
                viewLifecycleOwner
            ) { loginError ->
                presenter.processLoginErrorRetry(loginError)
                // Removing the key after handling stops the same error from being delivered again
                // when a new view observes the handle.
                savedStateHandle.remove<LoginErrorContainer>(
                    "LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY"
                )
            }
    }

    private fun observeVerificationError() {
        val navBackStackEntry = findNavController().currentBackStackEntry
        val savedStateHandle = navBackStackEntry?.savedStateHandle

        // The key must match the one the verification screen writes; unlike the two-factor path,
        // this error goes to processLoginError instead of processLoginErrorRetry.
        savedStateHandle?.getLiveData<LoginErrorContainer>("VERIFICATION_BY_EMAIL_ERROR_KEY")?.observe(
            viewLifecycleOwner
        ) { loginError ->
            presenter.processLoginError(loginError)
            // The key is removed so this error reaches the presenter only once.
            savedStateHandle.remove<LoginErrorContainer>("VERIFICATION_BY_EMAIL_ERROR_KEY")
        }
    }

    private fun observeLoginErrors() {
        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        observeTwoFactorError()
        observeVerificationError()
    }

    override fun showForm(
        authMode: Int,
        authenticationModel: AuthenticationModel,
        ssoAllowed: Boolean,
        passwordRequired: Boolean,
    ) = repeatOnStarted(this) {
        val resetPasswordDirection = SignInEnterPasswordScreenDirections.toResetPassword(
            authMode,
            authenticationModel,
            passwordRequired,
            ssoAllowed
        )
        // This navigates to the reset-password destination, carrying the arguments the presenter
        // was built with.
        findNavController().navigate(resetPasswordDirection)
    }

    override fun resetPasswordField() = repeatOnStarted {
        _binding.passwordEditText.setText("")
    }

    override fun showErrorDialog(throttleMessage: ConnectionInfo?) = repeatOnStarted {
        // When there is no throttle message, the password input comes back; otherwise the input is
        // hidden and the message is shown in its place.
        if (throttleMessage == null) {
            _binding.loginThrottledMessageContainer.isVisible = false
            _binding.passwordInputLayout.isVisible = true
        } else {
            _binding.loginThrottledMessageContainer.isVisible = true
            _binding.passwordInputLayout.isVisible = false
            _binding.loginThrottledMessage.text = throttleMessage.getString(requireContext())
        }
    }

    override fun showPasswordError(passwordError: ConnectionInfo?) = repeatOnStarted {
        val errorMessage = passwordError?.getString(requireContext())
        // When the ConnectionInfo is null, the error view is hidden.
        if (errorMessage != null) {
            _binding.passwordError.isVisible = true
            _binding.passwordError.text = errorMessage
        } else {
            _binding.passwordError.isVisible = false
        }
    }

    override fun showCredentials(
        authenticationModel: AuthenticationModel,
        encodedPassword: String,
    ) = repeatOnStarted {
        val emailVerificationDirection = SignInEnterPasswordScreenDirections.toEmailVerification(
            authenticationModel,
            encodedPassword
        )
        // The encoded password goes on to the email verification screen together with the model.
        findNavController().navigate(emailVerificationDirection)
    }

    private fun applySecureFlag() {
        // FLAG_SECURE is set only when the stored security setting is enabled.
        if (TermiusStorage.getInstance().isSecurityEnabled()) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    private fun clearSecureFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(_binding.root) { view, wInsets ->
            onApplyInsets(view, wInsets)
        }
    }

    private fun onApplyInsets(
        view: View,
        insets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
        // Top padding follows the system bars and bottom padding follows the keyboard, so a 24 px
        // status bar with a 300 px keyboard gives padding 24 and 300. When the keyboard is closed
        // the bottom becomes 0, because the navigation bar inset is not used. The insets are
        // returned unconsumed.
        view.updatePadding(top = systemBars.top, bottom = ime.bottom)
        return insets
    }
}
