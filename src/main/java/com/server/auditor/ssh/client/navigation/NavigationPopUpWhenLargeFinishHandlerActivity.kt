package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import kotlinx.parcelize.Parcelize

/**
 * Shows an offer flow. The flow opens only when its condition holds; one action runs as it opens and the
 * other when it is closed.
 */
class NavigationPopUpWhenLargeFinishHandlerActivity : SshBaseFragmentActivity() {

    sealed class Flow : Parcelable {
        @Parcelize
        object IntroOffer : Flow()

        @Parcelize
        object AlternateOffer : Flow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val startScreen = when (readFlow()) {
            Flow.IntroOffer -> "com.server.auditor.ssh.client.fragments.IntroductoryOfferScreen"
            else -> null
        }
        showFlow(startScreen)
    }

    override fun onDestroy() {
        if (isFinishing) {
            onClosed?.invoke()
            onClosed = null
        }
        super.onDestroy()
    }

    private fun readFlow(): Flow? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_FLOW, Flow::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(EXTRA_FLOW)
        }

    companion object {
        private const val EXTRA_FLOW = "flow"

        private var onClosed: (() -> Unit)? = null

        @JvmStatic
        fun start(
            context: Context,
            flow: Flow,
            condition: () -> Boolean,
            onOpened: () -> Unit,
            onClosed: () -> Unit
        ) {
            if (!condition()) {
                return
            }
            onOpened()
            this.onClosed = onClosed
            val intent = Intent(context, NavigationPopUpWhenLargeFinishHandlerActivity::class.java)
            intent.putExtra(EXTRA_FLOW, flow)
            context.startActivity(intent)
        }
    }
}
