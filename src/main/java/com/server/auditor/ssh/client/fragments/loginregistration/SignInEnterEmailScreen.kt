/*
 * The presenter is built from the navigation arguments. It receives every text change and each
 * submit, and answers through SignInEnterEmailView: enabling Continue, showing errors or loading,
 * and calling one of the navigate methods. Continue and the keyboard's Done both call
 * validateCurrentEmail, and Done does so only while Continue is enabled, so both submit under the
 * same condition. The password and sign-up steps receive the auth type, the EmailAuthentication
 * and both flags unchanged through the generated directions.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.binding.SignInEnterEmailBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.SignInEnterEmailView
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.presenters.account.SignInEnterEmailPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.SignInEnterEmailScreenArgs

/**
 * The e-mail step of sign-in: the server tells whether the e-mail has an account; a known one goes on to
 * its password, a new one to sign-up.
 */
class SignInEnterEmailScreen : MvpAppCompatFragment(), SignInEnterEmailView {

    private val args: SignInEnterEmailScreenArgs by navArgs()

    private val presenter by moxyPresenter {
        SignInEnterEmailPresenter(args.authType, args.isFirstLaunch, args.isAutoSignIn)
    }

    private var _binding: SignInEnterEmailBinding? = null
    private val binding get() = _binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SignInEnterEmailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun setupViews() {
        binding.backButton.setOnClickListener { findNavController().navigateUp() }
        // orEmpty turns a null Editable into an empty string, so the presenter always receives a
        // string.
        binding.emailInput.doAfterTextChanged { presenter.onEmailChanged(it?.toString().orEmpty()) }
        // Returning true consumes Done only when it submits. For example, Done pressed while
        // Continue is disabled returns false, and the keyboard's default handling for the action
        // runs.
        binding.emailInput.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_DONE && binding.continueButton.isEnabled).also { submit ->
                if (submit) presenter.validateCurrentEmail()
            }
        }
        binding.continueButton.setOnClickListener { presenter.validateCurrentEmail() }
    }

    override fun onViewAttached() {
        // The presenter calls this when it attaches the view, so the field takes focus on each
        // attach.
        binding.emailInput.requestFocus()
    }

    override fun setContinueEnabled(enabled: Boolean) {
        binding.continueButton.isEnabled = enabled
    }

    /**
     * The team vault request (126) says what the account is for.
     */
    override fun setAuthType(authType: Int) {
        // Any other auth type keeps the title from the layout.
        if (authType == TEAM_VAULT_REQUEST) binding.title.setText(R.string.set_up_your_team_vault)
    }

    override fun showErrorMessage(message: ConnectionInfo?) {
        binding.emailError.text = message?.getString(requireContext())
        // A null message clears and hides the line, while clearErrors only hides it and leaves the
        // old text in place.
        binding.emailError.isVisible = message != null
    }

    override fun clearErrors() {
        binding.emailError.isVisible = false
    }

    /**
     * Both the initial state and the end of loading come down to hideProgress: progress hidden and
     * Continue shown.
     */
    override fun showInitialState() = hideProgress()

    override fun showLoading() {
        binding.progress.isVisible = true
        // Continue is hidden, not disabled, so setContinueEnabled during loading has no visible
        // effect until hideProgress.
        binding.continueButton.isVisible = false
    }

    override fun hideLoading() = hideProgress()

    override fun hideProgress() {
        binding.progress.isVisible = false
        binding.continueButton.isVisible = true
    }

    override fun showUsernameNotFound() {
        // Uses the same error line as the other e-mail errors, so the next showErrorMessage or
        // clearErrors replaces it.
        showErrorMessage(ConnectionInfo.MessageResId(R.string.username_not_found))
    }

    /**
     * Company single sign-on is not available in this build.
     */
    override fun navigateToSso(authType: Int, authentication: EmailAuthentication, isAutoSignIn: Boolean, isFirstLaunch: Boolean) {
        showErrorMessage(ConnectionInfo.MessageResId(R.string.sign_in_method_not_available))
    }

    override fun navigateToPasswordLogin(authType: Int, authentication: EmailAuthentication, isAutoSignIn: Boolean, isFirstLaunch: Boolean) {
        findNavController().navigate(
            SignInEnterEmailScreenDirections.actionSignInEnterEmailScreenToSignInEnterPasswordScreen(
                authType, authentication, isAutoSignIn, isFirstLaunch
            )
        )
    }

    override fun navigateToSignUp(authType: Int, authentication: EmailAuthentication, isAutoSignIn: Boolean, isFirstLaunch: Boolean) {
        // An e-mail without an account goes straight to sign-up's password step, passing over the
        // sign-up e-mail step.
        findNavController().navigate(
            SignInEnterEmailScreenDirections.actionSignInEnterEmailScreenToSignUpEnterPasswordScreen(
                authType, authentication, isAutoSignIn, isFirstLaunch
            )
        )
    }

    private companion object {
        /**
         * Only setAuthType compares against this value.
         */
        const val TEAM_VAULT_REQUEST = 126
    }
}
