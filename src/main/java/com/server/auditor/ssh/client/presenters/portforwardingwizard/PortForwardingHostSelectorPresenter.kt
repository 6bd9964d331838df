package com.server.auditor.ssh.client.presenters.portforwardingwizard

import app.di.DependencyContainer
import app.hosts.ListItem
import app.sync3.HostSelectionDataSource
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingHostSelectorView
import connection.ConnectionType
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import qg.HostSelectionInteractor
import wizard.PortForwardingViewModel

/**
 * Picks the host a rule forwards through: the groups and hosts of a group are listed, a tapped
 * group opens, the path bar or back goes up again, and a tapped host is handed back. Local hosts
 * are not offered, since a forward needs an SSH connection. It opens on the group of the host the
 * rule has so far.
 */
class PortForwardingHostSelectorPresenter(
    private val viewModel: PortForwardingViewModel
) : MvpPresenter<PortForwardingHostSelectorView>() {

    private var groupId: Long? = null

    private val interactor by lazy {
        val container = DependencyContainer.getInstance()
        HostSelectionInteractor(
            HostSelectionDataSource(container.groupDbAdapter, container.hostsRepository),
            object : HostSelectionInteractor.Listener {
                override fun selectHost(id: Long) = openGroup(id)

                override fun showHostSelected(id: Long) = viewState.returnSelectedHost(id)

                override fun showHostList(hostList: List<ListItem>) = viewState.showHosts(hostList.toMutableList())
            }
        )
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setupViews()
        viewState.setupConnectionPicker()
        // The picker opens where the rule's current host is, if it has one.
        val hostId = viewModel.wizardData.intermediateHostId
        openGroup(hostId?.let { DependencyContainer.getInstance().hostsRepository.getHostById(it)?.group?.idInDatabase })
    }

    fun onItemClicked(position: Int) {
        interactor.loadHostsPage(position, groupId)
    }

    /**
     * An entry of the path bar: the group with this id, -1 for the top level.
     */
    fun onPathItemClicked(id: Long) {
        openGroup(id.takeIf { it != -1L })
    }

    fun onBackPressed() {
        val current = groupId
        if (current == null) {
            viewState.navigateBack()
        } else {
            openGroup(DependencyContainer.getInstance().groupDbAdapter.getItemByLocalId(current)?.parentGroupId)
        }
    }

    private fun openGroup(id: Long?) {
        groupId = id
        presenterScope.launch {
            try {
                interactor.applySelection(localHostIds(), id, null)
                viewState.selectHost(id ?: -1L)
            } catch (e: RuntimeException) {
                viewState.showDataError()
            }
        }
    }

    private fun localHostIds(): LongArray =
        DependencyContainer.getInstance().hostsRepository.hosts
            .filter { it.type == ConnectionType.local }
            .map { it.id }
            .toLongArray()
}
