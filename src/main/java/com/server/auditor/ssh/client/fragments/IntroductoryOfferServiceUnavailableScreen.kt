/*
 * Shows a service unavailable screen in a Moxy MVP flow: the fragment inflates a view binding,
 * lets IntroductoryOfferServiceUnavailablePresenter drive it through RetryFlowStateView callbacks,
 * and sends button taps and back presses to that presenter. The presenter answers by calling
 * initView, closeFlow or retryLastRequest, and each passes its body to repeatOnStarted. closeFlow
 * finishes the host activity with result 103. retryLastRequest puts a null under its own fixed key
 * into the previous back stack entry's saved state and then navigates up. The binding exists only
 * from onCreateView to onDestroyView.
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
import androidx.navigation.fragment.findNavController
import app.binding.IntroductoryOfferServiceUnavailableBinding
import com.server.auditor.ssh.client.contracts.RetryFlowStateView
import com.server.auditor.ssh.client.presenters.IntroductoryOfferServiceUnavailablePresenter
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class IntroductoryOfferServiceUnavailableScreen : MvpAppCompatFragment(), RetryFlowStateView {

    companion object

    private val presenter by moxyPresenter { IntroductoryOfferServiceUnavailablePresenter() }

    private var _binding: IntroductoryOfferServiceUnavailableBinding? = null
    /**
     * Throws when read outside the onCreateView to onDestroyView window, so initView must run
     * while the view exists.
     */
    private val binding get() = _binding ?: throw IllegalStateException()

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = IntroductoryOfferServiceUnavailableBinding.inflate(inflater, container, false)
        binding.setupInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the fragment holding a destroyed view tree while it
        // stays on the back stack.
        _binding = null
    }

    override fun initView() = repeatOnStarted  {
        binding.bindClickListeners()
    }

    override fun closeFlow() = repeatOnStarted {
        requireActivity().apply {
            setResult(103)
            finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With this fragment as lifecycle owner, back presses go to presenter.onContinue instead
        // of the default pop.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher
            .addCallback(this) {
                presenter.onContinue()
            }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDetach() {
        // onAttach registers a new callback on each attach, so the old one is removed here.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun retryLastRequest() = repeatOnStarted {
        findNavController()
            .apply {
                // When there is no previous entry, the safe calls skip the write and only
                // navigateUp runs.
                previousBackStackEntry?.savedStateHandle
                    ?.set("INTRODUCTORY_OFFER_SERVICE_UNAVAILABLE_SCREEN_RETRY_RESULT_KEY", null)
                navigateUp()
            }
    }

    private fun IntroductoryOfferServiceUnavailableBinding.bindClickListeners() {
        retryButton.setOnClickListener {
            presenter.showSupport()
        }

        cancelButton.setOnClickListener {
            presenter.dismissError()
        }
    }

    // Pads the root by the top and bottom window insets.
    private fun IntroductoryOfferServiceUnavailableBinding.setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(root) { container, windowInsets ->
            val topInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            // Top padding comes from the status bars and bottom padding from the navigation bars;
            // left and right padding stay as they are.
            val bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            container.setPadding(
                container.paddingLeft,
                topInset,
                container.paddingRight,
                bottomInset
            )
            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
    }
}
