package com.server.auditor.ssh.client.fragments.connection

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.server.auditor.ssh.client.R

/**
 * The connection flow dialog's state line: the state's icon, the connection's title and, while the
 * connection is under way, a progress indicator. It collapses once the connection is made, and
 * while a host key is asked it shows in the fingerprint mode's colour.
 */
class ConnectionStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private lateinit var icon: ImageView
    private lateinit var title: TextView
    private lateinit var progress: ProgressBar

    /**
     * Whether the progress indicator has gone for good (the connection is made).
     */
    var isCollapsed = false
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        icon = ViewCompat.requireViewById(this, R.id.state_icon)
        title = ViewCompat.requireViewById(this, R.id.state_title)
        progress = ViewCompat.requireViewById(this, R.id.state_progress)
    }

    fun setIcon(drawable: Drawable) {
        icon.setImageDrawable(drawable)
    }

    fun setTitle(text: CharSequence) {
        title.text = text
    }

    fun setProgressVisible(visible: Boolean) {
        progress.visibility = if (visible && !isCollapsed) View.VISIBLE else View.GONE
    }

    /**
     * Hides the progress indicator for good, then runs the action once the line is laid out again.
     */
    fun collapse(action: () -> Unit) {
        isCollapsed = true
        progress.visibility = View.GONE
        post { action() }
    }

    fun enableFingerprintMode() {
        setBackgroundColor(ContextCompat.getColor(context, R.color.connection_flow_fingerprint_mode))
    }

    fun disableFingerprintMode() {
        background = null
    }

    fun createIcon(@DrawableRes iconRes: Int): Drawable =
        AppCompatResources.getDrawable(context, iconRes) ?: throw IllegalArgumentException("No drawable $iconRes")

    fun createConnectedIcon(): Drawable = createIcon(R.drawable.ic_connection_connected)
}
