/*
 * Edits a chain of hosts: a Moxy fragment that acts as the view for a presenter built from the
 * navigation arguments. Taps on save, back, add and clear go to the presenter, which calls back
 * the view methods to fill the host list, title, final host label and icon. Adding a host opens a
 * host-selection screen, and the chosen id comes back through the back stack's saved state handle
 * under "liveDataHostId". The screen ends by finishing the activity, either with result code 2402
 * and the chain under "extraChainKey" or with RESULT_CANCELED. Every view callback runs its work
 * inside withStartedViews.
 */
package com.server.auditor.ssh.client.navigation.chainhosts

import adapters.ChainHostAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.NewChainingHostsEditFragmentBinding
import com.server.auditor.ssh.client.contracts.ChainingHostView
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.NavigationLong
import com.server.auditor.ssh.client.presenters.ChainHostEditPresenter
import hostchain.HostChainArgs
import icons.HostOsIcon
import lifecycle.withStartedViews
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import osmodel.OsModelTypeMapper
import java.util.ArrayList

class ChainEditor : MvpAppCompatFragment(), ChainingHostView {

    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is only non-null
     * between those two calls.
     */
    private val binding get() = _binding ?: throw IllegalStateException()
    private var _binding: NewChainingHostsEditFragmentBinding? = null
    private var adapter: ChainHostAdapter? = null

    private val argsViewModel: HostChainArgs by navArgs()

    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.actionBar, ::applyWindowInsets)
    }

    /**
     * The status bar's top inset pads the action bar and the navigation bar's bottom inset pads
     * the root; returning CONSUMED keeps child views from receiving the insets again.
     */
    private fun applyWindowInsets(
        v: View,
        insets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        v.setPadding(
            0,
            insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
            0,
            0,
        )
        binding.root.setPadding(
            0,
            0,
            0,
            insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
        )
        return WindowInsetsCompat.CONSUMED
    }

    private fun initViews() {
        binding.actionBarSaveButton.setOnClickListener { onSaveClicked(it) }

        binding.actionBarBackButton.setOnClickListener { onCancelClicked(it) }

        binding.actionBarTitle.text = "Edit chain"
    }

    private fun onSaveClicked(view: View) {
        presenter.onSaveButtonClicked()
    }

    private fun onCancelClicked(view: View) {
        presenter.onBackPressed()
    }

    private fun onAddClicked(view: View) {
        presenter.onAddHostClicked()
    }

    private fun onRemoveClicked(view: View) {
        presenter.onClearChainClicked()
    }

    private fun initRecyclerView() {
        val context = requireContext()
        adapter = ChainHostAdapter(context, presenter)
        val layoutManager = object : LinearLayoutManager(getContext()) {}
        binding.hostsRecyclerView.layoutManager = layoutManager
        binding.hostsRecyclerView.adapter = adapter
    }

    /**
     * Finishes the hosting activity rather than popping this fragment, returning the edited chain
     * as a Serializable or Parcelable extra with result code 2402.
     */
    override fun showChainingHost(host: ChainingHost) {
        withStartedViews {
            val result = Intent().apply {
                putExtra("extraChainKey", host)
            }
            val activity = requireActivity()
            activity.setResult(2402, result)
            activity.finish()
        }
    }

    override fun showMessage(finalHostName: String) {
        withStartedViews {
            binding.finalHostTextView.text = finalHostName
        }
    }

    override fun showLoading() {
        withStartedViews {
            adapter?.showLoading()
        }
    }

    /**
     * Button listeners, the action bar and the list adapter are set up here and not in
     * onViewCreated, so the buttons stay inert until the presenter calls this; showLoading or
     * showHostList called earlier find a null adapter and do nothing.
     */
    override fun showEmptyState() {
        withStartedViews {
            binding.addHostToChainButton.setOnClickListener { onAddClicked(it) }
            binding.clearButton.setOnClickListener { onRemoveClicked(it) }
            initViews()
            initRecyclerView()
        }
    }

    override fun showDescription(title: SpannableStringBuilder) {
        withStartedViews {
            binding.connectionTitle.text = title
        }
    }

    override fun showOffer(osModelType: OsModelTypeMapper.OsModelType) {
        withStartedViews {
            binding.finalHostIcon.background = HostOsIcon.fromOsModelType(osModelType).getDrawable(
                requireActivity(),
            )
        }
    }

    /**
     * Opens host selection with the ids to filter out and the current host id, which is wrapped in
     * NavigationLong because it may be null.
     */
    override fun updateSelectedIds(filteredHostId: LongArray, hostId: Long?) {
        withStartedViews {
            findNavController().navigate(
                ChainEditorDirections.actionChainEditorToHostSelection(
                    filteredHostId,
                    NavigationLong(hostId),
                )
            )
        }
    }

    override fun close() {
        withStartedViews {
            requireActivity().apply {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * A null list is ignored; otherwise the items are replaced and the whole adapter is redrawn
     * instead of only the changed rows.
     */
    override fun showHostList(list: ArrayList<*>?) {
        withStartedViews {
            if (list != null) {
                (adapter)?.setItems(list)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Set in onAttach and removed in onDestroy, so it is initialized before onDestroy reads it;
     * while enabled, system back goes to the presenter instead of popping the fragment.
     */
    private lateinit var callback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) {
            presenter.onBackPressed()
        }
        callback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = NewChainingHostsEditFragmentBinding.inflate(
            layoutInflater,
            container,
            false
        )
        setupInsets()
        return binding.root
    }

    override fun onDestroy() {
        callback.remove()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The selection screen writes the chosen id into this entry's saved state handle, and the
     * observer passes it to the presenter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val navController = findNavController()
        val resultHandle = navController.currentBackStackEntry?.savedStateHandle
        resultHandle?.getLiveData<Long?>(
            "liveDataHostId"
        )?.observe(viewLifecycleOwner) { hostId ->
            presenter.onHostSelected(hostId!!)
            // The key is removed after handling so that a recreated view, observing again, does
            // not get the same id a second time.
            resultHandle?.remove<Long?>("liveDataHostId")
        }
        // Writes null under the same key on the entry below this one in the back stack.
        navController.previousBackStackEntry?.savedStateHandle?.set(
            "liveDataHostId",
            null
        )
    }

    /**
     * Moxy creates the presenter from the navigation arguments; selectedHostId arrives wrapped and
     * is unwrapped through value before it is passed in.
     */
    private val presenter by moxyPresenter {
        val hostName = argsViewModel.destinationName
        val osModelType = argsViewModel.chainingHost
        val mods = argsViewModel.destinationType
        val identity = argsViewModel.hostId
        val id = argsViewModel.selectedHostId.value

        ChainHostEditPresenter(
            hostName,
            osModelType,
            mods,
            identity,
            id,
        )
    }

    companion object

}
