/*
 * Shows one known-host entry (its host string and key) and lists the saved hosts whose address
 * matches it. newInstance stores the KnownHost in the arguments, and knownHost reads it lazily.
 * onCreateView inflates the binding and calls loadHeader. Its started-lifecycle block fills the
 * header, loads matching hosts off the main thread into hosts, and builds the list adapter from
 * them. A tapped row opens the host at the same index in hosts, so the adapter must be built from
 * that list in the same order.
 */
package app.knownhosts.ui

import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.KnownHostsBinding
import app.di.DependencyContainer
import app.hosts.DragCallbacks
import app.hosts.HostContainer
import app.hosts.ListItem
import app.hosts.StateChangeListener
import app.hosts.list.ConnectionsRecyclerAdapter
import app.onboarding.screens.ListLayoutHelper
import app.onboarding.screens.TermiusButtonScope
import app.util.CoreHolder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.KnownHost
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import contracts.ProxyEditorContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lifecycle.repeatOnStarted
import base.BaseFragment

class KnownHostsFragment2 : BaseFragment(), ProxyEditorContract {

    /**
     * Non-null only between onCreateView and onDestroyView; binding throws IllegalStateException
     * if read outside that window.
     */
    private var _binding: KnownHostsBinding? = null

    private val binding: KnownHostsBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * Resolved on first access, so a missing argument fails there rather than when the fragment is
     * constructed.
     */
    private val knownHost by lazy { readKnownHostArgument() }

    /**
     * Filled by fetchHosts and indexed by row position when a row is tapped.
     */
    private val hosts = mutableListOf<Host>()
    private val recyclerHelper = ListLayoutHelper()

    override fun onDestroyView() {
        super.onDestroyView()
        recyclerHelper.detach()
        // Posts TermiusButtonScope(true), the counterpart of the false that loadHeader posts once
        // the header and hosts are shown.
        CoreHolder.getCore().post(TermiusButtonScope(true))
        _binding = null
    }

    override fun getTitleResId(): Int = R.string.known_hosts_title

    private val hostClickListener = object : DragCallbacks {
        // Does nothing while activity is null; index must be a valid position in hosts, which
        // holds because renderHosts maps that list in order.
        override fun onDragStateChanged(index: Int, checkedChangeListener: StateChangeListener) {
            (activity as SshNavigationDrawerActivity?)?.openHost(hosts[index], false)
        }

        override fun onDragLocation(index: Int, point: Point?, checkedChangeListener: StateChangeListener): Boolean {
            return false
        }

        override fun onDropAllowed(index: Int, checkedChangeListener: StateChangeListener): Boolean {
            return false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = KnownHostsBinding.inflate(inflater, container, false)
        loadHeader()
        return wrapInLayout(binding.root)
    }

    private fun loadHeader() {
        repeatOnStarted {
            // Brackets are stripped for display only, so [::1]:22 is shown as ::1:22.
            binding.hostText.text = knownHost.host.replace("[", "").replace("]", "")
            binding.keyText.text = knownHost.key

            fetchHosts()
            renderHosts()

            CoreHolder.getCore().post(TermiusButtonScope(false))
        }
    }

    private suspend fun fetchHosts() {
        // Keep only the address part: inside IPv6 brackets, or else before the first ':'
        val hostAddressParts = knownHost.host.split(":".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
        val correctHostAddress = if (knownHost.host.startsWith("[")) {
            knownHost.host.substringAfter("[").substringBefore("]")
        } else {
            hostAddressParts[0].replace("[", "").replace("]", "")
        }
        // The database read runs on Dispatchers.IO; the filter is an exact string comparison
        // against each Host.host.
        val hosts = withContext(Dispatchers.IO) {
            DependencyContainer.getInstance().getHostsDbAdapter().itemsForBaseAdapter as List<Host>
        }.filter { correctHostAddress == it.host }
        // The list is replaced rather than appended to, so a repeated run does not duplicate rows.
        this.hosts.clear()
        this.hosts.addAll(hosts)
    }

    private fun renderHosts() = with(binding) {
        // The section is hidden when no saved host matches.
        hostsLayout.visibility = if (hosts.isNotEmpty()) View.VISIBLE else View.GONE
        val hostContainers = hosts.mapTo(ArrayList<ListItem>()) { HostContainer(it) }
        val adapter = ConnectionsRecyclerAdapter(hostContainers, hostClickListener)
        hostsList.adapter = adapter
        recyclerHelper.attach(activity, hostsList)
    }

    private fun readKnownHostArgument(): KnownHost {
        // API 33 and later use the type-safe getParcelable overload; older releases fall back to
        // the deprecated one.
        val value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(KNOWN_HOST_KEY, KnownHost::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable<KnownHost>(KNOWN_HOST_KEY)
        }
        return value ?: throw IllegalArgumentException("KnownHost may not be null")
    }

    companion object {
        const val KNOWN_HOST_KEY = "known_host_key"

        @JvmStatic
        fun newInstance(knownHost: KnownHost) = KnownHostsFragment2().apply {
            val bundle = Bundle()
            bundle.putParcelable(KNOWN_HOST_KEY, knownHost)
            arguments = bundle
        }
    }
}
