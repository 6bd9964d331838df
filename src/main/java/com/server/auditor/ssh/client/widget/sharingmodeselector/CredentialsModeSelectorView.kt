package com.server.auditor.ssh.client.widget.sharingmodeselector

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.server.auditor.ssh.client.R

/**
 * The row that shows how a team host's credentials are used (personal, shared with the team or
 * multikey) and the team they are shared with; a tap asks the callback to offer the modes.
 */
class CredentialsModeSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface Callback {
        fun onModeClicked()
    }

    private val modeText = TextView(context)
    private val teamBadge = TextView(context)
    private var callback: Callback? = null

    init {
        orientation = HORIZONTAL
        isClickable = true
        addView(modeText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(teamBadge, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        teamBadge.visibility = View.GONE
        setOnClickListener { callback?.onModeClicked() }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * A mode this row does not know is shown as it came.
     */
    fun setMode(mode: String) {
        modeText.text = when (mode) {
            "no_credentials_sharing" -> context.getString(R.string.credentials_mode_personal)
            "credentials_sharing" -> context.getString(R.string.credentials_mode_shared)
            "multikey" -> context.getString(R.string.credentials_mode_multikey)
            else -> mode
        }
    }

    fun setTeamName(teamName: String?) {
        teamBadge.text = teamName
    }

    fun setTeamBadgeVisible(visible: Boolean) {
        teamBadge.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
