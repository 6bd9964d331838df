/*
 * Drives a Moxy view for multikey information. The view is set up once on first attach, and each
 * of the two public actions posts a single navigation command to the view from presenterScope.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.MultikeyInfoView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class MultikeyPromotionPresenter : MvpPresenter<MultikeyInfoView>() {

    override fun onFirstViewAttach() {
        viewState.initView()
    }

    fun showPromotion() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    fun hidePromotion() {
        presenterScope.launch {
            viewState.showMoreAboutMultikey()
        }
    }
}
