package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity

/**
 * Lists what the paid plans add.
 */
class TermiusPremiumFeaturesListActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showMessage(R.string.premium_features_title, R.string.premium_features_message)
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, TermiusPremiumFeaturesListActivity::class.java), requestCode)
        }
    }
}
