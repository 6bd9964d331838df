/*
 * Wraps the system clipboard for one Context. copy turns the label and text into a plain-text clip
 * and sets it as the primary clip. getText reads back only the first item.
 */
package com.server.auditor.ssh.client.help

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class ClipboardHelper(
    private val context: Context
) {
    fun getClipboardManager(): ClipboardManager {
        return context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    fun createPlainClip(label: String, text: String): ClipData {
        return ClipData.newPlainText(label, text)
    }

    fun copy(label: String, text: String) {
        getClipboardManager().setPrimaryClip(createPlainClip(label, text))
    }

    /**
     * The clipboard's first item as text, or "" when the clipboard is empty.
     */
    fun getText(): String {
        val clip = getClipboardManager().primaryClip ?: return ""
        if (clip.itemCount == 0) return ""
        // coerceToText turns non-text items such as URIs or intents into text, and a null result
        // becomes an empty string.
        return clip.getItemAt(0).coerceToText(context)?.toString() ?: ""
    }
}
