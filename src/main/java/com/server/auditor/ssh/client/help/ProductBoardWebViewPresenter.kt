/*
 * Drives a view that shows a web address. On first attach, the view is set up with its content
 * hidden and loading shown, then the address loads. showContent and hideContent end loading by
 * revealing or hiding that content.
 */
package com.server.auditor.ssh.client.help

import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ProductBoardWebViewPresenter(private val address: String) : MvpPresenter<ProductBoardView>() {
    fun showContent() {
        presenterScope.launch {
            viewState.setLoadingVisible(false)
            viewState.setContentVisible(true)
        }
    }

    fun hideContent() {
        presenterScope.launch {
            viewState.setLoadingVisible(false)
            viewState.setContentVisible(false)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.initView()
        // The content stays hidden until showContent is called.
        viewState.setContentVisible(false)
        viewState.setLoadingVisible(true)
        viewState.loadUrl(address)
    }
}
