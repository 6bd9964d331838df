package com.server.auditor.ssh.client.help

/**
 * Moves between the help desk screens; the activity hands in the callback that shows them.
 */
interface HelpDeskNavigation {

    fun createMainView(callback: Callback)

    interface Callback {

        fun openHelpCenter()

        fun openArticle(name: String)

        fun openFeatureBoard()
    }
}
