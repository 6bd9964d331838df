/*
 * Shows the sign-up options screen (email, QR code, create account, Google and Apple single
 * sign-on, skip onboarding) and passes every tap and sign-in result to a SignUpChooserPresenter
 * built from the navigation arguments. The presenter drives the screen back through the
 * SignUpChooserView overrides. setupScreen prepares the SSO helper, the terms text and the click
 * listeners, and the other overrides navigate, show dialogs or snackbars, or start SSO. Google and
 * Apple results come back through two activity-result launchers and go to the presenter. The view
 * binding exists only between onCreateView and onDestroyView, and the binding getter throws
 * outside that window.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.SignUpChooserView
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import com.server.auditor.ssh.client.navigation.auth.AppleSsoWebViewActivity
import com.server.auditor.ssh.client.presenters.account.SignUpChooserPresenter
import com.server.auditor.ssh.client.utils.ScrollReducer
import databinding.SignUpChooserBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.util.DurationFormatter
import app.util.SnackbarHelper
import app.util.SpanStyles
import extensions.getAttributeColor
import inappmessage.AppleSsoHelper
import lifecycle.repeatOnCreated
import lifecycle.repeatOnStarted
import dialogs.ProcessingDialogBuilder
import navargs.SignUpChooserArgs
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class SignUpChooserScreen : MvpAppCompatFragment(), SignUpChooserView {
    /**
     * Backing field for binding. It is set in onCreateView and cleared in onDestroyView, so the
     * fragment does not keep the old view hierarchy after its view is destroyed.
     */
    private var _binding: SignUpChooserBinding? = null
    /**
     * Added as a lifecycle observer in onCreate, then bound to the scroll container, content
     * layout and header image in onViewCreated.
     */
    private val scrollReducer = ScrollReducer()

    private val args: SignUpChooserArgs by navArgs()
    /**
     * The factory reads the three navigation arguments when the presenter is created.
     */
    private val presenter: SignUpChooserPresenter by moxyPresenter {
        SignUpChooserPresenter(
            signUpRequestId = args.requestId,
            sso = args.sso,
            hasSameCloudAccount = args.hasSameCloudAccount,
        )
    }

    /**
     * Lazy, so requireContext is not called before the fragment is attached. Built once and
     * reused; the show and hide commands check isShowing, so repeated calls neither stack dialogs
     * nor dismiss one that is already gone.
     */
    private val processingDialog by lazy {
        ProcessingDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()
    }

    /**
     * Assigned in onAttach and removed in onDetach; because it is lateinit, onDetach depends on
     * onAttach having run first.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private var appleSsoHelper: AppleSsoHelper? = null

    /**
     * Taken from the Apple SSO helper in resetSsoClient and null until setupScreen runs.
     * startGoogleSso and signOutGoogle do nothing while it is null.
     */
    private var googleSignInClient: GoogleSignInClient? = null

    private fun setupInsets() {
        // Pads the root view by the status bar height at the top and the navigation bar height at
        // the bottom, keeping the left and right padding. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

            view.setPadding(
                view.paddingLeft,
                statusBarHeight,
                view.paddingRight,
                navigationBarHeight
            )

            insets
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner and enabled at once, so the system back
        // action goes to the presenter's close handling instead of the default pop.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onCloseRequested()
        }.apply { isEnabled = true }
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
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

        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = SignUpChooserBinding.inflate(inflater, container, false)

        // Must run after _binding is assigned, because setupInsets reads binding.root and the
        // getter throws while _binding is null.
        setupInsets()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scrollReducer.bind(
            scrollView = binding.contentScrollContainer,
            content = binding.contentLayout,
            binding.image,
        )
    }

    /**
     * Creates a fresh AppleSsoHelper bound to the activity and presenter, takes its Google sign-in
     * client, and signs out any Google account that client holds.
     */
    private fun resetSsoClient() = with(requireActivity()) {
        appleSsoHelper = AppleSsoHelper(this, presenter).also { it.setup() }
        googleSignInClient = appleSsoHelper?.getSignInClient()
        googleSignInClient?.signOut()
    }

    private fun setupTermsText() {
        with(binding) {
            // Without LinkMovementMethod the ClickableSpans below would not receive taps.
            termsText.movementMethod = LinkMovementMethod.getInstance()

            @ColorInt
            val linkColor: Int = requireContext().getAttributeColor(R.attr.colorPrimary)
            // The inner applySpans styles the terms-of-service phrase and the outer one styles the
            // privacy-policy phrase in the same builder. Each phrase is underlined, bold, drawn in
            // the theme's primary colour and clickable. Taps are reported to the presenter instead
            // of opening a URL here.
            termsText.text = SpanStyles.applier.applySpans(
                SpanStyles.applier.applySpans(
                    SpannableStringBuilder(getString(R.string.sign_in_terms_and_policy)),
                    getString(R.string.terms_of_service),
                    UnderlineSpan(),
                    StyleSpan(Typeface.BOLD),
                    ForegroundColorSpan(linkColor),
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            presenter.onTermsOfServiceRequested()
                        }
                    }
                ),
                getString(R.string.privacy_policy),
                UnderlineSpan(),
                StyleSpan(Typeface.BOLD),
                ForegroundColorSpan(linkColor),
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        presenter.onPrivacyPolicyRequested()
                    }
                }
            )
        }
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // resolveActivity returns null when no installed app handles the VIEW intent. In that case
        // a dialog shows the URL instead of calling startActivity.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        } else {
            MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.message_could_not_open_browser)
                .setMessage(url)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun finishActivity() = repeatOnStarted {
        requireActivity().finish()
    }

    /**
     * resetSsoClient runs first, so appleSsoHelper and googleSignInClient exist before the
     * listeners that can start SSO are installed.
     */
    override fun setupScreen() = repeatOnStarted {
        resetSsoClient()
        setupTermsText()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.actionBar.actionBarBackButton.setOnClickListener {
            presenter.onGoogleSsoSignUpRequested()
        }
        binding.actionBar.actionBarBackButtonArrow.setOnClickListener {
            presenter.onCloseRequested()
        }
        binding.qrCodeSignUpButton.setOnClickListener {
            presenter.onQrCodeSignUpRequested()
        }
        binding.alreadyHaveAccountButton.setOnClickListener {
            presenter.onAlreadyHasAccountRequested()
        }
        binding.emailSignUpButton.setOnClickListener {
            presenter.onEmailSignUpRequested()
        }
        binding.createAccountButton.setOnClickListener {
            presenter.onCreateAccountRequested()
        }
        binding.skipOnboardingButton.setOnClickListener {
            presenter.onSkipOnboardingRequested()
        }
    }

    // Result codes are set by AppleSsoWebViewActivity
    private fun handleAppleSsoResult(result: ActivityResult): Unit = when (result.resultCode) {
        -1 -> {
            // Code -1 is reported as a wrong request id, and code 0 below as a cancellation.
            presenter.onAppleSsoError(getString(R.string.apple_sso_wrong_request_id))
        }
        0 -> {
            presenter.onAppleSsoError(getString(R.string.apple_sso_was_canceled_error_message))
        }
        1 -> {
            // Code 1 carries the Firebase token and the email as intent extras. If either is
            // missing or blank, the cannot-get-user-info error is sent instead, so
            // onAppleSsoSuccess only ever receives non-blank strings.
            val ssoFirebase = result.data?.getStringExtra("apple_sso_firebase_token_key")
            val appleEmail = result.data?.getStringExtra("apple_sso_email_key")
            if (ssoFirebase.isNullOrBlank() || appleEmail.isNullOrBlank()) {
                presenter.onAppleSsoError(getString(R.string.apple_sso_cannot_get_user_info_error_message))
            } else {
                presenter.onAppleSsoSuccess(ssoFirebase, appleEmail)
            }
        }
        -3, -2 -> {
            // Codes -2 and -3 share the cannot-get-user-info message. Any other code falls to the
            // else branch, so a result of 5, for example, calls nothing on the presenter.
            presenter.onAppleSsoError(getString(R.string.apple_sso_cannot_get_user_info_error_message))
        }
        else -> Unit
    }

    /**
     * Both launchers are registered in property initializers, during construction, because
     * registerForActivityResult must be called before the fragment is created. The Google result
     * intent, possibly null, is passed to the presenter unchanged.
     */
    private val googleSsoLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            presenter.onGoogleSsoResult(it.data)
        }
    private val appleSsoLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::handleAppleSsoResult)

    override fun rewindSlides() = repeatOnStarted {
        // Stores true under rewindToFirstSlideKey in the saved state of the current back stack
        // entry, where a screen observing that key can read it.
        findNavController().currentBackStackEntry?.savedStateHandle?.set("rewindToFirstSlideKey", true)
    }

    override fun startGoogleSso() = repeatOnStarted {
        // Nothing is launched if setupScreen has not yet created the client.
        googleSignInClient?.let {
            googleSsoLauncher.launch(it.signInIntent)
        }
    }

    override fun launchAppleSso() = repeatOnStarted {
        appleSsoLauncher.launch(Intent(requireActivity(), AppleSsoWebViewActivity::class.java))
    }

    override fun clearSsoState() = repeatOnStarted {
        appleSsoHelper?.setup()
    }

    override fun signOutGoogle() = repeatOnStarted {
        googleSignInClient?.signOut()
    }

    override fun closeIfNoBackStack() = repeatOnStarted {
        // popBackStack returns false when there is nothing to pop; the whole activity is finished
        // in that case.
        val wasPopBackStack = findNavController().popBackStack()
        if (wasPopBackStack.not()) {
            finishActivity()
        }
    }

    override fun handleSsoIntent(intent: Intent?) = repeatOnStarted {
        appleSsoHelper?.handleSignInResult(intent)
    }

    override fun openSignInChooser(requestId: Int, sso: Boolean, hasSameCloudAccount: Boolean) = repeatOnStarted(this) {
        findNavController().navigate(
            SignUpChooserScreenDirections.actionSignUpChooserScreenToSignInChooserScreen(
                requestId,
                sso,
                hasSameCloudAccount
            )
        )
    }

    override fun openEnterEmail(requestId: Int, sso: Boolean, hasSameCloudAccount: Boolean) = repeatOnStarted(this) {
        findNavController().navigate(
            SignUpChooserScreenDirections.actionSignUpChooserScreenToSignUpEnterEmailScreen(
                requestId,
                sso,
                hasSameCloudAccount,
            )
        )
    }

    override fun setBackButtonsVisible(visible: Boolean) = repeatOnStarted {
        binding.skipOnboardingButton.isVisible = visible
        binding.actionBar.actionBarBackButton.isVisible = visible
        // The arrow is visible exactly when the skip and back buttons are hidden, so only one of
        // the two action-bar buttons shows at a time.
        binding.actionBar.actionBarBackButtonArrow.isVisible = visible.not()
    }

    override fun updateHeader(mode: Int) = repeatOnStarted {
        // Mode 126 replaces the title and hides the description. Mode 127 also swaps the image and
        // shows the AI description. Any other mode leaves the header as inflated.
        when (mode) {
            126 -> {
                binding.title.text = getString(R.string.set_up_your_team_vault)
                binding.description.isVisible = false
            }

            127 -> {
                binding.image.setImageResource(R.drawable.ic_gradient_stars)
                binding.title.text = getString(R.string.enable_ai_in_termius)
                binding.description.text = getString(R.string.enable_ai_in_termius_description)
                binding.description.isVisible = true
            }
        }
    }

    /**
     * view is null once the view is destroyed, and the message is then dropped.
     */
    override fun showMessage(message: String) = repeatOnStarted {
        view?.let { view ->
            SnackbarHelper.createMessageSnackbar(view.context, view, message, 0).show()
        }
    }

    override fun showPrivacyPolicy() = repeatOnStarted {
        openUrl(getString(R.string.privacy_policy_site_url))
    }

    override fun openTermsOfService() = repeatOnStarted {
        openUrl(getString(R.string.terms_of_service_site_url))
    }

    override fun hideProcessingDialog() = repeatOnStarted {
        if (processingDialog.isShowing) {
            processingDialog.dismiss()
        }
    }

    override fun showProcessingDialog() = repeatOnStarted {
        if (processingDialog.isShowing.not()) {
            processingDialog.show()
        }
    }

    override fun showError(error: String) = repeatOnStarted {
        view?.let { view ->
            SnackbarHelper.createErrorSnackbar(view.context, view, error, 0).show()
        }
    }

    /**
     * retryAfterSeconds is formatted by DurationFormatter, inserted into the throttled message
     * template and shown as an error snackbar.
     */
    override fun showThrottled(retryAfterSeconds: Int) = repeatOnStarted {
        val time = DurationFormatter.formatDuration(retryAfterSeconds)
        val text = getString(R.string.new_crypto_migration_security_token_throttled_mm_ss, time)
        showError(text)
    }

    override fun showInternetAvailable() = repeatOnStarted {
        showError(getString(R.string.toast_internet_available))
    }

    override fun showUnexpectedError() = repeatOnCreated {
        showError(getString(R.string.login_registration_unexpected_error))
    }

    override fun openPasswordScreen(
        requestId: Int,
        auth: FirebaseSingleSignOnAuthentication,
        sso: Boolean,
        hasSameCloudAccount: Boolean,
    ) = repeatOnStarted(this) {
        findNavController().navigate(
            SignUpChooserScreenDirections.actionSignUpChooserScreenToSignUpEnterPasswordScreen(
                requestId,
                auth,
                sso,
                hasSameCloudAccount,
            )
        )
    }

    /**
     * Takes the same arguments as openPasswordScreen but navigates to the sign-in password screen
     * instead of the sign-up one.
     */
    override fun openPasswordScreenWithSso(
        requestId: Int,
        auth: FirebaseSingleSignOnAuthentication,
        sso: Boolean,
        hasSameCloudAccount: Boolean,
    ) = repeatOnStarted {
        findNavController().navigate(
            SignUpChooserScreenDirections.actionSignUpChooserScreenToSignInEnterPasswordScreen(
                requestId,
                auth,
                sso,
                hasSameCloudAccount,
            )
        )
    }

    /**
     * Throws IllegalStateException when read before onCreateView or after onDestroyView, so every
     * binding-based method must run while the view exists.
     */
    private val binding: SignUpChooserBinding
        get() = _binding ?: throw IllegalStateException()
}
