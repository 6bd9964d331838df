/*
 * Builds its layout in code, with a title, a message and a close button in a vertical column, and
 * lets an ExpiredTeamMemberPresenter fill it through TextInputView callbacks. showError sets the
 * title from its argument and then asks the presenter for the team name, and showMessage sets the
 * message text. closeFlow finishes the activity, and the loading callbacks do nothing.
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
import com.server.auditor.ssh.client.contracts.TextInputView
import com.server.auditor.ssh.client.presenters.team.ExpiredTeamMemberPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Told to a member of a team whose plan has ended: only the owner can renew it.
 */
class ExpiredTeamMemberScreen : MvpAppCompatFragment(), TextInputView {

    private val presenter by moxyPresenter { ExpiredTeamMemberPresenter() }

    /**
     * Assigned in onCreateView. A callback that touches them before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var title: TextView
    private lateinit var message: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // The ids let the presenter's text land in views that can be found by id in tests or saved
        // state.
        title = TextView(context).apply { id = R.id.expired_team_title; textSize = 20f }
        message = TextView(context).apply { id = R.id.expired_team_message }
        val close = Button(context).apply {
            setText(R.string.close)
            setOnClickListener { presenter.showProgress() }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(title)
            addView(message)
            addView(close)
        }
    }

    override fun showError(errorMessage: String?) {
        // A null argument is formatted into the title as an empty string.
        title.text = getString(R.string.expired_team_member_title, errorMessage.orEmpty())
        presenter.showTeamName()
    }

    override fun showMessage(params: String?) {
        message.text = getString(R.string.expired_team_member_message, params.orEmpty())
    }

    /**
     * This screen has no progress view, so both loading callbacks are no-ops.
     */
    override fun showLoading() = Unit

    override fun hideLoading() = Unit

    override fun closeFlow() = requireActivity().finish()
}
