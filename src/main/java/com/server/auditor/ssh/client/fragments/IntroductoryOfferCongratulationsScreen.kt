/*
 * Shows a congratulations screen after an introductory offer is granted, driven by a Moxy
 * presenter built from the offer in the navigation arguments. The presenter calls back through the
 * IntroOfferView methods, and each callback runs its UI work inside repeatOnStarted. The binding
 * exists only from onCreateView to onDestroyView. Back presses go to the presenter from onAttach
 * until onDetach removes the callback. The continue button gets its listener only once close() is
 * called, and showPage ends the screen by finishing the host activity with a result code.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.navigation.fragment.navArgs
import databinding.IntroductoryOfferCongratulationsBinding
import app.onboarding.screens.IntroductoryOfferCongratulationsArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroOfferView
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.presenters.IntroductoryOfferCongratulationsPresenter
import java.util.Calendar
import java.util.Locale
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class IntroductoryOfferCongratulationsScreen : MvpAppCompatFragment(), IntroOfferView {

    /**
     * Backing field for binding: set in onCreateView and cleared in onDestroyView, so it is null
     * whenever no view exists.
     */
    private var _binding: IntroductoryOfferCongratulationsBinding? = null

    private val viewModel by navArgs<IntroductoryOfferCongratulationsArgs>()
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * The presenter takes the granted offer from the navigation arguments, so those arguments must
     * be present when the presenter is first created.
     */
    private val presenter by moxyPresenter {
        IntroductoryOfferCongratulationsPresenter(
            viewModel.introductoryOfferGranted
        )
    }

    companion object {
        // Month names in the payment date are always shown in English.
        private val locale: Locale = Locale.ENGLISH
    }

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding: IntroductoryOfferCongratulationsBinding
        get() = _binding ?: throw IllegalStateException()

    private fun setUpInsets() {
        with(binding) {
            ViewCompat.setOnApplyWindowInsetsListener(root) { v, windowInsets ->
                val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
                // Top padding follows the system bars, but bottom padding follows only the
                // keyboard, so the bottom system bar inset is not applied.
                v.updatePadding(top = systemBarsInsets.top, bottom = imeInsets.bottom)
                // The insets are returned unconsumed, so child views still receive them.
                windowInsets
            }
        }
    }

    private fun setUpClickListener() {
        with(binding) {
            continueButton.setOnClickListener { presenter.onContinueClicked() }
        }
    }

    /**
     * Sets r as the activity result and finishes the host activity.
     */
    override fun showPage(r: Int) {
        repeatOnStarted {
            val activity = requireActivity()
            activity.setResult(r)
            activity.finish()
        }
    }

    override fun showIntroOffer(offerType: IntroductoryOfferGranted) {
        repeatOnStarted {
            val paymentChargeInfo = when (offerType) {
                IntroductoryOfferGranted.Education -> {
                    getString(R.string.free_of_charge_with_the_github_student_developer_pack)
                }
                IntroductoryOfferGranted.FreeTrial -> {
                    getString(R.string.no_need_to_cancel_in_advance_switch_to_a_free_starter_plan_afterwards)
                }
                is IntroductoryOfferGranted.Purchased -> {
                    // Formatted as month name, day, then year: day 5 in March gives "March 5, "
                    // followed by the year.
                    val calendar = offerType.firstPaymentChargeDate
                    val day = calendar[Calendar.DAY_OF_MONTH]
                    val month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale)
                    val year = calendar[Calendar.YEAR]

                    getString(
                        R.string.payment_charge_until_info,
                        "$month $day, $year"
                    )
                }
            }

            binding.paymentText.text = paymentChargeInfo
        }
    }

    /**
     * The continue button has no listener until this runs, so taps do nothing before the presenter
     * calls close.
     */
    override fun close() {
        repeatOnStarted {
            setUpClickListener()
        }
    }

    override fun showRetryCount(retryCount: Int?) {
        repeatOnStarted {
            // A non-null count fills the days-specific string; null falls back to the message
            // without a count.
            binding.daysText.text = retryCount?.let {
                getString(R.string.you_ve_got_full_termius_access_for_n_days, retryCount)
            } ?: run {
                getString(R.string.you_ve_got_full_termius_access)
            }
        }
    }

    override fun hideLoading() {
        repeatOnStarted { binding.animationView.playAnimation() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Added disabled with this fragment as lifecycle owner, then enabled on the next line.
        onBackPressedCallback =
            requireActivity().onBackPressedDispatcher.addCallback(this, false) {
                presenter.onBackPressed()
            }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Not attached to the container here; the fragment framework attaches the returned root.
        _binding =
            IntroductoryOfferCongratulationsBinding.inflate(inflater, container, false)
        setUpInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        // Removes the callback added in onAttach; the lateinit field must have been set there or
        // this throws.
        onBackPressedCallback.remove()
        super.onDetach()
    }
}
