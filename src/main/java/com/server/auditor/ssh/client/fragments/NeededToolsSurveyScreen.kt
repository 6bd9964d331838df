/*
 * Fragment that shows a survey of checkable options and sends every button click and check change
 * to NeededToolsSurveyPresenter, which drives the screen back through the NeededToolsSurveyView
 * callbacks. Each callback that sets an option's state also sets its drawable tint: no tint when
 * checked, the text color when unchecked. Listeners are attached only after the presenter calls
 * showSurvey. Results leave the screen in two ways: showNeededTools writes the checked items to
 * the survey flow's back-stack entry, and showThanks pops the back stack.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.SurveyView2 as NeededToolsSurveyView
import com.server.auditor.ssh.client.presenters.NeededToolsSurveyPresenter
import databinding.NeededToolsSurveyBinding
import extensions.getAttributeColor as getColorFromAttr
import lifecycle.withStartedViews as withCreatedView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

internal class NeededToolsSurveyScreen : MvpAppCompatFragment(), NeededToolsSurveyView {

    /**
     * Created through the moxyPresenter delegate; every listener and the back-press callback call
     * into this instance.
     */
    private val presenter by moxyPresenter {
        NeededToolsSurveyPresenter()
    }

    /**
     * Assigned in onAttach and removed in onDetach, so reading it before onAttach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Holds a value only between onCreateView and onDestroyView.
     */
    private var binding: NeededToolsSurveyBinding? = null

    /**
     * Throws an IllegalStateException with no message when called outside that window, for example
     * from a presenter callback after onDestroyView.
     */
    private fun requireBinding(): NeededToolsSurveyBinding {
        return binding ?: throw IllegalStateException()
    }

    /**
     * Computed once, on first use, from the theme's text color; requireContext throws if the
     * fragment is not attached at that moment.
     */
    private val textColorStateList by lazy {
        val context = requireContext()
        ColorStateList.valueOf(context.getColorFromAttr(android.R.attr.textColor))
    }

    private val tintColor: ColorStateList
        get() = textColorStateList

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner, so a back press becomes a survey
        // rejection sent to the presenter instead of the default navigation.
        onBackPressedCallback = requireActivity()
            .onBackPressedDispatcher
            .addCallback(this) { presenter.onRejectSurveyClicked() }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The superclass result is ignored and the binding root is returned in its place.
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        binding = NeededToolsSurveyBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    /**
     * CompoundButton also reports changes to isChecked made in code, so once this has run, the set
     * methods below can trigger these presenter calls whenever they change a state.
     */
    private fun setUpListeners() = with(requireBinding()) {
        primaryButton.setOnClickListener { presenter.onPrimaryButtonClicked() }
        secondaryButton.setOnClickListener { presenter.onSecondaryButtonClicked() }
        newAccountOption.setOnCheckedChangeListener { _, isChecked ->
            presenter.onNewAccountCheckedChanged(isChecked)
        }
        accountExistsOption.setOnCheckedChangeListener { _, isChecked ->
            presenter.onAccountExistsCheckedChange(isChecked)
        }
        otherOption.setOnCheckedChangeListener { _, isChecked ->
            presenter.onOtherCheckedChange(isChecked)
        }
        dontKnowOption.setOnCheckedChangeListener { _, isChecked ->
            presenter.onDontKnowCheckedChange(isChecked)
        }
        suggestedOption.setOnCheckedChangeListener { _, isChecked ->
            presenter.onSuggestedCheckedChange(isChecked)
        }
        channelOption.setOnCheckedChangeListener { _, isChecked ->
            presenter.onChannelCheckedChange(isChecked)
        }
    }

    /**
     * Until the presenter calls this, taps on the buttons and options reach no handler. Calling it
     * again replaces the existing listeners.
     */
    override fun showSurvey() {
        withCreatedView {
            setUpListeners()
        }
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; requireBinding throws until the next onCreateView.
        binding = null
    }

    /**
     * The flag sets dontKnowOption's checked state. For example, false leaves it unchecked and
     * tinted with tintColor, while true checks it and clears the tint.
     */
    override fun setSubmitEnabled(isEnabled: Boolean) {
        withCreatedView {
            with(requireBinding()) {
                dontKnowOption.isChecked = isEnabled

                val color = if (isEnabled) {
                    null
                } else {
                    tintColor
                }
                dontKnowOption.compoundDrawableTintList = color
            }
        }
    }

    override fun setNextEnabled(isEnabled: Boolean) {
        withCreatedView {
            with(requireBinding()) {
                channelOption.isChecked = isEnabled

                val color = if (isEnabled) {
                    null
                } else {
                    tintColor
                }
                channelOption.compoundDrawableTintList = color
            }
        }
    }

    override fun showThanks() {
        withCreatedView {
            // Closes the survey by popping the current destination off the navigation back stack.
            findNavController().popBackStack()
        }
    }

    override fun showNeededTools(checkedItems: IntroductoryOfferSurvey.NeededTools) {
        withCreatedView {
            // getBackStackEntry throws IllegalArgumentException if introductory_offer_survey_flow
            // is not on the back stack. Any code that reads that entry's savedStateHandle under
            // this string key gets the checked items.
            findNavController().getBackStackEntry(
                R.id.introductory_offer_survey_flow
            ).savedStateHandle["NEEDED_TOOLS_SURVEY_SCREEN_RESULT_KEY"] = checkedItems
        }
    }

    /**
     * The first option is accountExistsOption, the second is newAccountOption and the third is
     * suggestedOption. All three use the same check-and-tint rule.
     */
    override fun setFirstOptionChecked(isChecked: Boolean) {
        withCreatedView {
            with(requireBinding()) {
                accountExistsOption.isChecked = isChecked

                val color = if (isChecked) {
                    null
                } else {
                    tintColor
                }
                accountExistsOption.compoundDrawableTintList = color
            }
        }
    }

    override fun setSecondOptionChecked(isChecked: Boolean) {
        withCreatedView {
            with(requireBinding()) {
                newAccountOption.isChecked = isChecked

                val color = if (isChecked) {
                    null
                } else {
                    tintColor
                }
                newAccountOption.compoundDrawableTintList = color
            }
        }
    }

    override fun setThirdOptionChecked(isChecked: Boolean) {
        withCreatedView {
            with(requireBinding()) {
                suggestedOption.isChecked = isChecked

                val color = if (isChecked) {
                    null
                } else {
                    tintColor
                }
                suggestedOption.compoundDrawableTintList = color
            }
        }
    }

    /**
     * The flag sets otherOption's checked state and tint, using the same rule as the other
     * options.
     */
    override fun setSkipVisible(isVisible: Boolean) {
        withCreatedView {
            with(requireBinding()) {
                otherOption.isChecked = isVisible

                val color = if (isVisible) {
                    null
                } else {
                    tintColor
                }
                otherOption.compoundDrawableTintList = color
            }
        }
    }

    companion object

}
