package com.server.auditor.ssh.client.navigation.auth

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Stands in for the web page of enterprise single sign-on, which can't be reached: it closes at once as
 * cancelled.
 */
class EnterpriseSsoWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
