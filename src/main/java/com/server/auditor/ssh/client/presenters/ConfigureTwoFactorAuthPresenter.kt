/*
 * Moxy presenter that passes screen commands to its view state, each inside a presenterScope
 * coroutine. On first attach it calls load() on the Analytics instance and then initView;
 * handleResult tells the view the setup is done only for result code 1001.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.ConfigureTwoFactorAuthView
import analytics.Analytics
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ConfigureTwoFactorAuthPresenter(
    private val action: String
) : MvpPresenter<ConfigureTwoFactorAuthView>() {

    /**
     * Fetched once when the presenter is built and used only by onFirstViewAttach.
     */
    private val repository = Analytics.getInstance()

    fun handleResult(code: Int) {
        presenterScope.launch {
            // Any other code is ignored and sends no view command.
            if (code == 1001) {
                viewState.onTwoFactorConfigured()
            }
        }
    }

    fun showLoader() {
        presenterScope.launch {
            viewState.hideLoader()
        }
    }

    fun showAction() {
        presenterScope.launch {
            viewState.showAction(action)
        }
    }

    fun finishScreen() {
        presenterScope.launch {
            viewState.close()
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            // initView follows load() in the same coroutine, so it runs only after load() returns.
            repository.load()
            viewState.initView()
        }
    }
}
