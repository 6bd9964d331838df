/*
 * Declares the four commands the feature board's presenter sends to its screen. The view state
 * beneath implements the same interface and passes each command to state() tagged with the
 * method's name.
 */
package com.server.auditor.ssh.client.help

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import moxy.MvpView

/**
 * The feature-request board: a web page behind a progress indicator until it has loaded.
 */
interface ProductBoardView : MvpView {
    fun initView()
    fun setLoadingVisible(visible: Boolean)
    fun setContentVisible(visible: Boolean)
    fun loadUrl(url: String)
}

class ProductBoardViewState : CommandViewState<ProductBoardView>(), ProductBoardView {
    override fun initView() = state("initView") { it.initView() }
    override fun setLoadingVisible(visible: Boolean) = state("setLoadingVisible") { it.setLoadingVisible(visible) }
    override fun setContentVisible(visible: Boolean) = state("setContentVisible") { it.setContentVisible(visible) }
    override fun loadUrl(url: String) = state("loadUrl") { it.loadUrl(url) }
}
