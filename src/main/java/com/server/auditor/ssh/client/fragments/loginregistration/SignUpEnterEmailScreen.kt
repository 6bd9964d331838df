/*
 * Fragment view of the sign-up e-mail step in a Moxy presenter pairing. It forwards typing, submit
 * and back to SignUpEnterEmailPresenter, then carries out what the presenter asks: toggling the
 * next button, progress and error text, or navigating. The presenter is built from the navigation
 * arguments, and the view binding lives only between onCreateView and onDestroyView. The sign-in
 * and sign-up routes go through SignUpEnterEmailScreenDirections with the mode and both flags
 * passed through unchanged.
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
import app.binding.SignUpEnterEmailBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.SignUpEnterEmailView
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.presenters.account.SignUpEnterEmailPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.SignUpEnterEmailScreenArgs

/**
 * The e-mail step of sign-up: the server tells whether the e-mail has an account; a new one goes on to
 * set its password, a known one to sign in.
 */
class SignUpEnterEmailScreen : MvpAppCompatFragment(), SignUpEnterEmailView {

    private val args: SignUpEnterEmailScreenArgs by navArgs()

    /**
     * Built from the navigation arguments, so the screen needs mode, isFirstFlag and isSecondFlag
     * in its arguments before the presenter is created.
     */
    private val presenter by moxyPresenter {
        SignUpEnterEmailPresenter(args.mode, args.isFirstFlag, args.isSecondFlag)
    }

    private var _binding: SignUpEnterEmailBinding? = null
    /**
     * Throws outside the view's life, so view callbacks must arrive only between onCreateView and
     * onDestroyView.
     */
    private val binding get() = _binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SignUpEnterEmailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun initViews() {
        // The presenter is told first, then the screen navigates up by itself, so the presenter
        // does not drive this navigation.
        binding.backButton.setOnClickListener {
            presenter.onBackClick()
            findNavController().navigateUp()
        }
        binding.emailInput.doAfterTextChanged { presenter.onEmailChanged(it?.toString().orEmpty()) }
        // Returns true, consuming the action, only for Done while the next button is enabled.
        // Otherwise it returns false and the keyboard's default handling runs, so Done cannot
        // submit an e-mail the presenter has not enabled.
        binding.emailInput.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_DONE && binding.nextButton.isEnabled).also { submit ->
                if (submit) presenter.onEmailSubmitted()
            }
        }
        binding.nextButton.setOnClickListener { presenter.onEmailSubmitted() }
    }

    override fun setupView() {
        binding.emailInput.requestFocus()
    }

    override fun setNextEnabled(enabled: Boolean) {
        binding.nextButton.isEnabled = enabled
    }

    /**
     * The team vault request (126) says what the account is for.
     */
    override fun setMode(mode: Int) {
        if (mode == TEAM_VAULT_REQUEST) binding.title.setText(R.string.set_up_your_team_vault)
    }

    override fun showMessage(message: ConnectionInfo?) {
        // A null message clears the text and hides the error. Any other message is resolved to a
        // string with the current context.
        binding.emailError.text = message?.getString(requireContext())
        binding.emailError.isVisible = message != null
    }

    override fun hideEmailError() {
        binding.emailError.isVisible = false
    }

    override fun showProgress() {
        // Progress takes the next button's place while shown, and hideProgress swaps them back.
        binding.progress.isVisible = true
        binding.nextButton.isVisible = false
    }

    override fun hideProgress() {
        binding.progress.isVisible = false
        binding.nextButton.isVisible = true
    }

    override fun showSsoLoading() = showProgress()

    /**
     * Shows the next button without touching the progress view, unlike hideProgress.
     */
    override fun showLoginButton() {
        binding.nextButton.isVisible = true
    }

    override fun showUsernameTaken() {
        showMessage(ConnectionInfo.MessageResId(R.string.username_taken))
    }

    /**
     * The sign-up chooser is the step before this one.
     */
    override fun showSignUpStep(mode: Int, isSecondFlag: Boolean, isFirstFlag: Boolean) {
        // All arguments are ignored. The pop is not inclusive, so the chooser ends up on top with
        // its own state.
        findNavController().popBackStack(R.id.signUpChooserScreen, false)
    }

    /**
     * Company single sign-on is not available in this build.
     */
    override fun navigateToSso(mode: Int, authentication: EmailAuthentication, isFirstFlag: Boolean, isSecondFlag: Boolean) {
        showMessage(ConnectionInfo.MessageResId(R.string.sign_in_method_not_available))
    }

    override fun navigateToSignIn(mode: Int, authentication: EmailAuthentication, isFirstFlag: Boolean, isSecondFlag: Boolean) {
        findNavController().navigate(
            SignUpEnterEmailScreenDirections.actionSignUpEnterEmailScreenToSignInEnterPasswordScreen(
                mode, authentication, isFirstFlag, isSecondFlag
            )
        )
    }

    override fun navigateToSignUp(mode: Int, authentication: EmailAuthentication, isFirstFlag: Boolean, isSecondFlag: Boolean) {
        findNavController().navigate(
            SignUpEnterEmailScreenDirections.actionSignUpEnterEmailScreenToSignUpEnterPasswordScreen(
                mode, authentication, isFirstFlag, isSecondFlag
            )
        )
    }

    private companion object {
        const val TEAM_VAULT_REQUEST = 126
    }
}
