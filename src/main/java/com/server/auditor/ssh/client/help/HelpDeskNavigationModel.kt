package com.server.auditor.ssh.client.help

import androidx.lifecycle.ViewModel

/**
 * Shared by the activity and the help screens: the activity sets the callback on each start,
 * the screens ask here to open the help center or an article.
 */
class HelpDeskNavigationModel : ViewModel(), HelpDeskNavigation {

    private var callback: HelpDeskNavigation.Callback? = null

    override fun createMainView(callback: HelpDeskNavigation.Callback) {
        this.callback = callback
    }

    fun openHelpCenter() {
        callback?.openHelpCenter()
    }

    fun openArticle(name: String) {
        callback?.openArticle(name)
    }

    fun openFeatureBoard() {
        callback?.openFeatureBoard()
    }

    override fun onCleared() {
        // The callback belongs to the activity, so it is not kept past the activity's scope.
        callback = null
    }
}
