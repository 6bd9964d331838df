/*
 * Hosts the survey pages in a nested NavHostFragment and passes each page's answer from that
 * nested graph's saved state to the presenter. The pages write under keys defined in this file and
 * in AppUsageSurveyScreen, and this screen observes those keys as LiveData for as long as its view
 * lives. The presenter drives everything else through view calls. These calls set the maximum and
 * progress of the three step bars, and toggle the step area, the retry button, the progress
 * indicator and the finish button. Others finish the activity or navigate to the congratulations
 * screen.
 */
package com.server.auditor.ssh.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferView
import com.server.auditor.ssh.client.presenters.IntroductoryOfferSurveyScreenPresenter
import lifecycle.withStartedViews
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The offer survey: its three pages (app usage, devices managed, tools needed) in a nested flow under a step bar.
 * Each page's answer comes back through the nested flow's saved state and goes to the presenter, which asks the
 * server for the trial once the last page is answered.
 */
class IntroductoryOfferSurveyScreen : MvpAppCompatFragment(), IntroductoryOfferView {

    private val presenter by moxyPresenter { IntroductoryOfferSurveyScreenPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.introductory_offer_survey, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reuses the nested host if the child fragment manager already holds one, as it does after
        // the manager restores its fragments. Only otherwise does it create a host for the survey
        // flow graph.
        val host = childFragmentManager.findFragmentById(R.id.survey_pages) as NavHostFragment?
            ?: NavHostFragment.create(R.xml.introductory_offer_survey_flow).also {
                // commitNow attaches the host before its navController is read on the next line.
                // setPrimaryNavigationFragment lets the host handle back presses within the nested
                // flow.
                childFragmentManager.beginTransaction().replace(R.id.survey_pages, it)
                    .setPrimaryNavigationFragment(it).commitNow()
            }
        observeAnswers(host.navController)
        // The retry button calls presenter.onSkip, and the finish button navigates the outer graph
        // to the free-for-students screen.
        view.requireViewById<View>(R.id.survey_try_again_button).setOnClickListener { presenter.onSkip() }
        view.requireViewById<View>(R.id.survey_finish_button).setOnClickListener {
            findNavController().navigate(R.id.action_introductoryOfferSurveyScreen_to_freeForStudentsScreen)
        }
    }

    private fun observeAnswers(pages: NavController) {
        // Reads the graph-level entry of the nested controller, which is the same entry the pages
        // write to, so the answers outlive each single page.
        val answers = pages.getBackStackEntry(R.id.introductory_offer_survey_flow).savedStateHandle
        // LiveData from a saved state handle delivers its stored value to a new observer. So an
        // answer that was already saved reaches the presenter again when the view is recreated.
        answers.getLiveData<IntroductoryOfferSurvey.AppUsageType>(AppUsageSurveyScreen.APP_USAGE_SURVEY_SCREEN_RESULT_KEY)
            .observe(viewLifecycleOwner) { presenter.selectAppUsageType(it) }
        answers.getLiveData<IntroductoryOfferSurvey.ManageDevices>(MANAGE_DEVICES_SURVEY_SCREEN_RESULT_KEY)
            .observe(viewLifecycleOwner) { presenter.selectManageDevices(it) }
        answers.getLiveData<IntroductoryOfferSurvey.NeededTools>(NEEDED_TOOLS_SURVEY_SCREEN_RESULT_KEY)
            .observe(viewLifecycleOwner) { presenter.selectNeededTools(it) }
    }

    /**
     * Looks up one of the three step bars by id.
     */
    private fun step(id: Int): ProgressBar = requireView().requireViewById(id)

    /**
     * Each of these three calls sets one bar's maximum, and the next three set its progress,
     * pairing app usage, devices and tools in that order. For example, a maximum of 3 with
     * progress 1 fills a third of a bar.
     */
    override fun showErrorCode(code: Int) = withStartedViews { step(R.id.survey_step_app_usage).max = code }

    override fun showStepTitle(titleResId: Int) = withStartedViews { step(R.id.survey_step_manage_devices).max = titleResId }

    override fun showStepIndex(index: Int) = withStartedViews { step(R.id.survey_step_needed_tools).max = index }

    override fun showAnswerIndex(index: Int) = withStartedViews { step(R.id.survey_step_app_usage).progress = index }

    override fun showProgressValue(value: Int) = withStartedViews { step(R.id.survey_step_manage_devices).progress = value }

    override fun showOptionCount(count: Int) = withStartedViews { step(R.id.survey_step_needed_tools).progress = count }

    override fun showIntro() = withStartedViews { requireView().requireViewById<View>(R.id.survey_steps).isVisible = true }

    override fun hideIntro() = withStartedViews { requireView().requireViewById<View>(R.id.survey_steps).isVisible = false }

    /**
     * Hides the retry button and shows the request progress indicator. showOfferDetails hides the
     * indicator again but leaves the retry button hidden until showSkipButton is called.
     */
    override fun showNavigation() = withStartedViews {
        requireView().requireViewById<View>(R.id.survey_try_again_button).isVisible = false
        requireView().requireViewById<View>(R.id.survey_request_progress).isVisible = true
    }

    override fun showOfferDetails() = withStartedViews {
        requireView().requireViewById<View>(R.id.survey_request_progress).isVisible = false
    }

    /**
     * Both this call and showSurveyEnd end the hosting activity, not just the survey.
     */
    override fun hideNavigation() = withStartedViews { requireActivity().finish() }

    override fun showSurveyEnd() = withStartedViews { requireActivity().finish() }

    override fun showSkipButton() = withStartedViews {
        requireView().requireViewById<View>(R.id.survey_try_again_button).isVisible = true
    }

    override fun showFinishButton() = withStartedViews {
        requireView().requireViewById<View>(R.id.survey_finish_button).isVisible = true
    }

    override fun showGrantedOffer(offer: IntroductoryOfferGranted) = withStartedViews {
        // Navigates with the outer controller, not the nested pages' controller, using the offer
        // screen's congratulations action.
        findNavController().navigate(IntroductoryOfferScreenDirections.actionToCongratulations(offer))
    }

    companion object {
        /**
         * These are the keys this screen observes for the devices and tools answers. A page's
         * answer reaches the presenter only if it is written under the same string.
         */
        const val MANAGE_DEVICES_SURVEY_SCREEN_RESULT_KEY = "MANAGE_DEVICES_SURVEY_SCREEN_RESULT_KEY"
        const val NEEDED_TOOLS_SURVEY_SCREEN_RESULT_KEY = "NEEDED_TOOLS_SURVEY_SCREEN_RESULT_KEY"
    }
}
