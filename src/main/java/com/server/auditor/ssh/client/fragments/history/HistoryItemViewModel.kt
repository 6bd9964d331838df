package com.server.auditor.ssh.client.fragments.history

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.connections.Connection
import connectionstate.ConnectionStatus
import hostdetails.HistoryUtils

/**
 * What the details screen of a history entry shows: its title, times and, while a session of it
 * runs, the session's state.
 */
class HistoryItemViewModel : ViewModel() {

    val alias = MutableLiveData<CharSequence?>()
    val relativeDate = MutableLiveData<String?>()
    val connectionTime = MutableLiveData<String?>()
    val status = MutableLiveData<String?>()
    val errorMessage = MutableLiveData<String?>()
    val environmentVariable = MutableLiveData<String?>()

    /**
     * A null connection, such as a session that is already gone, leaves the values as they are.
     */
    fun update(context: Context, connection: Connection?) {
        if (connection == null) {
            return
        }
        val args = HistoryUtils.buildHistoryArgs(context, connection)
        alias.value = args.getCharSequence("history_item_title")
        relativeDate.value = args.getString("relative_date")
        connectionTime.value = args.getString("history_time")

        // A history entry without a running session has no state to show.
        val connectionStatus = (connection as? ActiveConnection)?.connectionStatus
        status.value = when (connectionStatus) {
            ConnectionStatus.connecting -> context.getString(R.string.connection_status_connecting)
            ConnectionStatus.success -> context.getString(R.string.connection_status_success)
            ConnectionStatus.failed -> context.getString(R.string.connection_status_failed)
            ConnectionStatus.canceled -> context.getString(R.string.connection_status_canceled)
            null -> null
        }
        errorMessage.value = if (connectionStatus == ConnectionStatus.failed) {
            context.getString(R.string.connection_failed_message)
        } else {
            null
        }
    }
}
