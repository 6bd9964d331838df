package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Bundle
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.navigation.showMessage

/**
 * Tells a user of personal encryption that the new encryption is needed first.
 */
class NewCryptoActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showMessage(R.string.new_crypto_title, R.string.new_crypto_message)
    }
}
