package com.server.auditor.ssh.client.widget

import android.content.Context
import android.graphics.Canvas
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

class VaultsDividerDecoration(
    context: Context,
    private val leftInsetOverride: Int? = null,
    private val paddingPx: Int = 0
) : DividerItemDecoration(context, VERTICAL) {

    private val divider = drawable

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Both ends are pulled in by paddingPx on top of the parent's own horizontal padding,
        // unless a left inset override is given, which replaces the left end's inset.
        val left = leftInsetOverride ?: (parent.paddingLeft + paddingPx)
        val right = (parent.width - parent.paddingRight - paddingPx)

        (0 until parent.childCount).onEach {
            val child = parent.getChildAt(it)
            val params = child.layoutParams as RecyclerView.LayoutParams

            divider?.also { d ->
                val top = child.bottom + params.bottomMargin
                // The divider thickness is the drawable's own height.
                val bottom = top + d.intrinsicHeight
                d.setBounds(left, top, right, bottom)
                d.draw(canvas)
            }
        }
    }

    fun setTint(@ColorInt color: Int) {
        // Tinting mutates the shared divider drawable, and invalidating it forces a redraw with
        // the new colour.
        divider?.setTint(color)
        divider?.invalidateSelf()
    }
}
