package com.server.auditor.ssh.client.navigation.auth

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Stands in for the web page of sign-in with Apple, which can't be reached: it closes at once as cancelled.
 */
class AppleSsoWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
