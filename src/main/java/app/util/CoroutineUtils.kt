package app.util

import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView
import com.server.auditor.ssh.client.models.Identity

/**
 * Small conversions of the config editors' fields.
 */
object CoroutineUtils {

    @JvmStatic
    fun orDefault(value: String?, default: String): String = if (value.isNullOrEmpty()) default else value

    @JvmStatic
    fun getText(text: CharSequence?): String = text?.toString().orEmpty()

    /**
     * An identity that names no one: hidden, with no user name, password or key.
     */
    @JvmStatic
    fun isEmpty(identity: Identity?): Boolean = identity != null && !identity.isVisible &&
        identity.username.isNullOrEmpty() && identity.password.isNullOrEmpty() && identity.sshKey == null

    /**
     * Paints the view's text in a gradient running from startColor to endColor over the text's width.
     */
    @JvmStatic
    fun applyTextGradient(textView: TextView, startColor: Int, endColor: Int) {
        val width = textView.paint.measureText(textView.text.toString())
        textView.paint.shader = LinearGradient(0f, 0f, width, 0f, startColor, endColor, Shader.TileMode.CLAMP)
        textView.invalidate()
    }
}
