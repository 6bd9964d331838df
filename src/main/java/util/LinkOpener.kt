package util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import logging.ExceptionLogger

object LinkOpener {

    /**
     * Opens the address in the browser; when no app can show it, the failure is logged.
     */
    @JvmStatic
    fun openLink(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ExceptionLogger.e(e)
        }
    }
}
