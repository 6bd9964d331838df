/*
 * Reports, through a callback run on the main thread, whether the active network is connected,
 * reading ConnectivityManager on the IO dispatcher.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import com.server.auditor.ssh.client.app.TermiusApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NetworkChecker {

    @JvmStatic
    fun checkConnectivity(callback: (Boolean) -> Unit) {
        val context = TermiusApplication.getAppContext()

        // Each call builds its own scope that nothing here cancels, so the callback fires once per
        // call whenever the lookup ends.
        CoroutineScope(Dispatchers.IO).launch {
            val connectivityManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo

            withContext(Dispatchers.Main) {
                // No active network at all reports false.
                callback(activeNetwork != null && activeNetwork.isConnected)
            }
        }
    }
}
