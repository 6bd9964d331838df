/*
 * Builds Material snackbars tinted with the app's colour resources for background, text and
 * action. Every public method ends in the two make overloads, and the error variants then recolour
 * the text from the theme. None of them calls show, so the caller adds any action and shows the
 * result.
 */
package app.util

import android.content.Context
import extensions.getAttributeColor
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R

/**
 * Builds snackbars in the app's colours; the caller adds any action and shows them.
 */
class SnackbarHelper {

    companion object {

        /**
         * Resolves the string first, so both overloads tint the same way.
         */
        fun make(context: Context, view: View, @StringRes messageRes: Int, duration: Int): Snackbar =
            make(context, view, context.getString(messageRes), duration)

        fun make(context: Context, view: View, message: CharSequence, duration: Int): Snackbar {
            // Snackbar.make searches upward from this view for a parent to show in, so any view
            // inside the screen's layout will do.
            val snackbar = Snackbar.make(view, message, duration)
            snackbar.setBackgroundTint(ContextCompat.getColor(context, R.color.snackbar_background))
            snackbar.setTextColor(ContextCompat.getColor(context, R.color.snackbar_text))
            snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.snackbar_action))
            return snackbar
        }

        /**
         * A plain message for the user.
         */
        fun createMessageSnackbar(context: Context, view: View, message: CharSequence, duration: Int): Snackbar =
            make(context, view, message, duration)

        /**
         * A message telling of a failure, its text in the theme's error colour.
         */
        fun createErrorSnackbar(context: Context, view: View, message: CharSequence, duration: Int): Snackbar =
            make(context, view, message, duration).also { it.setTextColor(context.getAttributeColor(R.attr.colorError)) }

        /**
         * Builds the same snackbar as createErrorSnackbar and returns it unshown.
         */
        fun showError(context: Context, view: View, message: CharSequence, duration: Int): Snackbar =
            createErrorSnackbar(context, view, message, duration)

        fun showErrorResource(context: Context, view: View, @StringRes messageRes: Int, duration: Int): Snackbar =
            createErrorSnackbar(context, view, context.getString(messageRes), duration)

        /**
         * A message from a string resource, in the plain colours.
         */
        fun showInfo(context: Context, view: View, @StringRes messageRes: Int, duration: Int): Snackbar =
            make(context, view, messageRes, duration)

        /**
         * The plain message snackbar; its colours are those of any other message.
         */
        fun showSuccess(context: Context, view: View, message: CharSequence, duration: Int): Snackbar =
            createMessageSnackbar(context, view, message, duration)
    }
}
