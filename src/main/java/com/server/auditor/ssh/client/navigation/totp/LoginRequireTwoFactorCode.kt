/*
 * A login screen that collects a two-factor code and serves as the view for a Moxy presenter built
 * from the navigation arguments. Typing is forwarded to presenter.onCodeChanged, and the submit
 * button calls validateCodeAndCheckNetwork. The presenter then calls back into the view methods to
 * show errors, toggle progress, navigate or finish the activity, and each of these callbacks is
 * wrapped in repeatOnStarted. The binding exists only between onCreateView and onDestroyView.
 * Login errors are handed to the previous back stack entry through its SavedStateHandle under a
 * fixed key.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import databinding.LoginRequireTwoFactorCodeBinding
import app.util.KeyboardUtils
import app.util.SnackbarHelper
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.auth.TwoFactorCodeView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.presenters.auth.LoginRequireTwoFactorCodePresenter
import com.server.auditor.ssh.client.utils.ScrollReducer
import lifecycle.repeatOnStarted
import dialogs.ProcessingDialogBuilder
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.LoginRequireTwoFactorCodeArgs

class LoginRequireTwoFactorCode : MvpAppCompatFragment(), TwoFactorCodeView {

    companion object {
        /**
         * showLoginError writes the previous back stack entry's SavedStateHandle under this key,
         * and showProgress reads it.
         */
        private const val LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY = "LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY"
    }

    /**
     * Null before onCreateView and after onDestroyView; reading ui during that time throws
     * IllegalStateException.
     */
    private var binding: LoginRequireTwoFactorCodeBinding? = null
    private val ui: LoginRequireTwoFactorCodeBinding
        get() = binding ?: throw IllegalStateException()
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    private val scrollReducer = ScrollReducer()
    /**
     * The current watcher is kept so that the next setupCodeInput can remove it before adding a
     * new one; otherwise every keystroke would reach the presenter once per showCodeInput call.
     */
    private var codeWatcher: TextWatcher? = null

    private val args by navArgs<LoginRequireTwoFactorCodeArgs>()

    /**
     * The arguments are read when the delegate first creates the presenter and become its
     * constructor inputs.
     */
    private val presenter by moxyPresenter {
        LoginRequireTwoFactorCodePresenter(
            args.getEmailAuthentication(),
            args.getEncodedPasswordHex().toByteArray()
        )
    }

    /**
     * Lazy, so requireContext runs only on first use, which happens after attach; showProgress,
     * hideProgress and onDestroyView share this one dialog.
     */
    private val progressDialog by lazy {
        ProcessingDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()
    }

    /**
     * The top padding follows the system bar inset and the bottom follows the keyboard inset, so a
     * 24px status bar and a 300px keyboard give top 24 and bottom 300. The insets are returned
     * unconsumed.
     */
    private fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(ui.root) { view, insets ->
            val statusBar = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            view.setPadding(view.paddingLeft, statusBar, view.paddingRight, ime)
            insets
        }
    }

    private fun setupBackButton() = with(ui) {
        // The toolbar back button goes through the presenter instead of popping the screen
        // directly.
        toolbar.backButton.setOnClickListener { presenter.restoreInput() }
    }

    private fun setupCodeInput() {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                presenter.onCodeChanged(s.toString())
            }
        }
        // Removing the old watcher first keeps at most one watcher on the field.
        codeWatcher?.let { ui.totp2faCodeInputField.removeTextChangedListener(it) }
        codeWatcher = watcher
        ui.totp2faCodeInputField.addTextChangedListener(watcher)
        ui.submitButton.setOnClickListener {
            presenter.validateCodeAndCheckNetwork()
        }
    }

    override fun showInvalidOtpError() = repeatOnStarted {
        showCodeError(getString(R.string.otp_invalid_error))
    }

    override fun showEmptyCodeError() = repeatOnStarted {
        // Focus moves to the field so the user can type straight away after an empty submit.
        ui.totp2faCodeInputField.requestFocus()
        showCodeError(getString(R.string.required_field))
    }

    /**
     * Listeners are wired here instead of in onViewCreated, so input is live only after the
     * presenter asks for it.
     */
    override fun showCodeInput() = repeatOnStarted {
        setupBackButton()
        setupCodeInput()
        val title = getString(R.string.please_enter_your_otp_code)
        ui.descriptionText.text = title
    }

    override fun enableInput() = repeatOnStarted {
        // Leaves this screen by popping it off the navigation back stack.
        findNavController().popBackStack()
    }

    override fun showProgress() = repeatOnStarted {
        // Reads the stored login error; the value is not used further.
        findNavController().previousBackStackEntry?.savedStateHandle
            ?.get<LoginErrorContainer>(LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY)

        // Disabling the toolbar back button also blocks the system back press, because the
        // callback in onAttach checks this flag.
        ui.toolbar.backButton.isEnabled = false
        ui.submitButton.isEnabled = false
        // The isShowing guard stops repeated calls from showing the dialog twice.
        if (!progressDialog.isShowing) progressDialog.show()
    }

    override fun hideProgress() = repeatOnStarted {
        ui.toolbar.backButton.isEnabled = true
        ui.submitButton.isEnabled = true
        if (progressDialog.isShowing) progressDialog.dismiss()
    }

    override fun hideConnectionProgress() = repeatOnStarted {
        showMessage(getString(R.string.toast_internet_available))
    }

    override fun showGenericError() = repeatOnStarted {
        showCodeError(getString(R.string.login_registration_unexpected_error))
    }

    override fun setupView() = repeatOnStarted {
        KeyboardUtils.showKeyboardWhenWindowFocused(ui.totp2faCodeInputLayout)
    }

    override fun showMessage(message: String) = repeatOnStarted {
        view?.let { SnackbarHelper.make(it.context, it, message, 0).show() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is registered with this fragment as lifecycle owner, so it is active only
        // while the fragment is started. It consumes the back press even when it does nothing.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (ui.toolbar.backButton.isEnabled) presenter.restoreInput()
        }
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
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = LoginRequireTwoFactorCodeBinding.inflate(inflater, container, false)
        setupWindowInsets()
        return ui.root
    }

    override fun onDestroyView() {
        // The dialog is dismissed before the binding is cleared, so it does not outlive the view.
        if (progressDialog.isShowing) progressDialog.dismiss()
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard of whichever view holds focus when the screen is paused.
        activity?.currentFocus?.let { KeyboardUtils.hideKeyboard(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding waits until the views exist; the reducer was added as a lifecycle observer
        // earlier, in onCreate.
        scrollReducer.bind(ui.contentScrollContainer, ui.contentLayout, ui.image)
    }

    override fun onLoginSuccess() = repeatOnStarted {
        requireActivity().apply {
            // Sets result code 1 on the hosting activity and closes it, which ends the whole login
            // flow.
            setResult(1)
            finish()
        }
    }

    override fun showCodeError(error: String?) = repeatOnStarted {
        // A null error hides the error label, and any text shows it.
        if (error != null) {
            ui.twoFaError.visibility = View.VISIBLE
            ui.twoFaError.text = error
        } else {
            ui.twoFaError.visibility = View.GONE
        }
    }

    override fun showAuthDetails(
        authenticationModel: AuthenticationModel,
        encodedPassword: String,
    ) = repeatOnStarted {
        // Hands the authentication model and encoded password on to the email authentication
        // screen.
        val direction = LoginRequireTwoFactorCodeDirections
            .actionLoginRequireTwoFactorCodeToAuthenticationByEmailScreen(
                authenticationModel,
                encodedPassword
            )
        findNavController().navigate(direction)
    }

    override fun setSubmitEnabled(enabled: Boolean) = repeatOnStarted {
        ui.submitButton.isEnabled = enabled
    }

    override fun showLoginError(errorModel: LoginErrorContainer) = repeatOnStarted {
        // Stored on the previous entry, so the screen below can read the error after this one is
        // popped.
        findNavController().previousBackStackEntry?.savedStateHandle
            ?.set(LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY, errorModel)
    }

}
