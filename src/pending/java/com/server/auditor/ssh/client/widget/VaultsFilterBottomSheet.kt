package com.server.auditor.ssh.client.widget

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.VaultsFilterSheetBinding
import app.util.BusinessVaultsNavigator
import util.LinkOpener
import util.postAction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.vaults.VaultsFilterView
import com.server.auditor.ssh.client.presenters.vaults.VaultsFilterPresenter
import filter.KnownHostsAdapter
import lifecycle.repeatOnStarted
import moxy.MvpBottomSheetDialogFragment
import moxy.ktx.moxyPresenter
import vault.AnimatedHolder
import vault.VaultFilterContainer
import vault.VaultsAdapter

class VaultsFilterBottomSheet(
    private val callback: VaultsFilterCallback,
    private val allowCreate: Boolean,
) : MvpBottomSheetDialogFragment(), VaultsFilterView {

    private val presenter by moxyPresenter {
        VaultsFilterPresenter(allowCreate)
    }
    private val listener = object : KnownHostsAdapter {
        override fun onFilterScreenOpened() {
            presenter.onFilterScreenOpened()
        }

        override fun onFilterChanged(vaultFilterContainer: VaultFilterContainer) {
            presenter.onFilterChanged(vaultFilterContainer)
        }
    }
    private val adapterLazy by lazy { VaultsAdapter(listener) }
    private var peekHeight = 0
    private var currentHeight = 0
    private var sheetState = 0

    private var binding: VaultsFilterSheetBinding? = null

    private fun setupRecyclerView() {
        requireBinding().vaultsRecyclerView.also { rv ->
            rv.adapter = adapterLazy
            rv.layoutManager = LinearLayoutManager(requireContext())
        }
    }

    private fun setupBottomSheetBehavior(root: View) {
        val bottomSheetBehaviour = BottomSheetBehavior.from(root)
        bottomSheetBehaviour.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                sheetState = newState
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset runs from 0 at peek to 1 when expanded, so the tracked height goes
                // from peekHeight to twice peekHeight; with a peek of 1000 px and an offset of 0.5
                // it is 1500 px.
                currentHeight = (peekHeight + peekHeight * slideOffset).toInt()
            }
        })

    }

    /**
     * Throws when called before onCreateView or after onDestroyView.
     */
    private fun requireBinding() = binding ?: throw IllegalStateException()

    private fun setupDialogShowListener(dialog: Dialog) {
        dialog.setOnShowListener {
            onDialogShown(it)
        }
    }

    private fun onDialogShown(it: DialogInterface) {
        val dialog = it as BottomSheetDialog
        val sheet = dialog
            .findViewById<FrameLayout>(R.id.design_bottom_sheet)

        // The container is looked up only after the dialog is shown; if it is absent, the heights
        // stay 0 and no behavior is configured.
        if (sheet != null) {
            // The sheet opens at half the screen height (0.5 of heightPixels), and that value
            // becomes the peek height the slide maths builds on.
            currentHeight = (requireActivity().resources.displayMetrics.heightPixels * SCREEN_HEIGHT_COEFFICIENT).toInt()
            peekHeight = currentHeight
            BottomSheetBehavior.from(sheet).setPeekHeight(peekHeight)
            BottomSheetBehavior.from(sheet).setHideable(false)
            setupBottomSheetBehavior(sheet)
        }
    }

    /**
     * Presenter commands are deferred until the lifecycle is at least started, so view access
     * happens only while the binding is set.
     */
    override fun showVaults(vaults: List<BaseAdapterItem>) = repeatOnStarted {
        adapterLazy.setVaults(vaults)
    }

    override fun reload() = repeatOnStarted {
        callback.reloadVaults()
    }

    override fun applyScrollAnimations() = repeatOnStarted {
        requireBinding().vaultsRecyclerView.also { rv ->
            rv.postAction {
                // Posted so the pass runs after layout, when the visible children and their
                // holders reflect the newly set items.
                requireBinding().vaultsRecyclerView.children.iterator().forEach {
                    // Only the children currently attached are visited; holders that are not
                    // AnimatedHolder are skipped by the safe cast.
                    val holder = requireBinding().vaultsRecyclerView.getChildViewHolder(it) as? AnimatedHolder
                    if (holder?.needsScrollAnimation() == true) {
                        holder.startScrollAnimation()
                    }
                }
            }
        }
    }

    override fun startItemAnimations() = repeatOnStarted {
        requireBinding().vaultsRecyclerView.also { rv ->
            rv.postAction {
                requireBinding().vaultsRecyclerView.children.iterator().forEach {
                    val holder = requireBinding().vaultsRecyclerView.getChildViewHolder(it) as? AnimatedHolder
                    holder?.resetAnimation()
                }
            }
        }
    }

    override fun openNewVaultPage() = repeatOnStarted {
        // The sheet is dismissed only after the promo page has been started from its context.
        BusinessVaultsNavigator.openBusinessVaultsPromo(requireContext())
        dismiss()
    }

    override fun setupApplyButton() = repeatOnStarted {
        // The adapter and layout manager are attached here rather than in onCreateView, so the
        // list stays empty until the presenter asks for this.
        setupRecyclerView()
        requireBinding().topLayout.resetButton.setOnClickListener {
            presenter.onResetFilters()
        }
    }

    override fun cancelFilter() = repeatOnStarted {
        // The callback is told before dismissal, while the fragment is still attached.
        callback.onFilterCanceled()
        dismiss()
    }

    override fun dismissSheet() = repeatOnStarted {
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setupDialogShowListener(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The result of the superclass call is discarded; the inflated binding root is the view
        // actually used.
        super.onCreateView(inflater, container, savedInstanceState)
        binding = VaultsFilterSheetBinding.inflate(layoutInflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared with the view, so requireBinding throws if a presenter command
        // runs while no view exists.
        binding = null
    }

    override fun openVaultLink() = repeatOnStarted {
        // The path from the string resource is appended to a fixed base address.
        val sb = StringBuilder()
        sb.append("https://account.example/")
        sb.append(requireContext().getString(R.string.business_vaults_new_vault_link))

        val url = sb.toString()
        LinkOpener.openLink(requireContext(), url)
        dismiss()
    }

    companion object {
        private const val SCREEN_HEIGHT_COEFFICIENT = 0.5f
    }
}
