package com.server.auditor.ssh.client.presenters.account

class WelcomeScreenPresenter {

    companion object {
        /**
         * Set in the account-state preferences once the welcome screen has been shown.
         */
        const val WELCOME_SHOWN_KEY = "welcome_screen_shown"
    }
}
