/*
 * Shows the paid plans' feature list together with either the trial and upgrade controls or a
 * create-account button, chosen by whether the user is signed in. onCreate fills the list from a
 * coroutine that loads one onboarding item per FEATURES entry. It also decides, once, which
 * section to show. The trial link runs a store purchase through a lazily built BillingManager and
 * reacts to its three results; Upgrade now and a completed purchase both open EndOfTrialActivity.
 * Create account hands over to LoginActivity's registration flow and closes this screen.
 */
package com.server.auditor.ssh.client.navigation

import analytics.Analytics
import analytics.AnalyticsScreen
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.TermiusPremiumFeaturesBinding
import app.di.ServiceLocator
import app.sync2.TrialPromoShowedInteractor
import app.sync3.OnboardingScreens
import app.util.SnackbarHelper
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.BillingManager
import com.server.auditor.ssh.client.billing.BillingRepository
import com.server.auditor.ssh.client.billing.BillingSubscriptionType
import com.server.auditor.ssh.client.billing.ProSubscriptionType
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import databinding.ItemOnboardingBinding
import kotlinx.coroutines.launch
import navargs.LoginActivityArgs
import onboarding.OnboardingItem
import pin.PinRepository
import themes.ThemeAttrs

/**
 * Lists what the paid plans add. Signed in, the free trial is bought through the store and "Upgrade now" opens the
 * plans; signed out, the account is created first.
 */
class TermiusPremiumFeaturesListActivity : SshBaseFragmentActivity() {

    /**
     * One storage instance serves both the signed-in check in onCreate and the key-value
     * repository that the billing objects are built on.
     */
    private val termiusStorage = TermiusStorage.getInstance()
    /**
     * Built on first use, so no billing objects are created unless the trial link is tapped; each
     * instance of this screen gets its own manager.
     */
    private val billingManager by lazy {
        BillingManager(
            ServiceLocator.billingLifecycle,
            BillingRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor),
            PinRepository(termiusStorage.insensitiveKeyValueRepository),
            TrialPromoShowedInteractor(termiusStorage.insensitiveKeyValueRepository),
            Analytics.getInstance()
        )
    }
    private lateinit var binding: TermiusPremiumFeaturesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TermiusPremiumFeaturesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        with(binding.appToolbar.toolbar) {
            setTitle(R.string.premium_features_title)
            setNavigationIcon(R.drawable.close_button)
            setNavigationOnClickListener { finish() }
        }
        binding.featuresRecyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter only arrives once every item has loaded, so the list shows nothing until
        // then. lifecycleScope cancels the load if the activity is destroyed first. Rows keep the
        // order of FEATURES.
        lifecycleScope.launch {
            val screens = OnboardingScreens()
            binding.featuresRecyclerView.adapter = FeaturesAdapter(FEATURES.map { screens.loadOnboardingItem(it) })
        }
        // Read once: signing in or out while this screen is open doesn't switch the sections.
        // Exactly one of the two is shown.
        val isLoggedIn = termiusStorage.isLoggedIn()
        binding.upgradeSectionLayout.isVisible = isLoggedIn
        binding.createAccountSectionLayout.isVisible = !isLoggedIn
        binding.startFreeTrialText.setOnClickListener { startFreeTrial() }
        binding.upgradeNowButton.setOnClickListener {
            EndOfTrialActivity.start(this, EndOfTrialActivity.Source.PROFILE, AnalyticsScreen.ScreenType.TRY_PREMIUM_SCREEN)
        }
        binding.createAccountButton.setOnClickListener { openRegistration() }
    }

    private fun startFreeTrial() {
        lifecycleScope.launch {
            val result = billingManager.purchaseSubscription(
                this@TermiusPremiumFeaturesListActivity, BillingSubscriptionType.Pro(ProSubscriptionType.AnnualFreeTrial), SCREEN
            )
            // Only a completed purchase moves on. A cancelled store flow leaves the screen as it
            // was, with the trial link usable again, and an error keeps the user here with a long
            // snackbar.
            when (result) {
                is BillingManager.PurchaseResult.Purchased -> EndOfTrialActivity.start(
                    this@TermiusPremiumFeaturesListActivity, EndOfTrialActivity.Source.PROFILE, AnalyticsScreen.ScreenType.TRY_PREMIUM_SCREEN
                )
                BillingManager.PurchaseResult.Cancelled -> Unit
                is BillingManager.PurchaseResult.Error -> SnackbarHelper.make(
                    this@TermiusPremiumFeaturesListActivity, binding.root, R.string.billing_services_unavailable_error_message, Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun openRegistration() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.action = "registrationFlowAction"
        intent.putExtras(LoginActivityArgs.Builder(SEE_PLANS_REQUEST, true, true).build().toBundle())
        startActivity(intent)
        // Finishing right after starting LoginActivity takes this screen away before registration
        // ends. If it was opened through start(), the caller gets RESULT_CANCELED, since no result
        // is set.
        finish()
    }

    /**
     * Adapter over a fixed list with one view type; the items never change after construction, so
     * no change notifications are sent.
     */
    private class FeaturesAdapter(private val items: List<OnboardingItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = items.size

        /**
         * RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
         * row; the row's views are looked up again in onBindViewHolder rather than kept in the
         * holder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ItemOnboardingBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // bind() attaches a binding to the recycled row's existing views, so nothing is
            // inflated per bind.
            val row = ItemOnboardingBinding.bind(holder.itemView)
            row.title.setText(item.titleRes())
            row.description.setText(item.descriptionRes())
            // Some icons are theme attributes rather than drawables. Those are resolved against
            // the icon's own context, so the drawable follows the current theme; the others are
            // used directly as resource ids.
            row.icon.setImageResource(if (item.isIconAttr()) ThemeAttrs.resolve(row.icon.context, item.iconRes()) else item.iconRes())
        }
    }

    companion object {
        private const val SEE_PLANS_REQUEST = 115
        private const val SCREEN = "premium_features"

        /** The onboarding's features, the paid plans' list. */
        private val FEATURES = listOf(105, 102, 103, 101, 107, 124, 112, 118, 119, 100)

        @JvmStatic
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, TermiusPremiumFeaturesListActivity::class.java), requestCode)
        }
    }
}
