/*
 * Presenter for a host-picking screen: it holds the chosen host id and the search mode, and hands
 * paging, filtering, sorting and selection to an interactor built over group and host data. The
 * interactor answers through a listener whose callbacks each launch on the presenter scope before
 * updating the view. Each time a view attaches, the stored selection is applied again and the
 * search mode is resent, so a recreated view shows the same state.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.HostSelectionView2
import app.hosts.ListItem
import app.sync3.HostSelectionDataSource
import kotlinx.coroutines.launch
import moxy.InjectViewState
import moxy.MvpPresenter
import moxy.presenterScope
import sorting.SortOrder
import qg.HostSelectionInteractor
import app.di.DependencyContainer

@InjectViewState
class HostSelectionPresenter(
    private val filteredHostId: LongArray,
    private val groupId: Long?
) : MvpPresenter<HostSelectionView2>() {

    sealed class SearchState {
        data object Inactive : SearchState()
        data class Active(val searchSentence: String = "") : SearchState()
    }

    private var selectedHostId: Long? = null
    private var searchState: SearchState = SearchState.Inactive

    // -1 stands for "no host selected", same as null
    private val isSelectionCleared: Boolean
        get() = selectedHostId == null || selectedHostId == -1L

    /**
     * Lazy, so this builder runs on first use, after interactorListener below has been set; an
     * eager initializer would read that property before its assignment.
     */
    private val interactor: HostSelectionInteractor by lazy {
        HostSelectionInteractor(
            HostSelectionDataSource(
                DependencyContainer.getInstance().groupDbAdapter,
                DependencyContainer.getInstance().hostsRepository
            ),
            interactorListener
        )
    }
    private val interactorListener = object : HostSelectionInteractor.Listener {
        override fun selectHost(id: Long) {
            presenterScope.launch {
                applySelectedHost(id)
            }
        }

        override fun showHostSelected(id: Long) {
            presenterScope.launch {
                viewState.addHostToChain(id)
            }
        }

        override fun showHostList(hostList: List<ListItem>) {
            presenterScope.launch {
                viewState.updateHostList(hostList)
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.initView()
        }
    }

    override fun attachView(view: HostSelectionView2) {
        super.attachView(view)
        applySelectedHost(selectedHostId)
        viewState.updateSearchMode(searchState)
    }

    fun setHostsPage(page: Int) {
        presenterScope.launch {
            interactor.loadHostsPage(page, selectedHostId)
        }
    }

    /**
     * Back first leaves search mode; otherwise it moves up the path when a host is selected, and
     * leaves the screen when the selection is null or -1.
     */
    fun handleBack() {
        presenterScope.launch {
            if (searchState is SearchState.Active) {
                searchState = SearchState.Inactive
                viewState.updateSearchMode(searchState)
                return@launch
            }
            if (!isSelectionCleared) {
                viewState.navigatePathUp()
            } else {
                viewState.navigateBack()
            }
        }
    }

    /**
     * A non-blank sentence is cleared while search stays active; a blank sentence or inactive
     * search turns search off. For example, "web" becomes Active(""), and a second call then gives
     * Inactive.
     */
    fun resetSearchSentence() {
        presenterScope.launch {
            val currentState = searchState
            searchState = if (currentState is SearchState.Active && !currentState.searchSentence.isBlank()) {
                currentState.copy(searchSentence = "")
            } else {
                SearchState.Inactive
            }
            viewState.updateSearchMode(searchState)
        }
    }

    fun selectHost(id: Long) {
        presenterScope.launch {
            // Choosing the id that is already selected does nothing; a first pick or any other id
            // is applied.
            if (selectedHostId == null || selectedHostId != id) {
                applySelectedHost(id)
            }
        }
    }

    fun activateSearch() {
        presenterScope.launch {
            searchState = SearchState.Active()
            viewState.updateSearchMode(searchState)
        }
    }

    fun searchHosts(newSearchSentence: String) {
        presenterScope.launch {
            // The sentence is stored so that a reattached view gets it back through
            // updateSearchMode.
            searchState = SearchState.Active(newSearchSentence)
            interactor.filterHosts(arrayOf(newSearchSentence))
        }
    }

    fun showSearchPanel() {
        presenterScope.launch {
            viewState.showSortMenu()
        }
    }

    fun sortHosts(sortType: SortOrder) {
        presenterScope.launch {
            interactor.sortHosts(sortType)
        }
    }

    /**
     * Stores the id, redraws the path, then has the interactor rebuild the list from
     * filteredHostId and groupId; a null id clears the selection.
     */
    private fun applySelectedHost(id: Long?) {
        presenterScope.launch {
            selectedHostId = id
            viewState.updatePathView(id)
            interactor.applySelection(filteredHostId, id, groupId)
        }
    }

    companion object
}
