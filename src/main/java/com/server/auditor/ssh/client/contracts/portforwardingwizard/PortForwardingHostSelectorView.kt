package com.server.auditor.ssh.client.contracts.portforwardingwizard

import app.hosts.ListItem
import moxy.MvpView

/**
 * Picks the host a rule forwards through: groups open in place, a host is handed back.
 */
interface PortForwardingHostSelectorView : MvpView {
    fun setupViews()

    fun setupConnectionPicker()

    fun showHosts(containersList: MutableList<ListItem>)

    /** Shows the group with this id on the path bar; -1 for the top level. */
    fun selectHost(id: Long)

    fun showDataError()

    fun returnSelectedHost(id: Long)

    fun navigateBack()
}

class PortForwardingHostSelectorViewState :
    CommandViewState<PortForwardingHostSelectorView>(), PortForwardingHostSelectorView {
    override fun setupViews() = state("setupViews") { it.setupViews() }

    override fun setupConnectionPicker() = state("setupConnectionPicker") { it.setupConnectionPicker() }

    override fun showHosts(containersList: MutableList<ListItem>) = state("showHosts") { it.showHosts(containersList) }

    override fun selectHost(id: Long) = state("selectHost") { it.selectHost(id) }

    override fun showDataError() = once("showDataError") { it.showDataError() }

    override fun returnSelectedHost(id: Long) = once("returnSelectedHost") { it.returnSelectedHost(id) }

    override fun navigateBack() = once("navigateBack") { it.navigateBack() }
}
