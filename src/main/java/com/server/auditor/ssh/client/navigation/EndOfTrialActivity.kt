package com.server.auditor.ssh.client.navigation

import analytics.Analytics
import analytics.AnalyticsScreen
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity

/**
 * Opened where a feature comes with the paid plans: shows the plans, where Pro is bought or restored, or a team
 * trial starts (the team's name and colleagues, then its creation). The source and the feature's screen type are
 * reported when it opens.
 */
class EndOfTrialActivity : SshBaseFragmentActivity() {

    enum class Source {
        Onboarding,
        PROFILE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = readExtra(EXTRA_SOURCE, Source::class.java)
        val screenType = readExtra(EXTRA_SCREEN_TYPE, AnalyticsScreen.ScreenType::class.java)
        Analytics.getInstance().reportEndOfTrialScreenShown(source?.name, screenType)
        showFlowScreens(END_OF_TRIAL_PLANS_SCREENS + END_OF_TRIAL_TEAM_TRIAL_SCREENS)
    }

    private fun <T : java.io.Serializable> readExtra(name: String, type: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(name, type)
        } else {
            @Suppress("DEPRECATION")
            type.cast(intent.getSerializableExtra(name))
        }

    companion object {
        private const val EXTRA_SOURCE = "source"
        private const val EXTRA_SCREEN_TYPE = "screen_type"
        private const val SEE_PLANS_REQUEST = 115

        fun start(activity: Activity, source: Source, screenType: AnalyticsScreen.ScreenType) {
            val intent = Intent(activity, EndOfTrialActivity::class.java)
            intent.putExtra(EXTRA_SOURCE, source)
            intent.putExtra(EXTRA_SCREEN_TYPE, screenType)
            activity.startActivity(intent)
        }
    }
}
