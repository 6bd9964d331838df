/*
 * Shows the pro-deactivated screen as a Moxy fragment that a presenter, created through
 * moxyPresenter, drives via the ProgressView callbacks. Back presses go to the presenter from
 * attach until detach. showSaved finishes the host activity, and close wires the action button to
 * the presenter; both pass their work to repeatOnStarted. The view binding exists only between
 * onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.fragments.premium.trial

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.server.auditor.ssh.client.contracts.ProgressView
import com.server.auditor.ssh.client.presenters.premium.trial.ProSuccessfullyDeactivatedScreenPresenter
import databinding.ProSuccessfullyDeactivatedScreenBinding
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ProSuccessfullyDeactivatedScreen : MvpAppCompatFragment(), ProgressView {

    private val presenter by moxyPresenter {
        ProSuccessfullyDeactivatedScreenPresenter()
    }

    /**
     * Throws IllegalStateException when read before onCreateView sets viewBinding or after
     * onDestroyView clears it.
     */
    private val binding: ProSuccessfullyDeactivatedScreenBinding
        get() = viewBinding ?: throw IllegalStateException()

    private var viewBinding: ProSuccessfullyDeactivatedScreenBinding? = null
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner and enabled, so back presses reach the
        // presenter instead of the default handling.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }.apply {
            isEnabled = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Must be assigned before setupInsets, which reads binding.
        viewBinding = ProSuccessfullyDeactivatedScreenBinding.inflate(layoutInflater, container, false)
        setupInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the binding no longer refers to the destroyed view; later reads of binding
        // throw.
        viewBinding = null
    }

    override fun onDetach() {
        // Removed explicitly because onAttach registers a new callback each time the fragment
        // attaches.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    // The root takes the top inset as padding, the bottom container the bottom inset.
    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, windowInsets ->
            val top = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(v.paddingLeft, top, v.paddingRight, v.paddingBottom)
            // Returned unconsumed so the insets can still be dispatched down to bottomContainer's
            // listener.
            windowInsets
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomContainer) { v, windowInsets ->
            val bottom = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom)
            windowInsets
        }
    }

    override fun showSaved() {
        repeatOnStarted {
            requireActivity().finish()
        }
    }

    override fun close() {
        repeatOnStarted {
            // The action button gets its listener only here, so taps before the presenter calls
            // close do nothing.
            setupClickListener()
        }
    }

    private fun setupClickListener() {
        binding.actionButton.setOnClickListener {
            presenter.onActionButtonClick()
        }
    }
}
