package com.server.auditor.ssh.client.navigation

import android.graphics.Color
import android.os.Bundle
import androidx.core.view.WindowCompat
import com.server.auditor.ssh.client.SshBaseFragmentActivity

/**
 * A screen drawn edge to edge under a transparent status bar; the screen pads its own content for
 * the system bars.
 */
abstract class TransparentStatusBarActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
    }
}
