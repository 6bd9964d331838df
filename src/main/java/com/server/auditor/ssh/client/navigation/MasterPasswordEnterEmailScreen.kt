/*
 * Runs the email-entry step of the master-password sign-in flow as a Moxy fragment whose presenter
 * is seeded with the email from the navigation arguments. User input such as edits, Next and
 * Logout clicks, keyboard actions and back presses goes to the presenter, and so do the results of
 * the SSO web activity, reCAPTCHA and the logout confirmation screen. The presenter drives the
 * screen back through the view interface: it sets the email, toggles the Next button, shows
 * messages or progress, launches SSO or reCAPTCHA, and navigates onward. The binding exists only
 * between onCreateView and onDestroyView, and listeners are attached only when onViewReady runs.
 * The window is marked secure for the view's lifetime when the stored security setting is on.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.MasterPasswordEnterEmailView
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.navigation.auth.EnterpriseSsoWebViewActivity
import com.server.auditor.ssh.client.presenters.MasterPasswordEnterEmailPresenter
import com.server.auditor.ssh.client.utils.ScrollReducer
import databinding.MasterPasswordEnterEmailBinding
import dialogs.ProcessingDialogBuilder
import insets.InsetsPaddingListener
import lifecycle.repeatOnCreated
import logging.ExceptionLogger
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.util.DurationFormatter
import app.util.KeyboardUtils
import app.util.SnackbarHelper
import app.util.ViewOutlineHelper

class MasterPasswordEnterEmailScreen : MvpAppCompatFragment(), MasterPasswordEnterEmailView {

    /**
     * Added in onAttach and removed in onDetach, so while the fragment is attached, back presses
     * go to the presenter.
     */
    private lateinit var backPressedCallback: OnBackPressedCallback
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not keep the view
     * hierarchy after it is torn down.
     */
    private var _binding: MasterPasswordEnterEmailBinding? = null
    /**
     * Throws IllegalStateException if it is read outside the view's lifetime, for example from a
     * callback that arrives after onDestroyView.
     */
    private val binding: MasterPasswordEnterEmailBinding
        get() = _binding ?: throw IllegalStateException()
    private val scrollReducer = ScrollReducer()
    private val viewArgs: MasterPasswordEnterEmailScreenArgs by navArgs()
    /**
     * Built by Moxy from the navigation-argument email; every view callback below talks to this
     * instance.
     */
    private val presenter: MasterPasswordEnterEmailPresenter by moxyPresenter {
        MasterPasswordEnterEmailPresenter(viewArgs.getEmail())
    }

    /**
     * Registered in a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires; the SSO result comes back here after openSsoUrl launches it.
     */
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing Intent or missing "one_token" extra becomes an empty string, so the
            // presenter always receives a non-null token.
            val oneToken = result.data?.getStringExtra("one_token") ?: ""
            presenter.onSsoTokenReceived(oneToken)
        } else {
            // Passes null when the result has no Intent, and -1 when the Intent lacks the
            // error-code extra.
            presenter.onSsoError(result.data?.getIntExtra("web_client_error_result_code", -1))
        }
    }

    /**
     * Built on first use with requireContext, so its first access must happen while the fragment
     * is attached.
     */
    private val progressDialog: AlertDialog by lazy {
        ProcessingDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val dispatcher = requireActivity().onBackPressedDispatcher

        // Using the fragment as lifecycle owner also ties the callback to the fragment's
        // lifecycle, alongside the explicit removal in onDetach.
        backPressedCallback = dispatcher.addCallback(this) {
            presenter.onBackPressed()
        }.apply {
            isEnabled = true
        }
    }

    override fun onDetach() {
        // The lateinit field is always set here, because onAttach runs before onDetach.
        backPressedCallback.remove()
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The reducer follows the fragment lifecycle from creation on and is given its views
        // later, in onViewCreated.
        lifecycle.addObserver(scrollReducer)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Passes false for attachToRoot because the fragment manager attaches the returned root
        // itself.
        _binding = MasterPasswordEnterEmailBinding.inflate(inflater, container, false)
        // Installs the listener on the root before it is returned, with system bar and IME inset
        // types.
        applyWindowInsets()
        // Applied on every view creation, so each recreated view rechecks the current security
        // setting.
        enableSecureFlag()

        return binding.root
    }

    private fun applyWindowInsets() {
        val firstInsetTypes = WindowInsetsCompat.Type.systemBars()
        val secondInsetTypes = WindowInsetsCompat.Type.ime()
        val insetsListener = InsetsPaddingListener(firstInsetTypes, secondInsetTypes)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, insetsListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the secure flag and dismisses any progress dialog before the binding is dropped,
        // so neither outlives the view.
        disableSecureFlag()
        hideProgress()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds the scroll container, content layout and image once the binding exists.
        scrollReducer.bind(binding.contentScrollContainer, binding.contentLayout, binding.image)
    }

    override fun navigateToLogoutFlow() = repeatOnCreated {
        val direction =
            MasterPasswordEnterEmailScreenDirections.actionMasterPasswordEnterEmailScreenToAccountLogoutFlow()
        findNavController().navigate(direction)
    }

    override fun setEmail(email: String) = repeatOnCreated {
        binding.emailEditText.setText(email)
    }

    override fun showKeyboard() = repeatOnCreated {
        KeyboardUtils.showKeyboardWhenWindowFocused(binding.emailEditText)
    }

    override fun setLoginEnabled(value: Boolean) = repeatOnCreated {
        binding.nextButton.isEnabled = value
    }

    override fun onFinishFlow() = repeatOnCreated {
        val activity = requireActivity()
        // Hands result code 1001 to the hosting activity, then finishes it, which ends the whole
        // flow and not just this fragment.
        activity.setResult(1001)
        activity.finish()
    }

    override fun onViewReady() = repeatOnCreated {
        // Wires the listeners and then the logout-result observer, both of which need the binding
        // and navigation state of the current view.
        setupViews()
        subscribeLogoutResult()
    }

    override fun showInternetAvailable() = repeatOnCreated {
        val message = getString(R.string.toast_internet_available)
        showMessage(message)
    }

    override fun showErrorText(connectionInfo: ConnectionInfo?) = repeatOnCreated {
        // A null connectionInfo, or one that yields no string, shows nothing.
        val message = connectionInfo?.getString(requireContext())
        message?.apply(::showMessage)
    }

    override fun hideKeyboard() = repeatOnCreated {
        KeyboardUtils.hideKeyboard(binding.emailEditText)
    }

    override fun showMessage(errorMessage: String) = repeatOnCreated {
        // With no view present, the message is dropped rather than shown against a detached
        // hierarchy.
        view?.let { targetView ->
            SnackbarHelper.make(requireContext(), targetView, errorMessage, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showGenericError() = repeatOnCreated {
        val message = getString(R.string.login_registration_unexpected_error)
        showMessage(message)
    }

    override fun showThrottledError(time: Int) = repeatOnCreated {
        // The throttle time is formatted by DurationFormatter and inserted into the
        // throttled-error string resource.
        val error = getString(R.string.new_crypto_migration_security_token_throttled_mm_ss,
            DurationFormatter.formatDuration(time))
        showMessage(error)
    }

    override fun showEnterpriseUserNotExist() = repeatOnCreated {
        showMessage(getString(R.string.enterprise_user_not_exist))
    }

    override fun showProgress() = repeatOnCreated {
        // The guard keeps repeated showProgress calls from showing the dialog more than once.
        if (!progressDialog.isShowing) {
            progressDialog.show()
        }
    }

    override fun openSsoUrl(url: String) = repeatOnCreated {
        val webLoginIntent = Intent(requireActivity(), EnterpriseSsoWebViewActivity::class.java)
        // The SSO activity receives the URL under "auth_url" and reports back through
        // loginLauncher.
        webLoginIntent.putExtra("auth_url", url)
        loginLauncher.launch(webLoginIntent)
    }

    override fun showEnterpriseUserNotMigrated() = repeatOnCreated {
        showMessage(getString(R.string.enterprise_user_not_migrated))
    }

    override fun hideProgress() = repeatOnCreated {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    override fun navigateToEnterPassword(authenticationModel: AuthenticationModel) = repeatOnCreated {
        val direction =
            MasterPasswordEnterEmailScreenDirections
                .actionMasterPasswordEnterEmailScreenToMasterPasswordEnterPasswordScreen(authenticationModel)
        findNavController().navigate(direction)
    }

    override fun showUnexpectedError() = repeatOnCreated {
        showMessage(getString(R.string.login_registration_unexpected_error))
    }

    override fun showRecaptcha() = repeatOnCreated {
        // Runs the SafetyNet reCAPTCHA check with the key from string resources; a blank token is
        // logged and treated like a failure.
        SafetyNet.getClient(requireActivity()).verifyWithRecaptcha(getString(R.string.recaptcha_key))
            .addOnSuccessListener { result ->
                val token = result.tokenResult
                if (token.isNullOrBlank()) {
                    ExceptionLogger.log(getString(R.string.recaptcha_empty_token_error))
                    presenter.onRecaptchaFailed()
                } else {
                    presenter.onRecaptchaTokenReceived(token)
                }
            }
            .addOnFailureListener { e ->
                val error = e.message ?: getString(R.string.recaptcha_error)
                ExceptionLogger.log(error)
                presenter.onRecaptchaFailed()
            }
    }

    private fun disableSecureFlag() {
        // The window may be null, so the call is safe-called and does nothing in that case.
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun enableSecureFlag() {
        // The stored security setting decides whether screenshots and previews of this screen are
        // blocked.
        val isSecurityEnabled = TermiusStorage.getInstance().isSecurityEnabled()
        if (isSecurityEnabled) {
            requireActivity().window?.apply {
                setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }

    private fun setupViews() {
        with(binding) {
            actionBarLogoutButton.apply {
                // Rounds the logout button outline using the shared material button corner radius.
                ViewOutlineHelper.setRoundedOutline(this,
                    this@MasterPasswordEnterEmailScreen.resources.getDimension(R.dimen.materialButtonCornerRadius))
                setOnClickListener(::onLogoutClick)
            }
            nextButton.setOnClickListener(::onNextClick)
            emailEditText.apply {
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Every text change, including setText calls made after this watcher is
                        // attached, is sent to the presenter, which decides whether Next is
                        // enabled.
                        presenter.onEmailChanged(s.toString())
                    }

                })

                setOnEditorActionListener(::onEmailEditorAction)
            }
        }
    }

    override fun showHelpDialog(connectionInfo: ConnectionInfo?) {
        repeatOnCreated {
            // An empty or null message hides the error view and clears its text; otherwise the
            // message is shown under the field.
            if (!TextUtils.isEmpty(connectionInfo?.getString(requireContext()))) {
                binding.emailError.text = connectionInfo?.getString(requireContext())
                binding.emailError.visibility = View.VISIBLE
            } else {
                binding.emailError.visibility = View.GONE
                binding.emailError.text = ""
            }
        }
    }

    private fun onNextClick(view: View) {
        presenter.onNextClicked()
    }

    private fun onLogoutClick(view: View) {
        presenter.onLogoutClicked()
    }

    private fun onEmailEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the key-down event (or an IME action without an event) submits the form
        if (event == null || event.action == KeyEvent.ACTION_DOWN) {
            // IME action ids are compared for equality, so only IME_ACTION_DONE counts as done;
            // IME_NULL (0) covers hardware Enter, where the action
            // arrives with a key event instead.
            val isDoneAction = actionId == EditorInfo.IME_ACTION_DONE
            val isDefaultDoneAction = actionId == EditorInfo.IME_NULL

            // A keyboard submit follows the same rule as the button, and returning true consumes
            // the action. For example, Done while Next is disabled returns false, so the IME
            // handles it normally.
            return if ((isDoneAction || isDefaultDoneAction) && binding.nextButton.isEnabled) {
                binding.nextButton.performClick()
                true
            } else {
                false
            }
        }

        // Key-up and other non-down events are never consumed.
        return false
    }

    private fun subscribeLogoutResult() = observeLogoutResult()

    private fun observeLogoutResult() {
        // With no current back-stack entry, no logout result is observed.
        val backStackEntry = findNavController().currentBackStackEntry ?: return
        with(backStackEntry.savedStateHandle) {
            // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
            getLiveData<Boolean>("CONFIRM_LOGOUT_SCREEN_RESULT_KEY").observe(viewLifecycleOwner) {
                presenter.onLogoutResult(it)
                // The key is removed after delivery, so a result that was already handled is not
                // delivered again when a new observer subscribes.
                remove<Boolean>("CONFIRM_LOGOUT_SCREEN_RESULT_KEY")
            }
        }
    }
}
