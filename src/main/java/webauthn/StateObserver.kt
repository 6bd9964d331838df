/*
 * Turns the connectivity manager's default-network callbacks into a flow of Connected or
 * Disconnected. It sends the current state before registering the callback. Each callback then
 * sends one state, and distinctUntilChanged drops repeats. Collecting registers the callback, and
 * closing the flow unregisters it. Initial is never sent here.
 */
package webauthn

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Follows the device's network connection, which registering a security key through Play services
 * needs.
 */
class StateObserver(context: Context) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    sealed class State {
        object Initial : State()
        object Connected : State()
        object Disconnected : State()
    }

    /**
     * The state now, then each change while collected.
     */
    fun observe(): Flow<State> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(State.Connected)
            }

            override fun onLost(network: Network) {
                // Another network may already be the default, so the active network is read again
                // instead of assuming Disconnected.
                trySend(if (connectivityManager.activeNetwork != null) State.Connected else State.Disconnected)
            }
        }
        trySend(if (connectivityManager.activeNetwork != null) State.Connected else State.Disconnected)
        connectivityManager.registerDefaultNetworkCallback(callback)
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
