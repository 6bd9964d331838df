/*
 * Toggles a group of views between gone and visible, depending on whether a NestedScrollView's
 * content overflows it, and rechecks on every global layout pass. bind supplies the views.
 * onResume adds the layout listener and onPause removes it, so bind must run before onResume for
 * anything to be registered. onDestroy drops every reference.
 */
package com.server.auditor.ssh.client.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import lifecycle.repeatOnStarted

class ScrollReducer : DefaultLifecycleObserver, ViewTreeObserver.OnGlobalLayoutListener {

    private var scrollView: NestedScrollView? = null
    private var content: ViewGroup? = null
    private val victims: MutableList<View> = mutableListOf()

    /**
     * Scroll view height at the last visibility change, reset to 0 by bind and onDestroy.
     */
    private var lastHeight: Int = 0

    // Hides the victim views while the content is taller than the scroll view, shows them otherwise.
    private fun updateVisibility() {
        val scrollView = this.scrollView
        val content = this.content
        // The first victim's visibility stands for the state of all of them.
        val victim = this.victims.firstOrNull()
        if (scrollView == null || content == null || victim == null) return

        val isOverflow = content.height > scrollView.height
        val isOverflowWas = victim.visibility == View.VISIBLE

        // Acts only when the visibility disagrees with the overflow state and the scroll view
        // height has changed since the last update. For example, with visible victims, content
        // 800, scroll 600 and lastHeight 0, the victims are hidden and lastHeight becomes 600.
        if (isOverflowWas != !isOverflow && lastHeight != scrollView.height) {
            victims.forEach {
                it.visibility = if (isOverflow) View.GONE else View.VISIBLE
            }
            lastHeight = scrollView.height
        }
    }


    fun bind(
        scrollView: NestedScrollView,
        content: ViewGroup,
        vararg victims: View
    ) {
        this.scrollView = scrollView
        this.content = content
        this.victims.clear()
        this.victims.addAll(victims)
        lastHeight = 0
    }

    override fun onDestroy(owner: LifecycleOwner) {
        scrollView = null
        content = null
        victims.clear()
        lastHeight = 0
        super.onDestroy(owner)
    }


    override fun onPause(owner: LifecycleOwner) {
        scrollView?.viewTreeObserver?.removeOnGlobalLayoutListener(this@ScrollReducer)
    }

    override fun onResume(owner: LifecycleOwner) {
        scrollView?.viewTreeObserver?.addOnGlobalLayoutListener(this@ScrollReducer)
    }

    override fun onGlobalLayout() {
        updateVisibility()
    }

}
