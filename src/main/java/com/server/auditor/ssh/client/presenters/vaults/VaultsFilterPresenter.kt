/*
 * Drives the vault filter screen. On first attach it loads vault filter entities (only the
 * defaults in host-only mode), wraps each in a container, may append a sync row, and shows the
 * list. Toggling a filter saves its new checked state through the repository, redraws the list,
 * updates the checked-state hint and notifies the menu. The shared filters list is filled only in
 * onFirstViewAttach, and both the counting and the toggle rule read it. A silent presenter skips
 * the single/multiple checked hints.
 */
package com.server.auditor.ssh.client.presenters.vaults

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.vaults.VaultsFilterView
import sync.AppToolbarBinding
import analytics.Analytics
import analytics.AnalyticsScreen
import app.util.MenuBinder
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import vault.SyncFilterItem
import vault.VaultFilterItem
import vault.VaultFilterContainer
import vault.FilterDisabledReason
import settings.Preferences
import entity.VaultFilterEntity
import repository.VaultRepository

class VaultsFilterPresenter(
    private val isSilent: Boolean
) : MvpPresenter<VaultsFilterView>() {

    companion object

    /**
     * Holds the rows currently shown. The same list instance is passed to the view each time, so
     * toggles that change entities in place show up on redraw.
     */
    private val filters: MutableList<VaultFilterItem> = mutableListOf()
    private val appSettings = TermiusStorage.getInstance()
    private val filterStorage: AppToolbarBinding =
        AppToolbarBinding(appSettings.getInsensitiveKeyValueRepository())
    private val keyValueProvider = Preferences.getInstance()
    private val vaultRepository: VaultRepository = VaultRepository(keyValueProvider)

    /**
     * Returns false only when unchecking the single remaining checked filter, e.g. isChecked true
     * with a count of 1.
     */
    private fun isAllowed(isChecked: Boolean): Boolean = !(isChecked && countSelectedFilters() == 1)

    private fun countSelectedFilters(): Int {
        // Only vault containers count; the sync row carries no checked state.
        return filters.count { filter ->
            when (filter) {
                is SyncFilterItem -> false
                is VaultFilterContainer -> filter.filterEntity.isChecked
            }
        }
    }

    private fun isVaultsHidden(): Boolean {
        return filterStorage.isVaultsHidden()
    }

    /**
     * Host-only mode ignores stored filters and shows only the repository defaults.
     */
    private suspend fun loadFilters(): List<VaultFilterItem> {
        val vaultEntities = if (filterStorage.isHostOnlyMode()) {
            vaultRepository.getDefaultFilters()
        } else {
            vaultRepository.loadFilters()
        }

        return mapToContainers(vaultEntities)
    }

    private fun shouldShowSync(): Boolean {
        // The sync row is visible only when both sync flags are on and vaults are not hidden.
        return isSyncEnabled() && !isVaultsHidden()
    }

    private fun isSyncEnabled(): Boolean {
        // Both the toolbar-binding flag and the global storage flag must be true.
        return filterStorage.isSyncEnabled() && TermiusStorage.getInstance().isSyncEnabled()
    }

    private fun refreshViewState() {
        // Silent presenters update the list but never show the checked-count hints.
        if (isSilent) return

        if (countSelectedFilters() == 1) {
            viewState.showSingleCheckedState()
        } else {
            viewState.showMultipleCheckedState()
        }
    }

    /**
     * Maps each entity to one container, keeping order. The default filter is marked disabled only
     * in host-only mode.
     */
    private fun mapToContainers(vaults: List<VaultFilterEntity>): MutableList<VaultFilterItem> {
        val isHostOnly = filterStorage.isHostOnlyMode()

        return vaults
            .map { vaultFilterEntity ->
                // In host-only mode the default filter can't be toggled
                if (isHostOnly && vaultFilterEntity == VaultRepository.getDefaultFilter()) {
                    VaultFilterContainer(
                        vaultModel = Preferences.createVaultModel(vaultFilterEntity),
                        filterEntity = vaultFilterEntity,
                        disabledReason = FilterDisabledReason.HostOnly
                    )
                } else {
                    VaultFilterContainer(
                        vaultModel = Preferences.createVaultModel(vaultFilterEntity),
                        filterEntity = vaultFilterEntity
                    )
                }
            }
            .toMutableList<VaultFilterItem>()
            .run {
                // The sync row goes last, and only outside host-only mode with global sync on. Its
                // flag comes from shouldShowSync, so it can be added hidden when vaults are hidden
                // or the toolbar flag is off.
                if (!isHostOnly && TermiusStorage.getInstance().isSyncEnabled()) {
                    this.add(SyncFilterItem(shouldShowSync()))
                }

                return this
            }
    }

    fun onFilterScreenOpened() {
        presenterScope.launch {
            Analytics.getInstance().sendScreenOpened(AnalyticsScreen.ScreenName.VAULTS_FILTER)

            if (shouldShowSync()) {
                viewState.showSyncState()
            } else {
                viewState.hideSyncState()
            }
        }
    }

    fun onResetFilters() {
        presenterScope.launch {
            viewState.resetFilters()
        }
    }

    fun onFilterChanged(vaultFilterContainer: VaultFilterContainer) {
        presenterScope.launch {
            // A disabled filter keeps its state; the user only gets a message.
            if (vaultFilterContainer.disabledReason == FilterDisabledReason.HostOnly) {
                viewState.showFilterDisabledMessage()
                return@launch
            }

            val currentChecked = vaultFilterContainer.filterEntity.isChecked
            // The last checked filter stays checked
            val newState = (isAllowed(currentChecked) && currentChecked).not()
            vaultFilterContainer.filterEntity.isChecked = newState


            val filterId = vaultFilterContainer.filterEntity.id
            // The stored state is updated and the toggle reported to the menu before the view is
            // redrawn.
            vaultRepository.updateFilterState(filterId, newState)
            viewState.showFilters(filters)
            refreshViewState()

            MenuBinder.onVaultFilterToggled(filterId, newState)
            viewState.reload()
        }
    }

    /**
     * A team that has vaults creates new ones on the account page; without one the user gets the
     * business vaults offer.
     */
    fun onNewVaultClicked() {
        presenterScope.launch {
            // Only vaults with a non-null id that are not deleted count as existing.
            if (keyValueProvider.getVaults().any { vault -> vault.id != null && !vault.isDeleted }) {
                viewState.openVaultLink()
            } else {
                viewState.openNewVaultPage()
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.initView()

            // Clearing first keeps the rows from being duplicated if this runs again.
            filters.clear()
            filters.addAll(loadFilters())
            viewState.showFilters(filters)

            refreshViewState()
        }
    }
}
