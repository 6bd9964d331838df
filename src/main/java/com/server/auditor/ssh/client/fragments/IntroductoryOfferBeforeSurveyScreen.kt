/*
 * Shows an intro page whose get-started button moves on to the survey screen. It blocks the back
 * button unless the navigation arguments say back is allowed.
 */
package com.server.auditor.ssh.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.onboarding.screens.IntroductoryOfferBeforeSurveyArgs
import app.onboarding.screens.IntroductoryOfferBeforeSurveyDirections
import com.server.auditor.ssh.client.R

/**
 * Tells what the survey is for before its first page; back leaves only when the arguments allow it.
 */
class IntroductoryOfferBeforeSurveyScreen : Fragment() {

    private val args by navArgs<IntroductoryOfferBeforeSurveyArgs>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.introductory_offer_before_survey, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registers an empty back callback that is enabled only when allowBackNavigation is false;
        // while enabled, it swallows back presses. Because it is tied to viewLifecycleOwner, it is
        // removed with the view. When allowBackNavigation is true, the callback stays disabled and
        // back behaves normally.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, !args.allowBackNavigation) {}
        view.requireViewById<View>(R.id.get_started_button).setOnClickListener {
            findNavController().navigate(IntroductoryOfferBeforeSurveyDirections.actionToIntroductoryOfferSurveyScreen())
        }
    }
}
