/*
 * Draws a divider under each visible row of a vertical list, starting where the row's label view
 * begins, so the line lines up with the text rather than the row edge. It reuses the drawable from
 * DividerItemDecoration, and setTint recolors that drawable for all rows.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.graphics.Canvas
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R

class LabelOffsetDecoration(context: Context) : DividerItemDecoration(context, VERTICAL) {

    private val labelDivider = drawable

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val right = (parent.width - parent.paddingRight)

        (0 until parent.childCount).onEach {
            val child = parent.getChildAt(it)
            val label = child.findViewById<TextView>(R.id.label)
            val params = child.layoutParams as RecyclerView.LayoutParams

            labelDivider?.also { d ->
                val top = child.bottom + params.bottomMargin
                // The label's x is measured inside its own parent, not the RecyclerView; for
                // example, left padding 16 plus x 72.4 gives left 88 after truncation, and a row
                // with no label view starts at the padding.
                val left = parent.paddingLeft + (label?.x ?: 0).toInt()
                val bottom = top + d.intrinsicHeight
                d.setBounds(left, top, right, bottom)
                d.draw(canvas)
            }
        }
    }

    fun setTint(@ColorInt color: Int) {
        labelDivider?.setTint(color)
        labelDivider?.invalidateSelf()
    }

    companion object
}
