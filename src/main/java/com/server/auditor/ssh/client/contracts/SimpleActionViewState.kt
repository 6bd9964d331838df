package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState

/**
 * Moxy view state of SimpleActionView: the one display state shown is kept for a view that attaches later;
 * showing the content is one-shot.
 */
class SimpleActionViewState : CommandViewState<SimpleActionView>(), SimpleActionView {
    override fun showEmptyList() = state("display") { it.showEmptyList() }
    override fun showInitialState() = state("display") { it.showInitialState() }
    override fun showContent() = once("showContent") { it.showContent() }
}
