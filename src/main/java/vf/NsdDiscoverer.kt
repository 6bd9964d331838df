/*
 * Discovery and resolution share state keyed by which DiscoveryListener wrapper is current.
 * startDiscovery stops any earlier run, wraps the caller's listener and makes the wrapper current.
 * Found services join pendingServices. resolveNext takes one only when no resolve is running, and
 * onResolved clears that flag, passes the resolved service on and takes the next. A resolve begun
 * under an older discovery still holds the flag, so when it finishes it restarts the current
 * discovery's queue.
 */
package vf

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Handler
import android.os.Looper

/**
 * Looks for SSH services on the local network and hands each one, resolved to its host address
 * and port, to the listener. The platform calls back on its own thread; every callback reaches the
 * listener on the main thread. Found services are resolved one at a time, as older platforms
 * refuse a second resolve while one is running.
 */
class NsdDiscoverer(context: Context) {

    private val nsdManager = context.applicationContext.getSystemService(Context.NSD_SERVICE) as NsdManager
    private val mainHandler = Handler(Looper.getMainLooper())
    private val pendingServices = ArrayDeque<NsdServiceInfo>()
    private var activeDiscovery: NsdManager.DiscoveryListener? = null
    private var isResolving = false
    /**
     * The caller's listener for the current discovery, which lets a leftover resolve carry on with
     * that discovery's queue.
     */
    private var activeListener: NsdManager.DiscoveryListener? = null

    fun startDiscovery(listener: NsdManager.DiscoveryListener) {
        // Stopping first empties the previous run's queue, so pendingServices only holds services
        // of the discovery about to start.
        stop()
        val discovery = object : NsdManager.DiscoveryListener {
            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) = onMain {
                // Cleared so that a later stop does not ask the manager to stop a discovery that
                // never started.
                if (activeDiscovery === this) {
                    activeDiscovery = null
                }
                listener.onStartDiscoveryFailed(serviceType, errorCode)
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) = onMain {
                listener.onStopDiscoveryFailed(serviceType, errorCode)
            }

            override fun onDiscoveryStarted(serviceType: String) = onMain {
                listener.onDiscoveryStarted(serviceType)
            }

            override fun onDiscoveryStopped(serviceType: String) = onMain {
                listener.onDiscoveryStopped(serviceType)
            }

            override fun onServiceFound(serviceInfo: NsdServiceInfo) = onMain {
                // Callbacks are posted, so one may arrive after a stop or restart; a wrapper that
                // is no longer current is ignored.
                if (activeDiscovery === this) {
                    pendingServices.addLast(serviceInfo)
                    resolveNext(this, listener)
                }
            }

            override fun onServiceLost(serviceInfo: NsdServiceInfo) = onMain {
                listener.onServiceLost(serviceInfo)
            }
        }
        activeDiscovery = discovery
        activeListener = listener
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discovery)
    }

    /**
     * Stops the running discovery; does nothing when none is running.
     */
    fun stop() {
        val discovery = activeDiscovery ?: return
        activeDiscovery = null
        pendingServices.clear()
        nsdManager.stopServiceDiscovery(discovery)
    }

    private fun resolveNext(discovery: NsdManager.DiscoveryListener, listener: NsdManager.DiscoveryListener) {
        if (isResolving || activeDiscovery !== discovery) {
            return
        }
        val serviceInfo = pendingServices.removeFirstOrNull() ?: return
        isResolving = true
        nsdManager.resolveService(serviceInfo, object : NsdManager.ResolveListener {
            override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) = onMain {
                onResolved(discovery, listener, null)
            }

            override fun onServiceResolved(serviceInfo: NsdServiceInfo) = onMain {
                onResolved(discovery, listener, serviceInfo)
            }
        })
    }

    private fun onResolved(
        discovery: NsdManager.DiscoveryListener,
        listener: NsdManager.DiscoveryListener,
        serviceInfo: NsdServiceInfo?
    ) {
        isResolving = false
        // This resolve began under an earlier discovery, so its result is dropped. The current
        // discovery's own resolveNext calls returned while the flag was set, so its queue is
        // started here.
        if (activeDiscovery !== discovery) {
            val current = activeDiscovery ?: return
            resolveNext(current, activeListener ?: return)
            return
        }
        // A failed resolve passes null. That case and a service without a host are skipped, and
        // the queue goes on.
        if (serviceInfo?.host != null) {
            listener.onServiceFound(serviceInfo)
        }
        resolveNext(discovery, listener)
    }

    private fun onMain(block: () -> Unit) {
        // Posting defers the block even on the main thread, so these callbacks touch the queue and
        // flags only there.
        mainHandler.post(block)
    }

    companion object {
        private const val SERVICE_TYPE = "_ssh._tcp"
    }
}
