package com.server.auditor.ssh.client.presenters.sshkey

import app.di.DependencyContainer
import app.hosts.GroupItem
import app.hosts.HostContainer
import app.hosts.ListItem
import app.sync3.HostSelectionDataSource
import com.server.auditor.ssh.client.contracts.sshkey.SshKeyHostSelectorContract
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import logging.ExceptionLogger
import moxy.InjectViewState
import moxy.MvpPresenter

/**
 * The host picker of an SSH key: lists the groups and hosts of the open group (the top level at
 * first, or the group groupId), opens a tapped group, and hands a tapped host on: to the screen
 * that sends sshKey to it, or back to the caller when there is no key to send.
 */
@InjectViewState
class SshKeyHostSelectorPresenter(
    private val sshKey: SshKeyDBModel?,
    groupId: Long?
) : MvpPresenter<SshKeyHostSelectorContract>() {

    private val dataSource = HostSelectionDataSource(
        DependencyContainer.getInstance().groupDbAdapter,
        DependencyContainer.getInstance().hostsRepository
    )

    private var openGroupId: Long? = groupId
    private var items: List<ListItem> = emptyList()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setupViews()
        viewState.initPopup()
        viewState.highlightHost(openGroupId ?: TOP_LEVEL)
    }

    /**
     * The list is loaded each time the screen shows, so hosts changed meanwhile appear.
     */
    fun onScreenResumed() {
        loadItems()
    }

    fun onItemClicked(position: Int) {
        when (val item = items.getOrNull(position)) {
            is GroupItem -> openGroup(item.group.idInDatabase)
            is HostContainer -> onHostPicked(item.host.id)
            else -> Unit
        }
    }

    /**
     * An entry of the group path: the group it names, or the top level for -1.
     */
    fun onPopupItemClicked(groupId: Long) {
        openGroup(groupId)
    }

    /**
     * Back leaves a group for the group that holds it, and the top level for the caller.
     */
    fun onBackPressed() {
        val groupId = openGroupId
        if (groupId == null) {
            viewState.closeScreen()
        } else {
            openGroup(DependencyContainer.getInstance().groupDbAdapter.getItemByLocalId(groupId)?.parentGroupId ?: TOP_LEVEL)
        }
    }

    private fun onHostPicked(hostId: Long) {
        if (sshKey != null) {
            viewState.openExportScreen(sshKey, hostId)
        } else {
            viewState.returnHostResult(hostId)
        }
    }

    private fun openGroup(groupId: Long) {
        openGroupId = if (groupId == TOP_LEVEL) null else groupId
        viewState.highlightHost(groupId)
        loadItems()
    }

    private fun loadItems() {
        try {
            items = dataSource.getItems(openGroupId, null, LongArray(0), emptyList())
            viewState.setContainers(items)
        } catch (e: RuntimeException) {
            ExceptionLogger.e(e)
            viewState.showGetDataError()
        }
    }

    private companion object {
        const val TOP_LEVEL = -1L
    }
}
