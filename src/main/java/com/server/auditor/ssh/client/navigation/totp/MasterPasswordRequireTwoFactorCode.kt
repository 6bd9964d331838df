/*
 * Runs the step of a login flow where the user types a two-factor code. The fragment sends input
 * events to LoginRequireTwoFactorCodePresenter, and the presenter calls back through the
 * TwoFactorCodeView methods. Each of those methods wraps its work in repeatOnStarted. Typed text
 * goes to onCodeChanged, and the Next button goes to validateCodeAndCheckNetwork. The presenter's
 * answers show errors, toggle progress, navigate to email verification, go back up, or finish the
 * activity. Both back actions call restoreInput. The view binding exists only between onCreateView
 * and onDestroyView, so every UI access goes through requireBinding.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat.Type.ime
import androidx.core.view.WindowInsetsCompat.Type.systemBars
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.auth.TwoFactorCodeView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.presenters.auth.LoginRequireTwoFactorCodePresenter
import com.server.auditor.ssh.client.utils.ScrollReducer
import databinding.MasterPasswordRequireTwoFactorCodeBinding
import app.util.KeyboardUtils
import app.util.SnackbarHelper
import dialogs.ProcessingDialogBuilder
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import args.MasterPasswordRequireTwoFactorCodeArgs

class MasterPasswordRequireTwoFactorCode : MvpAppCompatFragment(), TwoFactorCodeView {

    /**
     * Null before onCreateView and after onDestroyView; requireBinding throws in those windows.
     */
    private var binding: MasterPasswordRequireTwoFactorCodeBinding? = null
    private val navArgs: MasterPasswordRequireTwoFactorCodeArgs by navArgs()
    /**
     * The presenter gets the nav args. encodedPasswordHex is passed as the UTF-8 bytes of its
     * characters, not hex-decoded, so "ab" becomes the two bytes 0x61 0x62.
     */
    private val presenter by moxyPresenter {
        LoginRequireTwoFactorCodePresenter(
            navArgs.emailAuthentication,
            navArgs.encodedPasswordHex.toByteArray()
        )
    }
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    private val scrollReducer = ScrollReducer()

    /**
     * Lazy, so requireContext is only called when the dialog is first needed.
     */
    private val processingDialog: AlertDialog by lazy {
        ProcessingDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()
    }

    /**
     * Wires the back button, text input and Next button to the presenter, then sets the OTP prompt
     * as the subtitle.
     */
    override fun showCodeInput() = repeatOnStarted {
        initClickListeners()
        initInputListeners()
        setSubtitle(getString(R.string.please_enter_your_otp_code))
    }

    private fun setSubtitle(subtitle: String) {
        requireBinding().subtitle.text = subtitle
    }

    private fun initClickListeners() {
        requireBinding().toolbar.backButton.setOnClickListener {
            presenter.restoreInput()
        }
    }

    private fun initInputListeners() {
        with(requireBinding().totp2faCodeInputField) {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Sends the full current text after every edit, including deletions, so the
                // presenter always sees the whole code.
                override fun afterTextChanged(s: Editable?) {
                    presenter.onCodeChanged(s.toString())
                }
            })
        }
        requireBinding().nextButton.setOnClickListener {
            presenter.validateCodeAndCheckNetwork()
        }
    }

    override fun setupView() = repeatOnStarted {
        KeyboardUtils.showKeyboardWhenWindowFocused(requireBinding().totp2faCodeInputLayout)
    }

    override fun setSubmitEnabled(enabled: Boolean) = repeatOnStarted {
        requireBinding().nextButton.isEnabled = enabled
    }

    /**
     * A null error hides the error label. Any other value shows it with that text. The specific
     * error methods below all route through here.
     */
    override fun showCodeError(error: String?) = repeatOnStarted {
        if (error != null) {
            requireBinding().twoFaError.isVisible = true
            requireBinding().twoFaError.text = error
        } else {
            requireBinding().twoFaError.isGone = true
        }
    }

    override fun showEmptyCodeError() = repeatOnStarted {
        // Focus moves to the empty field so the user can type straight away after the
        // required-field error.
        requireBinding().totp2faCodeInputField.requestFocus()
        showCodeError(getString(R.string.required_field))
    }

    override fun showInvalidOtpError() = repeatOnStarted {
        showCodeError(getString(R.string.otp_invalid_error))
    }

    override fun showGenericError() = repeatOnStarted {
        showCodeError(getString(R.string.login_registration_unexpected_error))
    }

    override fun showAuthDetails(
        authenticationModel: AuthenticationModel,
        encodedPassword: String
    ) = repeatOnStarted {
        val action = MasterPasswordRequireTwoFactorCodeDirections.actionToEmailVerification(
            authenticationModel, encodedPassword
        )
        findNavController().navigate(action)
    }

    override fun enableInput() = repeatOnStarted {
        findNavController().navigateUp()
    }

    override fun showProgress() = repeatOnStarted {
        // The stored error container is read but not used here
        val savedStateHandle = findNavController().previousBackStackEntry?.savedStateHandle
        val registerModel: LoginErrorContainer? = savedStateHandle?.get(LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY)
        // Both buttons are disabled so no second submit or toolbar back can start while a request
        // runs; hideProgress turns them back on.
        requireBinding().toolbar.backButton.isEnabled = false
        requireBinding().nextButton.isEnabled = false
        // The guard keeps repeated showProgress calls from showing the same dialog twice.
        if (!processingDialog.isShowing) {
            processingDialog.show()
        }
    }

    /**
     * Mirrors showProgress. Dismissal is guarded so a second call does nothing.
     */
    override fun hideProgress() = repeatOnStarted {
        requireBinding().toolbar.backButton.isEnabled = true
        requireBinding().nextButton.isEnabled = true
        if (processingDialog.isShowing) {
            processingDialog.dismiss()
        }
    }

    override fun showMessage(message: String) = repeatOnStarted {
        // When the view is already gone, view is null and no snackbar is shown.
        view?.let { v -> SnackbarHelper.make(v.context, v, message, Snackbar.LENGTH_LONG).show() }
    }

    override fun hideConnectionProgress() = repeatOnStarted {
        // The only effect is a snackbar with the internet-available text.
        showMessage(getString(R.string.toast_internet_available))
    }

    override fun onLoginSuccess() = repeatOnStarted {
        requireActivity().apply {
            // Reports RESULT_FIRST_USER to whatever started the activity, then closes the whole
            // login activity rather than just this fragment.
            setResult(Activity.RESULT_FIRST_USER)
            finish()
        }
    }

    /**
     * The error is stored in the previous back-stack entry's saved state under the shared key, so
     * the screen below can read it after this one is popped. If there is no previous entry,
     * nothing is stored.
     */
    override fun showLoginError(errorModel: LoginErrorContainer) = repeatOnStarted {
        findNavController().previousBackStackEntry
            ?.savedStateHandle
            ?.set(LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY, errorModel)
    }

    @Suppress("RestrictedApi")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is tied to this fragment's lifecycle. System back therefore asks the
        // presenter to restore input instead of popping directly. The presenter may then call
        // enableInput, which navigates up.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(
            this,
        ) {
            presenter.restoreInput()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, before the view exists; the actual views are bound in
        // onViewCreated.
        lifecycle.addObserver(scrollReducer)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = MasterPasswordRequireTwoFactorCodeBinding.inflate(
            inflater,
            container,
            false
        )
        applyWindowInsets()
        return requireBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hands the scroll container, its content and the image listed as victims to
        // scrollReducer.
        scrollReducer.bind(
            scrollView = requireBinding().contentScrollContainer,
            content = requireBinding().contentLayout,
            victims = *arrayOf(requireBinding().image)
        )
    }

    /**
     * Buttons and the dialog are reset before binding is cleared, because requireBinding throws
     * once binding is null.
     */
    override fun onDestroyView() {
        requireBinding().toolbar.backButton.isEnabled = true
        requireBinding().nextButton.isEnabled = true
        if (processingDialog.isShowing) {
            processingDialog.dismiss()
        }
        binding = null

        super.onDestroyView()
    }

    /**
     * Throws IllegalStateException when called outside the view's lifetime.
     */
    private fun requireBinding() = binding
        ?: throw IllegalStateException()

    override fun onPause() {
        super.onPause()
        // Hides the keyboard for whichever view holds focus, so it does not stay up while the
        // fragment is paused.
        activity?.currentFocus?.also {
            KeyboardUtils.hideKeyboard(it)
        }
    }

    // Pads the root so content stays clear of the system bars and the keyboard
    private fun applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding().root) { view, insets ->
            val systemBarsInsets: Insets = insets.getInsets(systemBars())
            val imeInsets = insets.getInsets(ime())
            // Example: a status bar of 24 px and a keyboard of 300 px give padding top 24 and
            // bottom 300. With the keyboard closed, the ime bottom is 0, so the bottom padding
            // drops to 0.
            view.updatePadding(
                top = systemBarsInsets.top,
                bottom = imeInsets.bottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    companion object {
        /**
         * The same key is used for writing in showLoginError and reading in showProgress, so the
         * two must stay equal.
         */
        private const val LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY = "LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY"
    }
}
