/*
 * Shows one export run driven by ExportSshKeyPresenter, which is built from the key and host id in
 * the navigation arguments. The presenter reports back through the contract's show methods, each
 * of which writes one text into resultText and shows the progress only while sending. Done, the
 * toolbar back button and the system back key all go to presenter.onDoneClicked, and the end comes
 * back as closeFlow, which finishes the activity. Every view command runs inside withStartedViews.
 */
package com.server.auditor.ssh.client.keymanager

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.navigation.fragment.navArgs
import app.di.ServiceLocator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.sshkey.ExportSshKeyContract
import com.server.auditor.ssh.client.presenters.sshkey.ExportSshKeyPresenter
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowActivity
import databinding.ExportSshKeyScreenBinding
import lifecycle.withStartedViews
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.ExportSshKeyScreenArgs

/**
 * Sends an SSH key's public key to the host picked before it, into the host's
 * ~/.ssh/authorized_keys, and shows how it went. While the connection waits for the user (host key,
 * password) the connection flow shows, as it does for a terminal session. Done and back end the
 * flow.
 */
class ExportSshKeyScreen : MvpAppCompatFragment(), ExportSshKeyContract {

    /**
     * navArgs reads the arguments lazily, so they are first read when the presenter is created.
     */
    private val args by navArgs<ExportSshKeyScreenArgs>()
    private val presenter by moxyPresenter { ExportSshKeyPresenter(args.sshKey, args.hostId) }

    private var binding: ExportSshKeyScreenBinding? = null
    private val requireBinding: ExportSshKeyScreenBinding
        get() = binding ?: throw IllegalStateException()

    private var backCallback: OnBackPressedCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered in onAttach with the fragment as owner and enabled at once, so back reaches
        // the presenter for the fragment's whole life, not only while the view exists; onDetach
        // removes it.
        backCallback = requireActivity().onBackPressedDispatcher.addCallback(this, true) {
            presenter.onDoneClicked()
        }
    }

    override fun onDetach() {
        backCallback?.remove()
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ExportSshKeyScreenBinding.inflate(inflater, container, false)
        requireBinding.toolbarLayout.title.setText(R.string.export_ssh_key_title)
        requireBinding.toolbarLayout.backButton.setOnClickListener { presenter.onDoneClicked() }
        requireBinding.toolbarLayout.actionButton.visibility = View.GONE
        requireBinding.doneButton.setOnClickListener { presenter.onDoneClicked() }
        return requireBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hub, which shows the connection flow otherwise, is behind this screen.
        ServiceLocator.getConnectionFlowManager().requestsData.observe(viewLifecycleOwner) {
            NewConnectionFlowActivity.reopenDialogIfNeeded()
        }
    }

    override fun onDestroyView() {
        // Cleared before super, so nothing reads the binding of a view that is being destroyed.
        binding = null
        super.onDestroyView()
    }

    override fun showHost(title: String) = withStartedViews {
        requireBinding.hostTitle.text = title
    }

    override fun showSending() = withStartedViews {
        showOutcome(getString(R.string.export_key_sending), true)
    }

    override fun showKeyAdded(hostTitle: String) = withStartedViews {
        showOutcome(getString(R.string.export_key_sent, hostTitle), false)
    }

    override fun showFailure(message: String?) = withStartedViews {
        val failure = getString(R.string.export_key_failed)
        // With the message "timeout", the result is the export_key_failed text, a line break, then
        // "timeout"; a null message gives the failure text alone.
        showOutcome(if (message == null) failure else "$failure\n$message", false)
    }

    override fun showHostMissing() = withStartedViews {
        showOutcome(getString(R.string.export_key_host_missing), false)
    }

    override fun showNoPublicKey() = withStartedViews {
        showOutcome(getString(R.string.export_key_no_public_key), false)
    }

    override fun closeFlow() = withStartedViews {
        requireActivity().finish()
    }

    /**
     * Sending is the only outcome that passes true and keeps the progress visible.
     */
    private fun showOutcome(text: String, inProgress: Boolean) {
        requireBinding.resultText.text = text
        requireBinding.progress.visibility = if (inProgress) View.VISIBLE else View.GONE
    }
}
