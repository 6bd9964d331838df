/*
 * Provides an activity base class that feeds in-app messages from a view model to a presenter.
 * onCreate starts observing the view model's live data, and each emitted collection is routed one
 * message at a time. Subclasses can override createPresenter; forcing a message or granting access
 * goes back to the view model.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.viewmodels.InAppMessageRouterViewModel
import analytics.Analytics
import inappmessage.InAppMessageRouter

abstract class InAppMessageRouterActivity : AppCompatActivity() {
    private val viewModel: InAppMessageRouterViewModel by viewModels()
    /**
     * Built on first routed message; the lock-free lazy is only read from LiveData callbacks,
     * which run on the main thread.
     */
    private val presenter: InAppMessageRouter by lazy(LazyThreadSafetyMode.NONE) { createPresenter() }

    private fun observeInAppMessages() {
        // Bound to this activity's lifecycle, so delivery happens only while started and the
        // observer is dropped on destroy.
        viewModel.getInAppMessagesLiveData().observe(this) {
            it.forEach { inAppMessage -> presenter.routeMessage(inAppMessage) }
        }
    }

    open fun createPresenter(): InAppMessageRouter {
        val analytics = Analytics.getInstance()
        return InAppMessageRouter(this, analytics)
    }

    fun forceInAppMessage(inAppMessage: InAppMessage) {
        // The block waits until the activity reaches STARTED.
        lifecycleScope.launchWhenStarted { viewModel.markInAppMessageAsForced(inAppMessage) }
    }

    fun grantAccess(inAppMessage: InAppMessage) {
        viewModel.grantAccess(inAppMessage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        observeInAppMessages()
    }
}
