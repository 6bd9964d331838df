/*
 * Shows the app-usage survey page, with three radio options and continue and skip buttons that
 * forward to the presenter. The presenter then drives the page through the view calls: it checks
 * an option, enables or disables continue, writes the chosen answer into the saved state of the
 * survey flow's back stack entry, and moves on to the devices page. Every view call is wrapped in
 * withStartedViews. The controls report to the presenter only after initView has set their
 * listeners.
 */
package com.server.auditor.ssh.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyAppUsageType
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyView
import com.server.auditor.ssh.client.presenters.AppUsageSurveyPresenter
import lifecycle.withStartedViews
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The survey page on what the app is used for: work, personal projects or education; continue or skip. The answer
 * goes to the survey flow's saved state.
 */
class AppUsageSurveyScreen : MvpAppCompatFragment(), IntroductoryOfferSurveyView {

    /**
     * The presenter comes from Moxy's moxyPresenter delegate rather than being built directly, so
     * Moxy handles its lifecycle.
     */
    private val presenter by moxyPresenter { AppUsageSurveyPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.app_usage_survey, container, false)

    /**
     * Finds a radio option in the inflated page. requireView throws before onCreateView has
     * returned a view, and requireViewById throws if the id is absent.
     */
    private fun option(id: Int): RadioButton = requireView().requireViewById(id)

    override fun initView() = withStartedViews {
        // Each listener forwards both checks and unchecks, so the presenter is told when an option
        // turns off as well as when it turns on.
        option(R.id.app_usage_work).setOnCheckedChangeListener { _, checked -> presenter.onWorkChecked(checked) }
        option(R.id.app_usage_personal).setOnCheckedChangeListener { _, checked -> presenter.onPersonalChecked(checked) }
        option(R.id.app_usage_education).setOnCheckedChangeListener { _, checked -> presenter.onEducationChecked(checked) }
        requireView().requireViewById<Button>(R.id.app_usage_continue_button).setOnClickListener { presenter.completeSurvey() }
        requireView().requireViewById<Button>(R.id.app_usage_skip_button).setOnClickListener { presenter.skipSurvey() }
    }

    override fun onAppUsageSelected(appUsageType: IntroductoryOfferSurvey.AppUsageType) = withStartedViews {
        // A null selection means there is no answer yet, so no option is checked. Setting
        // isChecked to true on an unchecked option fires its listener above, which reports back to
        // the presenter.
        when (appUsageType.selectedType) {
            IntroductoryOfferSurveyAppUsageType.Work -> option(R.id.app_usage_work).isChecked = true
            IntroductoryOfferSurveyAppUsageType.Personal -> option(R.id.app_usage_personal).isChecked = true
            IntroductoryOfferSurveyAppUsageType.Education -> option(R.id.app_usage_education).isChecked = true
            null -> Unit
        }
    }

    override fun onAppUsageDeselected(appUsageType: IntroductoryOfferSurvey.AppUsageType) = withStartedViews {
        // Stores the answer under the result key in the flow graph's back stack entry, where the
        // enclosing survey screen observes it. That entry must be on the back stack, or
        // getBackStackEntry throws.
        findNavController().getBackStackEntry(R.id.introductory_offer_survey_flow)
            .savedStateHandle[APP_USAGE_SURVEY_SCREEN_RESULT_KEY] = appUsageType
    }

    override fun showSubmitProgress() = withStartedViews {
        // Moves the nested flow forward to the devices page.
        findNavController().navigate(R.id.action_appUsageSurveyScreen_to_manageDevicesSurveyScreen)
    }

    override fun setSubmitEnabled(isSubmitEnabled: Boolean) = withStartedViews {
        requireView().requireViewById<Button>(R.id.app_usage_continue_button).isEnabled = isSubmitEnabled
    }

    companion object {
        /**
         * This key is shared between this page and the survey screen's observer, so both sides
         * must use this same constant.
         */
        const val APP_USAGE_SURVEY_SCREEN_RESULT_KEY = "APP_USAGE_SURVEY_SCREEN_RESULT_KEY"
    }
}
