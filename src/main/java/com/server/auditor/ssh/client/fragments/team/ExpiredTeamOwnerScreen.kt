/*
 * Builds the owner's expired-team screen in code, with a title, a subtitle and two buttons stacked
 * vertically, and lets an ExpiredTeamOwnerPresenter drive the text through HostSelectionView
 * callbacks. The downgrade button gives the host ExpiredTeamActivity the DowngradeToStarterPlan
 * action, and the extension button goes to the presenter. showStart asks the presenter for the
 * owner and passes it the subtitle string. The text then comes back through showTitle and
 * showSubtitle.
 */
package com.server.auditor.ssh.client.fragments.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.HostSelectionView
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import com.server.auditor.ssh.client.navigation.ExpiredTeamActivity
import com.server.auditor.ssh.client.presenters.team.ExpiredTeamOwnerPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Told to the owner of a team whose trial has ended: move the team's data to the personal vault, or ask
 * for more time.
 */
class ExpiredTeamOwnerScreen : MvpAppCompatFragment(), HostSelectionView {

    private val presenter by moxyPresenter { ExpiredTeamOwnerPresenter() }

    private lateinit var title: TextView
    private lateinit var subtitle: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        title = TextView(context).apply { id = R.id.expired_team_title; textSize = 20f }
        subtitle = TextView(context)
        val downgrade = Button(context).apply {
            id = R.id.expired_team_downgrade
            setText(R.string.expired_team_downgrade)
            // The cast throws ClassCastException if this fragment is hosted by any activity other
            // than ExpiredTeamActivity.
            setOnClickListener {
                (requireActivity() as ExpiredTeamActivity).showDeactivation(EndOfTeamTrialTargetAction.DowngradeToStarterPlan)
            }
        }
        val requestExtension = Button(context).apply {
            id = R.id.expired_team_request_extension
            setText(R.string.expired_team_request_extension)
            setOnClickListener { presenter.onRequestExtensionClick() }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(title)
            addView(subtitle)
            addView(downgrade)
            addView(requestExtension)
        }
    }

    override fun showStart() {
        presenter.showOwner()
        // The subtitle string is resolved here, where a context exists, and handed to the
        // presenter, which reports a subtitle back through showSubtitle.
        presenter.showOwnerUrl(getString(R.string.expired_team_owner_subtitle))
    }

    override fun showTitle(title: String?) {
        // A null title is formatted as an empty string.
        this.title.text = getString(R.string.expired_team_owner_title, title.orEmpty())
    }

    override fun showSubtitle(subtitle: String?) {
        this.subtitle.text = subtitle
    }

    /**
     * Progress and retry have no views on this screen, so these callbacks do nothing.
     */
    override fun hideProgress() = Unit

    override fun showRetry() = Unit
}
