/*
 * Opens an offer flow only when a condition holds, and runs a caller's callback once the activity
 * finishes for good. start checks the condition, runs onOpened, keeps onClosed in a companion
 * field and starts the activity with the flow in an extra. onCreate maps that flow to a screen
 * list, and onDestroy runs and clears the kept callback only while the activity is finishing.
 * Because the callback lives in the companion, it outlives a recreated activity but is shared, so
 * a second start replaces the first callback.
 */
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
 * Shows an offer flow. The flow opens only when its condition holds; one action runs as it opens and the
 * other when it is closed.
 */
class NavigationPopUpWhenLargeFinishHandlerActivity : SshBaseFragmentActivity() {

    /**
     * IntroOffer is the only flow with screens; AlternateOffer, like a missing extra, maps to null
     * in onCreate.
     */
    sealed class Flow : Parcelable {
        @Parcelize
        object IntroOffer : Flow()

        @Parcelize
        object AlternateOffer : Flow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screens = when (readFlow()) {
            Flow.IntroOffer -> INTRO_OFFER_SCREENS
            else -> null
        }
        showFlowScreens(screens)
    }

    /**
     * isFinishing is false when the activity is torn down only to be recreated, as on a
     * configuration change, so the callback waits for the real close.
     */
    override fun onDestroy() {
        if (isFinishing) {
            onClosed?.invoke()
            // Clearing the field makes the callback run at most once and drops the reference to
            // whatever it captured.
            onClosed = null
        }
        super.onDestroy()
    }

    /**
     * On API 33 and later the typed lookup is used, and before that the deprecated untyped one; an
     * absent extra gives null.
     */
    private fun readFlow(): Flow? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_FLOW, Flow::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(EXTRA_FLOW)
        }

    companion object {
        private const val EXTRA_FLOW = "flow"
        private const val FRAGMENTS = "com.server.auditor.ssh.client.fragments"

        /**
         * The offer, the survey that earns the server's trial, the students offer with its error screens, and the
         * congratulations they end in.
         */
        private val INTRO_OFFER_SCREENS = listOf(
            FlowScreen(
                R.id.introductoryOfferScreen, "$FRAGMENTS.IntroductoryOfferScreen", mapOf(
                    R.id.action_introductoryOfferScreen_to_introductoryOfferBeforeSurveyScreen to R.id.introductoryOfferBeforeSurveyScreen,
                    R.id.action_to_introductoryOfferCongratulationsScreen to R.id.introductoryOfferCongratulationsScreen
                )
            ),
            FlowScreen(
                R.id.introductoryOfferBeforeSurveyScreen, "$FRAGMENTS.IntroductoryOfferBeforeSurveyScreen",
                mapOf(R.id.action_introductoryOfferBeforeSurveyScreen_to_introductoryOfferSurveyScreen to R.id.introductoryOfferSurveyScreen)
            ),
            FlowScreen(
                R.id.introductoryOfferSurveyScreen, "$FRAGMENTS.IntroductoryOfferSurveyScreen", mapOf(
                    R.id.action_to_introductoryOfferCongratulationsScreen to R.id.introductoryOfferCongratulationsScreen,
                    R.id.action_introductoryOfferSurveyScreen_to_freeForStudentsScreen to R.id.introductoryOfferFreeForStudentsScreen
                )
            ),
            FlowScreen(
                R.id.introductoryOfferFreeForStudentsScreen, "$FRAGMENTS.IntroductoryOfferFreeForStudentsScreen", mapOf(
                    R.id.action_to_introductoryOfferCongratulationsScreen to R.id.introductoryOfferCongratulationsScreen,
                    R.id.action_introductoryOfferFreeForStudentsScreen_to_introductoryOfferNetworkErrorScreen to
                        R.id.introductoryOfferNetworkErrorScreen,
                    R.id.action_introductoryOfferFreeForStudentsScreen_to_introductoryOfferServiceUnavailableScreen to
                        R.id.introductoryOfferServiceUnavailableScreen
                )
            ),
            FlowScreen(R.id.introductoryOfferNetworkErrorScreen, "$FRAGMENTS.IntroductoryOfferNetworkErrorScreen"),
            FlowScreen(R.id.introductoryOfferServiceUnavailableScreen, "$FRAGMENTS.IntroductoryOfferServiceUnavailableScreen"),
            FlowScreen(R.id.introductoryOfferCongratulationsScreen, "$FRAGMENTS.IntroductoryOfferCongratulationsScreen"),
        )

        /**
         * Shared by every instance and every start call: start writes it, and onDestroy reads and
         * clears it.
         */
        private var onClosed: (() -> Unit)? = null

        @JvmStatic
        fun start(
            context: Context,
            flow: Flow,
            condition: () -> Boolean,
            onOpened: () -> Unit,
            onClosed: () -> Unit
        ) {
            // When the condition fails, neither callback runs and no activity starts.
            if (!condition()) {
                return
            }
            // onOpened runs synchronously on the caller's thread, before the activity is started.
            onOpened()
            // Stored before startActivity, so it is in place by the time this activity can be
            // destroyed.
            this.onClosed = onClosed
            val intent = Intent(context, NavigationPopUpWhenLargeFinishHandlerActivity::class.java)
            intent.putExtra(EXTRA_FLOW, flow)
            context.startActivity(intent)
        }
    }
}
