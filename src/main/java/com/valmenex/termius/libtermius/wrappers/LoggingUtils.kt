package com.valmenex.termius.libtermius.wrappers

import com.valmenex.termius.libtermius.ConnectionLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Turns connection log lines into the text the connection dialog and the session list show.
 */
object LoggingUtils {

    object Formatting {

        /**
         * One line an entry: time, level when it is a warning or an error, and the message.
         */
        @JvmStatic
        fun formatEntries(entries: List<ConnectionLogger.Entry>?): String =
            entries.orEmpty().joinToString("\n") { formatLine(it) }

        /**
         * The entry's message; empty for no entry.
         */
        @JvmStatic
        fun formatEntry(entry: ConnectionLogger.Entry?): String = entry?.message ?: ""

        private fun formatLine(entry: ConnectionLogger.Entry): String {
            val time = SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(Date(entry.time))
            return when (entry.level) {
                ConnectionLogger.Level.ERROR, ConnectionLogger.Level.WARN -> "$time ${entry.level}: ${entry.message}"
                else -> "$time ${entry.message}"
            }
        }
    }
}
