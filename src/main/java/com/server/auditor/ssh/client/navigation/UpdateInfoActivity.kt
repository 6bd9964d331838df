package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.util.PlayStoreLinks
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity

/**
 * Tells the user that the server no longer accepts this version of the app, and opens its store page.
 */
class UpdateInfoActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showMessage(R.string.update_title, R.string.update_message, R.string.update_action) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PlayStoreLinks.getPlayStoreUrl(this))))
        }
    }
}
