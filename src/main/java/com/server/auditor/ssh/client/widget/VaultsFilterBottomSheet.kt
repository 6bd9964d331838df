/*
 * Shows vault filters in a bottom-sheet dialog driven by a Moxy presenter. The presenter calls the
 * view methods, each of which runs its work through repeatOnStarted, and input from the adapter
 * listener and the top-bar buttons goes back to the presenter. The binding exists only between
 * onCreateView and onDestroyView. When the dialog is shown, the sheet gets a fixed peek height of
 * half the screen and is made non-hideable, and then a callback tracks its state and estimated
 * height.
 */
package com.server.auditor.ssh.client.widget

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.VaultsFilterSheetBinding
import app.util.BusinessVaultsNavigator
import util.LinkOpener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.vaults.VaultsFilterView
import com.server.auditor.ssh.client.presenters.vaults.VaultsFilterPresenter
import lifecycle.repeatOnStarted
import moxy.MvpBottomSheetDialogFragment
import moxy.ktx.moxyPresenter
import vault.VaultFilterContainer
import vault.VaultFilterItem
import vault.VaultsAdapter

/**
 * callback receives reload and cancel events, and allowCreate goes both to the presenter and to
 * the new-vault button's visibility.
 */
class VaultsFilterBottomSheet(
    private val callback: VaultsFilterCallback,
    private val allowCreate: Boolean,
) : MvpBottomSheetDialogFragment(), VaultsFilterView {

    private val presenter by moxyPresenter {
        VaultsFilterPresenter(allowCreate)
    }
    private val listener = object : VaultsAdapter.Listener {
        override fun onFilterScreenOpened() {
            presenter.onFilterScreenOpened()
        }

        override fun onFilterChanged(vaultFilterContainer: VaultFilterContainer) {
            presenter.onFilterChanged(vaultFilterContainer)
        }
    }
    /**
     * Built on first use, so whichever of setupRecyclerView or a show method runs first creates
     * the single adapter they all share.
     */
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
                // slideOffset is 0 at peek height, so with a peek of 1000 px an offset of 0.5
                // gives 1500; the estimate scales from the peek height alone.
                currentHeight = (peekHeight + peekHeight * slideOffset).toInt()
            }
        })

    }

    /**
     * Throws before onCreateView and after onDestroyView, because binding is null then.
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

        // The sheet is found by the Material bottom-sheet id, and if it is absent, neither the
        // peek height nor the callback is set.
        if (sheet != null) {
            // On a 2000 px tall display with coefficient 0.5, both peek and current height become
            // 1000 px.
            currentHeight = (requireActivity().resources.displayMetrics.heightPixels * SCREEN_HEIGHT_COEFFICIENT).toInt()
            peekHeight = currentHeight
            BottomSheetBehavior.from(sheet).setPeekHeight(peekHeight)
            BottomSheetBehavior.from(sheet).setHideable(false)
            // The callback is registered only after the peek height is set, so slide estimates use
            // that value.
            setupBottomSheetBehavior(sheet)
        }
    }

    override fun showFilters(filters: List<VaultFilterItem>) = repeatOnStarted {
        adapterLazy.setVaults(filters)
    }

    override fun showSingleCheckedState() = repeatOnStarted {
        adapterLazy.setSingleChecked(true)
    }

    override fun showMultipleCheckedState() = repeatOnStarted {
        adapterLazy.setSingleChecked(false)
    }

    override fun showSyncState() = repeatOnStarted {
        requireBinding().topLayout.syncStatus.visibility = View.VISIBLE
    }

    override fun hideSyncState() = repeatOnStarted {
        requireBinding().topLayout.syncStatus.visibility = View.GONE
    }

    /**
     * Every unchecked vault is handed to the presenter once, which checks it.
     */
    override fun resetFilters() = repeatOnStarted {
        // filterIsInstance skips adapter items that are not VaultFilterContainer.
        adapterLazy.getVaults()
            .filterIsInstance<VaultFilterContainer>()
            .filter { container -> !container.filterEntity.isChecked }
            .forEach { container -> presenter.onFilterChanged(container) }
    }

    override fun showFilterDisabledMessage() = repeatOnStarted {
        Toast.makeText(requireContext(), R.string.vaults_filter_host_only, Toast.LENGTH_SHORT).show()
    }

    override fun reload() = repeatOnStarted {
        callback.reloadVaults()
    }

    override fun openNewVaultPage() = repeatOnStarted {
        BusinessVaultsNavigator.companion.openBusinessVaultsPromo(requireContext())
        dismiss()
    }

    override fun initView() = repeatOnStarted {
        setupRecyclerView()
        requireBinding().topLayout.resetButton.setOnClickListener {
            presenter.onResetFilters()
        }
        requireBinding().topLayout.newVaultButton.visibility = if (allowCreate) View.VISIBLE else View.GONE
        requireBinding().topLayout.newVaultButton.setOnClickListener {
            presenter.onNewVaultClicked()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Only a cancel, such as a back press or an outside tap, reaches the caller; the dismiss
        // calls in openNewVaultPage and openVaultLink do not trigger onCancel.
        callback.onFilterCanceled()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The listener is attached as the dialog is created, so onDialogShown runs on first
            // display, when the sheet view can be found.
            setupDialogShowListener(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = VaultsFilterSheetBinding.inflate(layoutInflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, any binding access through requireBinding throws.
        binding = null
    }

    override fun openVaultLink() = repeatOnStarted {
        // The link is a fixed base plus a localized path resource; it is opened, and then the
        // sheet is dismissed.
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
