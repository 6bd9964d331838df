/*
 * Runs network service discovery and mirrors the found services into a suggestion list shown by
 * the view. initDiscovery builds the discoverer and starts it, and the listener adds new services,
 * drops lost ones and toggles the searching animation. Every listener instance shares the
 * presenter's suggestions list and viewState. Start, stop and restart each run as coroutines in
 * presenterScope.
 */
package com.server.auditor.ssh.client.presenters

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.server.auditor.ssh.client.contracts.SuggestionsView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import uf.NsdSuggestionItem
import suggestions.SuggestionItem
import vf.NsdDiscoverer

class NsdSearchScreenPresenter : MvpPresenter<SuggestionsView>() {
    /**
     * Shared by every listener instance and never cleared on stop or restart, so entries stay
     * until their service is reported lost.
     */
    private val suggestions = mutableListOf<SuggestionItem>()
    /**
     * Null until initDiscovery runs, so earlier start, stop or restart calls do nothing to it.
     */
    private var discoverer: NsdDiscoverer? = null
    private var discoveryListener: NsdManager.DiscoveryListener? = null

    private fun createDiscoveryListener(): NsdManager.DiscoveryListener {
        return object : NsdManager.DiscoveryListener {

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {}
            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}

            override fun onDiscoveryStarted(serviceType: String) {
                viewState.startSearchingAnimation()
            }

            override fun onDiscoveryStopped(serviceType: String) {
                viewState.stopSearchingAnimation()
            }

            override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                val health: SuggestionItem = NsdSuggestionItem(serviceInfo, 0)
                // Skip services that are already listed under the same key
                val found = suggestions.firstOrNull {
                    it.key().toString() == health.key().toString()
                }
                if (found == null) {
                    suggestions.add(health)
                }
                // The view is updated even when the found service was a duplicate and nothing was
                // added.
                viewState.updateSuggestions(suggestions)
            }

            override fun onServiceLost(serviceInfo: NsdServiceInfo) {
                // Matches by title, not by key, so every item sharing that service name is
                // removed.
                suggestions.removeAll { it.title == serviceInfo.serviceName }
                viewState.updateSuggestions(suggestions)
            }
        }
    }

    private fun stopDiscovery() {
        presenterScope.launch {
            discoverer?.stop()
            // Calls the stored listener's callback directly, so the view's animation stops here.
            discoveryListener?.onDiscoveryStopped("")
            discoveryListener = null
        }
    }

    private fun startDiscovery() {
        presenterScope.launch {
            discoveryListener = createDiscoveryListener()
            discoverer?.startDiscovery(createDiscoveryListener())
        }
    }

    override fun detachView(view: SuggestionsView) {
        super.detachView(view)
        // Runs directly rather than in a coroutine, unlike stopDiscovery.
        discoverer?.stop()
        discoveryListener?.onDiscoveryStopped("")
        discoveryListener = null
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    fun selectSuggestion(suggestion: SuggestionItem) {
        presenterScope.launch {
            viewState.applySelectedSuggestion(suggestion)
        }
    }

    fun restartDiscovery() {
        presenterScope.launch {
            // Each call launches its own coroutine, and the stop is launched before the start.
            stopDiscovery()
            startDiscovery()
        }
    }

    fun initDiscovery(context: Context) {
        presenterScope.launch {
            discoverer = NsdDiscoverer(context)
            startDiscovery()
        }
    }
}
