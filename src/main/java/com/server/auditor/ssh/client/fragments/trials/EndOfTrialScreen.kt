/*
 * Shows the four plan cards in a swipeable pager with page dots, and swaps in the action panel
 * that matches the selected page. The page constants in the companion follow the order of PLANS,
 * so the adapter position, the page callback and the panel switch agree on which plan is which.
 * Buying Pro runs a billing call in a coroutine tied to the view's lifecycle, with the buy button
 * in its indeterminate state meanwhile. A successful purchase moves to the processing screen with
 * the purchase info. Restore and the team trial only navigate, and the back button finishes the
 * whole activity.
 */
package com.server.auditor.ssh.client.fragments.trials

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.binding.EndOfTrialScreenBinding
import app.di.ServiceLocator
import app.sync2.TrialPromoShowedInteractor
import app.util.SnackbarHelper
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.BillingManager
import com.server.auditor.ssh.client.billing.BillingRepository
import com.server.auditor.ssh.client.billing.BillingSubscriptionType
import com.server.auditor.ssh.client.billing.ProSubscriptionType
import com.server.auditor.ssh.client.navigation.TermiusPremiumFeaturesListActivity
import com.server.auditor.ssh.client.widget.ProgressButton
import kotlinx.coroutines.launch
import pin.PinRepository

/**
 * The plans: a carousel of the Starter, Pro, Team and Business cards, opened on Pro, with the actions of the card
 * shown below it. Pro is bought through the store (a purchase goes on to its processing) or restored; the team
 * trial goes on to the team's creation; the others open the list of what the paid plans add.
 */
class EndOfTrialScreen : Fragment() {

    /**
     * Built when the fragment instance is constructed, from the service locator and the shared
     * storage; only buyPro uses it.
     */
    private val billingManager = BillingManager(
        ServiceLocator.billingLifecycle,
        BillingRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor),
        PinRepository(TermiusStorage.getInstance().insensitiveKeyValueRepository),
        TrialPromoShowedInteractor(TermiusStorage.getInstance().insensitiveKeyValueRepository),
        Analytics.getInstance()
    )

    /**
     * Set in onCreateView and cleared in onDestroyView; reading binding outside that window throws
     * IllegalStateException.
     */
    private var _binding: EndOfTrialScreenBinding? = null
    private val binding get() = _binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = EndOfTrialScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.backButton.setOnClickListener { requireActivity().finish() }
        binding.planCardsCarousel.adapter = PlanCardsAdapter()
        // The mediator makes one dot tab per page; the empty configure lambda leaves the tabs
        // without text.
        TabLayoutMediator(binding.dotIndicator, binding.planCardsCarousel) { _, _ -> }.attach()
        binding.planCardsCarousel.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Keeps the visible panel in step with every swipe.
            override fun onPageSelected(position: Int) = showBottomPart(position)
        })
        binding.planCardsCarousel.setCurrentItem(PRO_PAGE, false)
        // Sets the panel straight from the current item, so page 1 (Pro) has its panel whether or
        // not onPageSelected has fired yet.
        showBottomPart(binding.planCardsCarousel.currentItem)

        binding.starterPlanBottomPart.seeFeaturesButton.setOnClickListener { openFeaturesList() }
        binding.businessTrialPlanBottomPart.seeFeaturesButton.setOnClickListener { openFeaturesList() }
        binding.teamTrialPlanBottomPart.startTeamTrialButton.setOnClickListener {
            findNavController().navigate(R.id.action_endOfTrialScreen_to_endOfTrialCreateTeamScreen)
        }
        binding.proPlanBottomPart.buyButton.setOnClickListener { buyPro() }
        binding.proPlanBottomPart.restoreButton.setOnClickListener {
            findNavController().navigate(R.id.action_endOfTrialScreen_to_restoringPurchaseScreen)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not hold a destroyed view.
        _binding = null
    }

    /**
     * Exactly one panel is visible for pages 0 to 3, and any other page hides all four.
     */
    private fun showBottomPart(page: Int) = with(binding) {
        starterPlanBottomPart.root.isVisible = page == STARTER_PAGE
        proPlanBottomPart.root.isVisible = page == PRO_PAGE
        teamTrialPlanBottomPart.root.isVisible = page == TEAM_PAGE
        businessTrialPlanBottomPart.root.isVisible = page == BUSINESS_PAGE
    }

    /**
     * Starts the features list with request code 115, SEE_PLANS_REQUEST.
     */
    private fun openFeaturesList() = TermiusPremiumFeaturesListActivity.start(requireActivity(), SEE_PLANS_REQUEST)

    private fun buyPro() {
        val buyButton = binding.proPlanBottomPart.buyButton
        buyButton.setIndeterminateButtonState()
        // Runs in the view lifecycle scope, so the coroutine is cancelled with the view, before
        // binding is read again after onDestroyView.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = billingManager.purchaseSubscription(
                requireActivity(), BillingSubscriptionType.Pro(ProSubscriptionType.AnnualFreeTrial), SCREEN
            )
            // The button goes back to its default state for every result, before the branch.
            buyButton.setDefaultButtonState()
            when (result) {
                is BillingManager.PurchaseResult.Purchased -> findNavController().navigate(
                    R.id.action_endOfTrialScreen_to_processingPurchaseScreen,
                    bundleOf("purchasedSubscriptionInfo" to result.info)
                )
                // A cancelled purchase leaves the screen as it was.
                BillingManager.PurchaseResult.Cancelled -> Unit
                is BillingManager.PurchaseResult.Error -> SnackbarHelper.make(
                    requireContext(), binding.root, R.string.billing_services_unavailable_error_message, Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Holds no state: one card per PLANS entry, and the holder caches nothing, so each bind looks
     * both TextViews up again.
     */
    private class PlanCardsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = PLANS.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.end_of_trial_plan_card, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Position 1 gives plan_pro and plan_pro_description, which matches PRO_PAGE.
            val (title, description) = PLANS[position]
            holder.itemView.requireViewById<TextView>(R.id.plan_card_title).setText(title)
            holder.itemView.requireViewById<TextView>(R.id.plan_card_description).setText(description)
        }
    }

    private companion object {
        /**
         * These page numbers must match the order of PLANS below.
         */
        const val STARTER_PAGE = 0
        const val PRO_PAGE = 1
        const val TEAM_PAGE = 2
        const val BUSINESS_PAGE = 3
        const val SEE_PLANS_REQUEST = 115
        /**
         * Passed to purchaseSubscription as the name of this screen.
         */
        const val SCREEN = "end_of_trial"

        val PLANS = listOf(
            R.string.plan_starter to R.string.plan_starter_description,
            R.string.plan_pro to R.string.plan_pro_description,
            R.string.plan_team to R.string.plan_team_description,
            R.string.plan_business to R.string.plan_business_description,
        )
    }
}
