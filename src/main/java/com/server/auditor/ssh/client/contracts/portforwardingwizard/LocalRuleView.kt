/*
 * Declares the local rule step and a view state that keeps its setup, hints and progress
 * visibility for replay, while rule values and navigation are passed once.
 */
package com.server.auditor.ssh.client.contracts.portforwardingwizard

import moxy.MvpView

/**
 * The step of a local or dynamic rule that takes the port to listen on and its bind address.
 */
interface LocalRuleView : MvpView {
    fun initViews()

    fun showHints()

    fun setRuleData(port: Int, address: String)

    fun openNextStep()

    fun setProgressVisible(isVisible: Boolean)

    fun goBack()

    fun closeScreen()
}

class LocalRuleViewState : CommandViewState<LocalRuleView>(), LocalRuleView {
    override fun initViews() = state("initViews") { it.initViews() }

    override fun showHints() = state("showHints") { it.showHints() }

    /**
     * setRuleData is one-shot: once a view has received the port and address, a later reattach
     * does not call setRuleData again.
     */
    override fun setRuleData(port: Int, address: String) = once("setRuleData") { it.setRuleData(port, address) }

    override fun openNextStep() = once("openNextStep") { it.openNextStep() }

    override fun setProgressVisible(isVisible: Boolean) = state("setProgressVisible") { it.setProgressVisible(isVisible) }

    override fun goBack() = once("goBack") { it.goBack() }

    override fun closeScreen() = once("closeScreen") { it.closeScreen() }
}
