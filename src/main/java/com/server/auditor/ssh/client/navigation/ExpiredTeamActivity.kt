/*
 * Hosts the screens of an ended team plan in one frame container and swaps them as whole
 * fragments. The intent's boolean owner extra picks the owner or member screen as the first one.
 * Those screens then call showDeactivation and showDeactivated to move to the progress and success
 * screens, passing the chosen target action. start is the entry point, and it is also callable
 * from Java as a static method.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.team.ExpiredTeamMemberScreen
import com.server.auditor.ssh.client.fragments.team.ExpiredTeamOwnerScreen
import com.server.auditor.ssh.client.fragments.team.TeamDeactivationProgressScreen
import com.server.auditor.ssh.client.fragments.team.TeamSuccessfullyDeactivatedScreen
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import moxy.MvpAppCompatActivity
import navargs.EndOfTeamTrialViewModel

/**
 * The screens of an ended team plan: the owner's (downgrade, extension) or the member's notice.
 */
class ExpiredTeamActivity : MvpAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is built in code and given an id so that replace has a target without a
        // layout file.
        setContentView(FrameLayout(this).apply { id = R.id.expired_team_container })
        // This runs only on a fresh start; after recreation the fragment manager restores the
        // screen on show, and replacing it here would jump back to the first screen.
        if (savedInstanceState == null) {
            show(if (intent.getBooleanExtra(EXTRA_OWNER, false)) ExpiredTeamOwnerScreen() else ExpiredTeamMemberScreen())
        }
    }

    /**
     * Both methods hand the target action to the new fragment as its arguments, through the bundle
     * of EndOfTeamTrialViewModel.
     */
    fun showDeactivation(action: EndOfTeamTrialTargetAction) =
        show(TeamDeactivationProgressScreen().apply { arguments = EndOfTeamTrialViewModel(action).toBundle() })

    fun showDeactivated(action: EndOfTeamTrialTargetAction) =
        show(TeamSuccessfullyDeactivatedScreen().apply { arguments = EndOfTeamTrialViewModel(action).toBundle() })

    /**
     * The replace adds no back stack entry, so Back leaves the activity instead of returning to
     * the previous screen.
     */
    private fun show(screen: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.expired_team_container, screen).commit()
    }

    companion object {
        private const val EXTRA_OWNER = "owner"

        @JvmStatic
        fun start(activity: Activity, owner: Boolean) {
            activity.startActivity(Intent(activity, ExpiredTeamActivity::class.java).putExtra(EXTRA_OWNER, owner))
        }
    }
}
