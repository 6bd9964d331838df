package com.server.auditor.ssh.client.widget

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import databinding.NoAccountMenuHeaderBinding

class NoAccountMenuHeader : ConstraintLayout {

    private var _binding: NoAccountMenuHeaderBinding? = null

    /**
     * Throws if accessed before the three-argument constructor has inflated the layout.
     */
    private val binding: NoAccountMenuHeaderBinding
        get() = _binding ?: throw IllegalStateException()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Inflating with attachToRoot true adds the layout's views directly under this
        // ConstraintLayout.
        _binding = NoAccountMenuHeaderBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Showing the header asks its row to be measured again: a layout pass that ran while the header was hidden
     * can clear the row's request, and a ConstraintLayout reads only the children that ask, so the row stayed 0 px.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) _binding?.root?.requestLayout()
    }

    fun setOnBellClickListener(listener: OnClickListener) {
        binding.notificationBell.setOnClickListener(listener)
    }

    fun hideNotificationViews() {
        binding.securityAlertLabel.visibility = View.GONE
        binding.notificationBell.visibility = View.GONE
    }

    /**
     * Stopping first makes a running animation restart from the beginning; a drawable that is not
     * Animatable throws ClassCastException.
     */
    fun restartAnimation() {
        (binding.animatedImage.drawable as Animatable).stop()
        (binding.animatedImage.drawable as Animatable).start()
    }

    fun showNotificationViews() {
        binding.securityAlertLabel.visibility = View.VISIBLE
        binding.notificationBell.visibility = View.VISIBLE
    }

    fun setDotType(dotType: String) {
        binding.notificationBell.setBellType(dotType)
    }
}
