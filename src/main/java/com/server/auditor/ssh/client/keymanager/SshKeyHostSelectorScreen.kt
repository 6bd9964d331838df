/*
 * Shows a list of hosts for picking a target for an SSH key, as the view side of a Moxy presenter
 * built from the navigation arguments: the key and an optional preselected host id. The presenter
 * drives the screen through the contract methods below: it calls setupViews and initPopup, pushes
 * rows through setContainers, and can open the export screen or return a chosen host id. Taps on
 * rows, drag events and both back paths (system back and the toolbar button) all go to the
 * presenter. A chosen id goes to the previous back stack entry, or becomes the activity result
 * when there is nothing left to pop.
 */
package com.server.auditor.ssh.client.keymanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.sshkey.SshKeyHostSelectorContract
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.presenters.sshkey.SshKeyHostSelectorPresenter
import databinding.SshKeyHostSelectorScreenBinding
import app.onboarding.screens.ListLayoutHelper
import app.hosts.DragCallbacks
import app.hosts.ListItem
import app.hosts.list.ConnectionsRecyclerAdapter
import app.hosts.StateChangeListener
import lifecycle.repeatOnCreated
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.SshKeyHostSelectorScreenArgs
import app.hosts.GroupPathView
import app.util.SnackbarHelper
import viewholders.ConnectionViewHolder

class SshKeyHostSelectorScreen : MvpAppCompatFragment(), SshKeyHostSelectorContract {

    private var binding: SshKeyHostSelectorScreenBinding? = null
    private val viewModel: SshKeyHostSelectorScreenArgs by NavArgsLazy(
        SshKeyHostSelectorScreenArgs::class
    ) { arguments ?: throw IllegalStateException("Fragment $this has null arguments") }

    private var adapter: ConnectionsRecyclerAdapter? = null
    private var touchHelper: ListLayoutHelper? = null
    private var popupView: GroupPathView? = null
    private val presenter by moxyPresenter {
        SshKeyHostSelectorPresenter(
            viewModel.sshKey,
            selectedHostId
        )
    }
    /**
     * Read once, when the presenter is first created, so the presenter gets null for the sentinel;
     * any other value, such as 42, passes through unchanged.
     */
    private val selectedHostId: Long?
        get() {
            // -1024 marks that no host id was passed
            return when (viewModel.hostId) {
                -1024L -> null
                else -> viewModel.hostId
            }
        }

    /**
     * Throws outside the span from onCreateView to onDestroyView, because the binding is nulled
     * when the view is destroyed.
     */
    private val requireBinding: SshKeyHostSelectorScreenBinding
        get() = binding ?: throw IllegalStateException()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SshKeyHostSelectorScreenBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    private var backCallback: OnBackPressedCallback? = null

    /**
     * Given to the popup. It always returns false, so this screen never handles drag events from
     * it.
     */
    private val dragListener = View.OnDragListener { _, _ ->
        false
    }

    private val itemListener = object : DragCallbacks {
        // A drop on position p is reported to the presenter as a click. The drop itself is refused
        // by returning false.
        override fun onDropAllowed(p: Int, listener: StateChangeListener): Boolean {
            presenter.onItemClicked(p)
            return false
        }

        override fun onDragLocation(
            p: Int,
            location: Point,
            listener: StateChangeListener
        ): Boolean = false

        // A drag state change on a row is also treated as a click on that position, so starting a
        // drag selects the row like a tap.
        override fun onDragStateChanged(p: Int, listener: StateChangeListener) {
            presenter.onItemClicked(p)
        }
    }

    /**
     * Clears the binding and detaches the list helper that setupRecyclerView attached. After this,
     * requireBinding throws.
     */
    override fun onDestroyView() {
        binding = null
        touchHelper?.detach()
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner and created disabled, then enabled on
        // the next line, so system back goes to the presenter. onDetach removes it, so a later
        // attach does not stack a second callback.
        backCallback = requireActivity().onBackPressedDispatcher.addCallback(
            this,
            false
        ) { presenter.onBackPressed() }
        backCallback?.isEnabled = true
    }

    override fun onDetach() {
        backCallback?.remove()
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        presenter.onScreenResumed()
    }

    private fun setupRecyclerView() {
        // The adapter starts empty and only gets rows from setContainers. Until this runs, adapter
        // is null and setContainers does nothing.
        adapter = ConnectionsRecyclerAdapter(ArrayList(), itemListener)

        ListLayoutHelper().apply {
            attach(requireActivity(), requireBinding.hostsList)
            touchHelper = this
        }

        requireBinding.hostsList.adapter = adapter
    }

    private fun setupToolbar() {
        requireBinding.toolbarLayout.title.text = getString(R.string.choose_the_host)
        requireBinding.toolbarLayout.backButton.setOnClickListener { presenter.onBackPressed() }
        requireBinding.toolbarLayout.actionButton.visibility = View.INVISIBLE
    }

    companion object {
        const val SSH_KEY_HOST_SELECTOR_SCREEN_RESULT_HOST_ID =
            "SSH_KEY_HOST_SELECTOR_SCREEN_RESULT_HOST_ID"
    }

    /**
     * highlightHost uses the popup built here and does nothing before this runs. The popup's click
     * handler casts the clicked view's tag to ConnectionViewHolder and passes that holder's id.
     */
    override fun initPopup() = repeatOnStarted {
        popupView = GroupPathView(
            requireContext(),
            requireBinding.root,
            { p0 ->
                val viewHolder = p0.tag as ConnectionViewHolder
                presenter.onPopupItemClicked(viewHolder.id)
            },
            dragListener
        )
    }

    override fun showGetDataError() = repeatOnCreated {
        // Shown only while the fragment still has a view to anchor the snackbar.
        view?.also {
            SnackbarHelper.make(
                requireContext(),
                it,
                getString(R.string.get_data_failed),
                0
            ).show()
        }
    }

    override fun highlightHost(c: Long) = repeatOnStarted {
        popupView?.setSelectedGroup(c)
    }

    /**
     * Runs at once, not deferred to a lifecycle state. It replaces every row and refreshes the
     * whole list.
     */
    override fun setContainers(containersList: MutableList<ListItem>) = adapter?.run {
        replaceItems(containersList)
        notifyDataSetChanged()
    } ?: Unit

    override fun setupViews() = repeatOnStarted {
        setupToolbar()
        setupRecyclerView()
    }

    override fun closeScreen() = repeatOnStarted {
        // If the nav back stack cannot be popped, the whole activity is finished instead.
        if (!findNavController()
                .popBackStack()
        ) requireActivity().finish()
    }

    override fun openExportScreen(sshKeyDBModel: SshKeyDBModel, hostId: Long) =
        repeatOnStarted {
            SshKeyHostSelectorScreenDirections.actionSshKeyHostSelectorToExportSshKeyScreen(
                sshKeyDBModel,
                hostId
            ).also {
                findNavController()
                    .navigate(it)
            }
        }

    override fun returnHostResult(c: Long) = repeatOnStarted {
        // The id is stored on the previous entry before popping, so that screen can read it when
        // it returns. If there is no previous entry, nothing is stored.
        findNavController()
            .previousBackStackEntry?.savedStateHandle?.set(SSH_KEY_HOST_SELECTOR_SCREEN_RESULT_HOST_ID, c)

        if (!findNavController()
                .popBackStack()
        ) {
            // Fallback when popping fails: the id is sent back as an RESULT_OK activity result
            // under the same key, then the activity finishes.
            requireActivity().setResult(
                Activity.RESULT_OK,
                Intent().putExtra(SSH_KEY_HOST_SELECTOR_SCREEN_RESULT_HOST_ID, c)
            )
            requireActivity().finish()
        }
    }
}
