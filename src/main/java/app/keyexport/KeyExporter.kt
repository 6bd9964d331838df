package app.keyexport

import android.content.ContentResolver
import android.net.Uri
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import io.sentry.instrumentation.file.SentryFileWriter
import java.io.IOException
import java.io.Writer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ExceptionLogger

class KeyExporter(
    private val ioDispatcher: CoroutineDispatcher,
    private val contentResolver: ContentResolver,
    private val exceptionLogger: ExceptionLogger.Logger
) {
    /**
     * Callbacks run on the coroutine context built from Dispatchers.Main, not on ioDispatcher, since
     * withContext returns before they are called. Only IOException is caught: any other failure
     * skips both callbacks.
     */
    fun exportKey(keyToExport: SshKeyDBModel, uri: Uri, callback: ExportCallback) {
        val job = SupervisorJob()
        val scope = CoroutineScope(Dispatchers.Main + job)
        scope.launch {
            // Held outside the IO block so a writer left open by a failed write is still closed below.
            var writer: Writer? = null
            try {
                withContext(ioDispatcher) {
                    val pfd = contentResolver.openFileDescriptor(uri, "w")
                    // A null descriptor skips the write yet still reports success.
                    pfd?.use {
                        writer = SentryFileWriter(it.fileDescriptor)
                        writer?.write(keyToExport.publicKey)
                        writer?.flush()
                        writer?.close()
                        // Cleared after a successful close so the finally block does not close the
                        // writer a second time.
                        writer = null
                    }
                }
                callback.onSuccess()
            } catch (e: IOException) {
                exceptionLogger.e(e)
                callback.onError()
            } finally {
                try {
                    // Runs only when a write or flush threw, leaving the writer open; a close
                    // failure here is logged but does not reach the callback again.
                    writer?.close()
                } catch (e: IOException) {
                    exceptionLogger.e(e)
                }
            }
        }
    }

    interface ExportCallback {
        fun onSuccess()
        fun onError()
    }
}
