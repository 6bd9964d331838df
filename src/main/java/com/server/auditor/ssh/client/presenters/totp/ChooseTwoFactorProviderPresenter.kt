/*
 * Presenter for choosing a two-factor provider. On first attach it logs the screen to analytics
 * and sets up the view. showProviders builds a fixed list of two providers and passes it to the
 * view. When a provider is picked, its id is logged and then handed to the view together with the
 * constructor's action string. Every view call runs inside a presenterScope coroutine through
 * Moxy's viewState.
 */
package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ListSyncView
import com.server.auditor.ssh.client.models.TwoFactorProvider
import analytics.Analytics
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ChooseTwoFactorProviderPresenter(private val action: String) : MvpPresenter<ListSyncView>() {
    /**
     * This is the Analytics singleton, assigned once in the init block at the end of the class; it
     * is used only for reporting, not for loading providers.
     */
    private val providerRepository: Analytics

    private fun createProviders(): MutableList<TwoFactorProvider> {
        // A new list is built on each call, so repeated showProviders calls never share or mutate
        // an earlier list.
        val createdProviders: MutableList<TwoFactorProvider> = ArrayList<TwoFactorProvider>()
        // Provider ids: 0 is TOTP, 1 is Authy
        val totpProvider = TwoFactorProvider(0L, R.drawable.ic_totp,
                R.string.two_factor_provider_totp_name, R.string.two_factor_provider_totp_description)
        val authyProvider = TwoFactorProvider(1L,
                R.drawable.ic_authy_red, R.string.two_factor_provider_authy_name,
                R.string.two_factor_provider_authy_description)
        // TOTP is added first, then Authy, so this is the order in which the two entries reach
        // showSyncedItems.
        createdProviders.add(totpProvider)
        createdProviders.add(authyProvider)
        return createdProviders
    }

    fun onNextClicked() {
        presenterScope.launch {
            viewState.proceed()
        }
    }

    fun onProviderSelected(providerId: Long) {
        presenterScope.launch {
            // The selection is reported before saveSyncTime inside the same coroutine, so
            // analytics sees the id first.
            providerRepository.reportTwoFactorProviderSelected(providerId)
            viewState.saveSyncTime(action, providerId)
        }
    }

    fun showProviders() {
        presenterScope.launch {
            viewState.showSyncedItems(createProviders())
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            providerRepository.reportChooseTwoFactorProviderShown()
            viewState.initView()
        }
    }

    init {
        providerRepository = Analytics.getInstance()
    }
}
