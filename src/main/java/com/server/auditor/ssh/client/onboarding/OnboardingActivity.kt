/*
 * Runs an onboarding screen that shows one feature item and either a create-account section or an
 * upgrade section, chosen by login state and user type. The start helper stores a request code in
 * the companion object before launching. That code later picks the shown item, the analytics
 * screen type and the arguments passed to the login and feature screens. Each time the activity
 * reaches STARTED it rebuilds the toolbar, listeners, item view, user-type observer and analytics
 * events. Results from the login screen come back through resultLauncher to handleActivityResult,
 * which decides whether the activity closes.
 */
package com.server.auditor.ssh.client.onboarding

import analytics.Analytics
import analytics.AnalyticsScreen
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.Observer
import navargs.LoginActivityArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.models.SubscriptionHelper
import com.server.auditor.ssh.client.models.UserType
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import com.server.auditor.ssh.client.navigation.TermiusPremiumFeaturesListActivity
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity
import databinding.ActivityOnboardingBinding
import databinding.ItemOnboardingBinding
import app.sync2.TrialPromoShowedInteractor
import onboarding.OnboardingItem
import lifecycle.repeatOnStarted
import logging.ExceptionLogger
import app.sync3.OnboardingScreens
import app.di.ServiceLocator
import app.history.BulkAccountAccessStore
import themes.ThemeAttrs
import app.subscription.UserTypeProvider

class OnboardingActivity : TransparentStatusBarActivity() {

    /**
     * Storage is read for login and pro state, and it also supplies the key-value repository used
     * to record the trial-gift flag.
     */
    private val termiusStorage = TermiusStorage.getInstance()
    /**
     * Only analytics events are sent through this field, despite its name.
     */
    private val userRepository = Analytics.getInstance()
    private val insensitiveKeyValueRepository = termiusStorage.getInsensitiveKeyValueRepository()
    private val trialOfferHelper = OnboardingScreens()
    /**
     * Gives the live user type that userTypeObserver maps to a section; it is read only when a
     * user is logged in.
     */
    private val userTypeProvider = UserTypeProvider(
        termiusStorage,
        ServiceLocator.preferencesStore,
        TrialPromoShowedInteractor(insensitiveKeyValueRepository),
        BulkAccountAccessStore(ServiceLocator.preferencesStore),
    )
    private lateinit var binding: ActivityOnboardingBinding
    /**
     * Stays null until the first pass of inflateOnboardingItems, and then holds the item view
     * currently in the container.
     */
    private var includedBinding: ItemOnboardingBinding? = null
    /**
     * Registered while the activity is constructed, because the Activity Result API rejects
     * registration once the activity is STARTED; every result is handed to handleActivityResult.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleActivityResult(result.resultCode) }
    /**
     * ProTrial and Starter users get the upgrade section, and any other non-Pro type gets
     * create-account.
     */
    private val userTypeObserver = Observer<UserType> { userType ->
        when (userType) {
            is UserType.ProTrial -> showUpgradeSection()
            is UserType.Pro -> {
                // A Pro user whose period is null counts as not upgradable, since null == true is
                // false, so the screen logs and closes.
                if (userType.period?.let { SubscriptionHelper.isUpgradable(it) } == true) {
                    showUpgradeSection()
                } else {
                    ExceptionLogger.log("It is not defined to show this screen for premium account.")
                    finish()
                }
            }

            is UserType.Starter -> showUpgradeSection()
            // Prefer create account for all other users by default
            else -> showCreateAccountSection()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is inflated so the orientation request is in place before the
        // content is set.
        lockOrientation()
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupInsets()
        initializeScreen()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The close icon set in setupToolbar acts as the up button, so tapping it behaves like a
        // back press.
        onBackPressed()
        return true
    }

    private fun setupInsets() {
        // Both listeners return the insets unconsumed, so the root gets status-bar top padding and
        // bottomLayout still receives the navigation-bar bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            applyTopInset(v, insets)
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomLayout) { v, insets ->
            applyBottomInset(v, insets)
        }
    }

    private fun setupToolbar() {
        with(binding) {
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDefaultDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(R.drawable.close_button)
                title = null
            }
        }
    }

    private fun observeUserType() {
        // Logged-out users get the create-account section at once, and no user-type observer is
        // attached.
        if (termiusStorage.isLoggedIn()) {
            userTypeProvider.getUserTypeLiveData().observe(this, userTypeObserver)
        } else {
            showCreateAccountSection()
        }
    }

    private suspend fun inflateOnboardingItems() {
        val inflater = LayoutInflater.from(this)
        includedBinding?.let { binding.onboardingItemContainer.removeView(it.root) }
        includedBinding = ItemOnboardingBinding.inflate(inflater, null, false)
        with(binding) {
            includedBinding?.let { bind ->
                onboardingItemContainer.addView(bind.root)
                // The item is chosen by the shared request code, so the same code always gives the
                // same item and the same analytics screen type.
                val onboardingItem = trialOfferHelper.loadOnboardingItem(requestCode)
                bind.title.text = getString(onboardingItem.titleRes())
                bind.description.text = getString(onboardingItem.descriptionRes())
                // When isIconAttr is true, iconRes goes through ThemeAttrs.resolve with the icon's
                // own context before use; otherwise it is used as a drawable id directly.
                val iconId = if(onboardingItem.isIconAttr())
                    ThemeAttrs.resolve(bind.icon.context, onboardingItem.iconRes())
                else onboardingItem.iconRes()
                bind.icon.setImageResource(iconId)
                bind.arrow.setImageResource(R.drawable.ic_right_arrow_premium_feature_list)
                bind.itemLayout.setOnClickListener { onOnboardingItemClick(onboardingItem, it) }
            }
        }
    }

    private fun setupClickListeners() {
        with(binding) {
            createAccountButton.setOnClickListener { onDoneClick(it) }
            upgradeButton.setOnClickListener { onUpgradeClick(it) }
        }
    }

    private fun onOnboardingItemClick(onboardingItem: OnboardingItem, view: View) {
        // Pro users open the feature list keyed by the request code, and all other users open the
        // end-of-trial screen for this item's screen type.
        if (termiusStorage.isProUser()) {
            TermiusPremiumFeaturesListActivity.start(this, requestCode)
        } else {
            openEndOfTrial(onboardingItem.screenType())
        }
    }

    private fun onDoneClick(view: View) {
        // The login screen is launched first, and then this activity reports RESULT_OK and
        // finishes.
        openLoginRegistration()
        setResult(RESULT_OK)
        finish()
    }

    private fun onUpgradeClick(view: View) {
        finishWithTrialGift()
    }

    private fun lockOrientation() {
        // Tablets keep free rotation (UNSPECIFIED), and all other devices are held in portrait.
        requestedOrientation = if (resources.getBoolean(R.bool.isTablet)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun openEndOfTrial(screenType: AnalyticsScreen.ScreenType) {
        EndOfTrialActivity.start(this, EndOfTrialActivity.Source.Onboarding, screenType)
    }

    private fun openLoginRegistration() {
        val intent = Intent(this, LoginActivity::class.java)
        // The action string, the request code and the two true flags in the builder are passed to
        // the login screen as intent data.
        intent.action = "registrationFlowAction"
        val loginRegistrationArgs =
            LoginActivityArgs.Builder(requestCode, true, true).build()
        val args = loginRegistrationArgs.toBundle()
        intent.putExtras(args)
        resultLauncher.launch(intent)
        // The create-account analytics event is sent only after the login screen has been
        // launched.
        userRepository.sendOnboardingCreateAccountEvent()
    }

    private fun handleActivityResult(resultCode: Int) {
        // With RESULT_OK (-1) the gift flag is stored and the activity closes. Codes 1 and 2 only
        // close it, and 3 also marks the login flow finished. Any other code, such as
        // RESULT_CANCELED (0), matches no branch, so the screen stays open.
        when (resultCode) {
            RESULT_OK -> {
                insensitiveKeyValueRepository.edit {
                    val key = "key_3.0.0v_trial_gifted"
                    putBoolean(key, true)
                }
                finish()
            }
            1,
            2 -> finish()
            3 -> {
                termiusStorage.setLoginFlowFinished(true)
                finish()
            }
        }
    }

    private fun finishWithTrialGift() {
        // The end-of-trial screen uses the screen type mapped from the request code rather than
        // from a clicked item.
        openEndOfTrial(trialOfferHelper.getScreenTypeByScreenId(requestCode))
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Both events carry the same screen type and login state, and they are sent again on every
     * return to STARTED.
     */
    private fun markOnboardingShown() {
        val isUserLoggedIn = termiusStorage.isLoggedIn()
        val screenType = trialOfferHelper.getScreenTypeByScreenId(requestCode)
        userRepository.sendOnboardingScreenShownEvent(screenType, isUserLoggedIn)
        userRepository.sendOnboardingScreenViewEvent(screenType, isUserLoggedIn)
    }

    private fun showCreateAccountSection() {
        setUpgradeVisible(false)
        setCreateAccountVisible(true)
    }

    private fun showUpgradeSection() {
        setCreateAccountVisible(false)
        setUpgradeVisible(true)
    }

    private fun setCreateAccountVisible(visible: Boolean) {
        binding.createAccountSectionLayout.isVisible = visible
    }

    private fun setUpgradeVisible(visible: Boolean) = with(binding) {
        upgradeSectionLayout.isVisible = visible
    }

    /**
     * The block runs again on each return to STARTED, so listeners, the observer and the analytics
     * events are set up again each time. inflateOnboardingItems replaces the previous item view in
     * the container on every pass.
     */
    private fun initializeScreen() = repeatOnStarted {
        setupToolbar()
        setupClickListeners()
        inflateOnboardingItems()
        observeUserType()
        markOnboardingShown()
    }

    companion object {
        /**
         * One static value is shared by all instances. It holds whatever the last start call
         * stored, and 0 until start is called.
         */
        private var requestCode: Int = 0

        fun start(requesterActivity: Activity, requestCode: Int) {
            val intent = Intent(requesterActivity, OnboardingActivity::class.java)
            // The code is stored before the activity is launched, so it is already set when the
            // new instance reads it in initializeScreen.
            OnboardingActivity.requestCode = requestCode
            requesterActivity.startActivityForResult(intent, requestCode)
        }

        private fun applyTopInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val statusBarInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            view.updatePadding(top = statusBarInset)
            // The insets are returned unchanged, so views further down the hierarchy still receive
            // them.
            return insets
        }

        private fun applyBottomInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val navBarInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            view.updatePadding(bottom = navBarInset)
            return insets
        }
    }
}
