/*
 * Fragment for picking the target host of a port-forwarding wizard, showing a filtered list of
 * hosts and groups with a vault selector and a group path bar. Taps on list items, path items, the
 * toolbar back button and system back are all passed to the presenter. The view methods fill the
 * list, move the path bar and report the outcome. The wizard data comes in through navigation
 * arguments and is shared with the presenter. The chosen host id leaves as a fragment result just
 * before navigating up.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import binding.PortForwardingHostSelectorBinding
import app.hosts.DragCallbacks
import app.hosts.GroupPathView
import app.hosts.GroupItem
import app.hosts.HostContainer
import app.hosts.ListItem
import app.hosts.StateChangeListener
import app.hosts.list.ConnectionsRecyclerAdapter
import app.util.SnackbarHelper
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingHostSelectorView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingHostSelectorPresenter
import encryption.EncryptionSupport
import lifecycle.repeatOnCreated
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import viewholders.ConnectionViewHolder
import vault.VaultSelectorHelper
import wizard.PortForwardingViewModel
import settings.Preferences

class PortForwardingHostSelector : MvpAppCompatFragment(), PortForwardingHostSelectorView {

    /**
     * Built on first access from the arguments Bundle through the args class's fromBundle; reading
     * it when the fragment has no arguments throws IllegalStateException.
     */
    private val viewModel: PortForwardingViewModel
            by NavArgsLazy(PortForwardingViewModel::class, ArgumentsSupplier(this))

    /**
     * Created through Moxy with the same viewModel, so the presenter and the fragment read one
     * wizard state.
     */
    private val presenter by moxyPresenter {
        PortForwardingHostSelectorPresenter(
            viewModel
        )
    }

    private var binding: PortForwardingHostSelectorBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * IllegalStateException.
     */
    private val requireBinding get() = binding ?: throw IllegalStateException()
    /**
     * Set only in setupConnectionPicker, so calling selectHost before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pathViewManager: GroupPathView
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * A drag state change counts as a click on that position and goes to the presenter, while drag
     * location and drop always return false, so items cannot be moved.
     */
    private val hostSelectionListener = object : DragCallbacks {
        override fun onDragStateChanged(position: Int, stateListener: StateChangeListener) =
            presenter.onItemClicked(position)

        override fun onDragLocation(
            position: Int,
            point: Point,
            stateListener: StateChangeListener
        ) = false

        override fun onDropAllowed(position: Int, stateListener: StateChangeListener) = false
    }
    /**
     * Always returns false, so the path bar never accepts drag events.
     */
    private val dragListener = View.OnDragListener { _, _ -> false }

    override fun setupViews() {
        repeatOnCreated {
            requireBinding.toolbar.title.text = getString(R.string.choose_the_host)
            requireBinding.toolbar.backButton.apply {
                setOnClickListener {
                    presenter.onBackPressed()
                }
            }
            // Binds the vault selector to the wizard's targetEncryptedWith value.
            VaultSelectorHelper.companion.bindVaultSelector(
                requireBinding.vaultSelector,
                viewModel.wizardData.targetEncryptedWith
            )
        }
    }

    override fun setupConnectionPicker() {
        repeatOnCreated {
            pathViewManager = GroupPathView(
                requireContext(),
                requireBinding.root,
                { view ->
                    val holder = view.tag as ConnectionViewHolder
                    presenter.onPathItemClicked(holder.id)
                },
                dragListener
            )
        }
    }

    override fun showDataError() {
        repeatOnCreated {
            // When the fragment has no view, no snackbar is shown.
            view?.let { view ->
                SnackbarHelper.make(
                    requireContext(),
                    view,
                    getString(R.string.get_data_failed),
                    0
                ).show()
            }
        }
    }

    override fun showHosts(containersList: MutableList<ListItem>) {
        repeatOnCreated {
            val filteredList: MutableList<ListItem> = mutableListOf()
            // Computed once per call and reused by every matches check below.
            val isEntityEncryptionEnabled =
                Preferences.getInstance().isDefaultEncryption(viewModel.wizardData.targetEncryptedWith)
            // Groups and hosts stay only if their encryptedWith equals the target's or
            // EncryptionSupport.matches accepts it; other item types always pass through. A host
            // with a different encryptedWith stays only when matches returns true.
            containersList.forEach {
                if (it is GroupItem) {
                    if (it.group.encryptedWith == viewModel.wizardData.targetEncryptedWith ||
                        EncryptionSupport.instance.matches(
                            it.group.encryptedWith, isEntityEncryptionEnabled
                        )
                    ) {
                        filteredList.add(it)
                    }
                } else if (it is HostContainer) {
                    if (it.host.encryptedWith == viewModel.wizardData.targetEncryptedWith ||
                        EncryptionSupport.instance.matches(
                            it.host.encryptedWith, isEntityEncryptionEnabled
                        )
                    ) {
                        filteredList.add(it)
                    }
                } else {
                    filteredList.add(it)
                }
            }
            // Each call replaces the previous adapter with a new one over a copy of the filtered
            // list.
            val hostListAdapter = ConnectionsRecyclerAdapter(
                ArrayList(filteredList),
                hostSelectionListener
            )
            with (requireBinding.hostList) {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = hostListAdapter
            }
        }
    }

    override fun selectHost(id: Long) {
        repeatOnCreated {
            pathViewManager.setSelectedGroup(id)
        }
    }

    override fun returnSelectedHost(id: Long) {
        repeatOnCreated {
            // The result is set before navigating up so that a listener for this key on the
            // previous destination can read selectedHostId.
            setFragmentResult(
                "selectedHostRequestKey",
                bundleOf(
                    "selectedHostId" to id
                )
            )
            findNavController().navigateUp()
        }
    }

    override fun navigateBack() {
        repeatOnCreated {
            findNavController().navigateUp()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner; system back goes to the presenter, as
        // the toolbar button does.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container.
        binding = PortForwardingHostSelectorBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy is not kept; from here on, requireBinding
        // throws.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Removes the callback added in onAttach, so back presses stop reaching this presenter.
        onBackPressedCallback.remove()
    }
}
