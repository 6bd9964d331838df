package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import kotlinx.parcelize.Parcelize

/**
 * Shows the flow of the destination it is started with, as a dialog-like window on large screens.
 */
class NavigationPopUpWhenLargeActivity : SshBaseFragmentActivity() {

    sealed class NavigationDestination : Parcelable {

        /**
         * Who of the team is online.
         */
        @Parcelize
        object TeamPresenceFlow : NavigationDestination()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (readDestination()) {
            NavigationDestination.TeamPresenceFlow ->
                showMessage(R.string.team_presence_title, R.string.team_presence_message)
            null -> showFlow(null)
        }
    }

    private fun readDestination(): NavigationDestination? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_DESTINATION, NavigationDestination::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(EXTRA_DESTINATION)
        }

    companion object {
        private const val EXTRA_DESTINATION = "navigation_destination"

        @JvmStatic
        fun start(context: Context, destination: NavigationDestination) {
            val intent = Intent(context, NavigationPopUpWhenLargeActivity::class.java)
            intent.putExtra(EXTRA_DESTINATION, destination)
            context.startActivity(intent)
        }
    }
}
