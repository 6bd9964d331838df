/*
 * Shows a promo page for business vaults, built from a view binding whose title, text and button
 * labels are filled from string resources. The later button finishes the hosting activity. The
 * upgrade button starts EndOfTrialActivity with the profile source and the try-premium screen
 * type.
 */
package com.server.auditor.ssh.client.fragments

import analytics.AnalyticsScreen
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.FragmentBusinessVaultsPromoBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity

/**
 * Tells of business vaults: closes, or opens the plans where the business plan is bought.
 */
class BusinessVaultsPromoScreen : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentBusinessVaultsPromoBinding.inflate(inflater, container, false)
        binding.businessVaultsTitle.setText(R.string.business_vaults_promo_title)
        binding.businessVaultsDescription.setText(R.string.business_vaults_promo_message)
        binding.doItLaterButton.setText(R.string.business_vaults_promo_do_it_later)
        // This finishes the whole activity, not just this fragment, so everything else the
        // activity holds closes too.
        binding.doItLaterButton.setOnClickListener { requireActivity().finish() }
        binding.upgradeButton.setText(R.string.onboarding_upgrade)
        binding.upgradeButton.setOnClickListener {
            EndOfTrialActivity.start(
                requireActivity(), EndOfTrialActivity.Source.PROFILE, AnalyticsScreen.ScreenType.TRY_PREMIUM_SCREEN
            )
        }
        return binding.root
    }
}
