package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState

/**
 * Moxy view state for SimpleActionsView: the screen's set-up and the progress are kept for a view that attaches
 * later; an error, success or cancel is delivered once.
 */
class SimpleActionsViewState : CommandViewState<SimpleActionsView>(), SimpleActionsView {
    override fun showProgress() = state("progress") { it.showProgress() }
    override fun hideProgress() = state("progress") { it.hideProgress() }
    override fun showError(error: String) = once("showError") { it.showError(error) }
    override fun onSuccess() = once("onSuccess") { it.onSuccess() }
    override fun onCancel() = once("onCancel") { it.onCancel() }
    override fun initView() = state("initView") { it.initView() }
}
