/*
 * Debounces a progress dialog: scheduleShow shows it after showDelay milliseconds and scheduleHide
 * dismisses it after hideDelay, so an operation that ends within showDelay never displays it. Each
 * call cancels the opposite pending job, and both jobs switch to the main thread before touching
 * the dialog.
 */
package com.server.auditor.ssh.client.widget

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DelayedDialogController(
    private val progressDialog: AlertDialog,
    private val showDelay: Long = 500,
    private val hideDelay: Long = 250
) {
    companion object

    private var showJob: Job? = null
    private var hideJob: Job? = null

    private fun showDialog() {
        // This check and the one in dismissDialog make a redundant show or dismiss do nothing.
        if (!progressDialog.isShowing) {
            progressDialog.show()
        }
    }

    private fun dismissDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    fun scheduleShow() {
        hideJob?.cancel()
        hideJob = null

        showJob?.cancel()
        // Cancelling and relaunching restarts the wait, so repeated calls keep pushing the show
        // back by another showDelay.
        showJob = CoroutineScope(
            Dispatchers.Default
        ).launch {
            delay(showDelay)
            withContext(
                Dispatchers.Main
            ) {
                showDialog()
            }
        }
    }

    fun scheduleHide() {
        showJob?.cancel()
        showJob = null

        // A hide that is already pending keeps its original delay.
        if (hideJob?.isActive != true) {
            hideJob?.cancel();
            hideJob = CoroutineScope(
                Dispatchers.Default
            ).launch {
                delay(hideDelay)
                withContext(
                    Dispatchers.Main
                ) {
                    dismissDialog()
                }
            }
        }
    }

}
