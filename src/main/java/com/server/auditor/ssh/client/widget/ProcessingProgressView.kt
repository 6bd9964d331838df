package com.server.auditor.ssh.client.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * A horizontal progress bar that tells its callback each progress it is set to (0 to 1), so a screen can go on
 * once the progress is full.
 */
class ProcessingProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal,
) : ProgressBar(context, attrs, defStyleAttr) {

    private var callback: ((Float) -> Unit)? = null

    init {
        max = MAX
    }

    fun setCallback(callback: ((Float) -> Unit)?) {
        this.callback = callback
    }

    fun setProgress(progress: Float) {
        setProgress((progress * MAX).toInt())
        callback?.invoke(progress)
    }

    private companion object {
        const val MAX = 100
    }
}
