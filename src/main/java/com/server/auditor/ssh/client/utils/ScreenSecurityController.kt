package com.server.auditor.ssh.client.utils

import android.view.Window
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import security.ScreenSecurity

/**
 * Keeps the window out of screenshots while the screen owning the lifecycle is started and the
 * app lock asks for it. The setting is read again at each start, so a change made elsewhere
 * holds when the screen comes back.
 */
class ScreenSecurityController(private val window: Window, lifecycle: Lifecycle) : DefaultLifecycleObserver {

    init {
        lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        ScreenSecurity.apply(window)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
    }
}
