/*
 * Shows the details of one used-host history entry and lets the user reconnect to it, add it to
 * hosts or delete it. newInstance packs the UsedHost and a ResultReceiver into the arguments.
 * onCreateView reads the host back, and onViewCreated fills the static rows from its properties
 * and observes the HistoryItemViewModel LiveData for the changing rows. Reconnecting starts a
 * session through TerminalConnectionManager, whose callback stores the new connectionId. Event-bus
 * events, received only between onStart and onStop, refresh the view model and restore the menu,
 * and a SessionConnectedEvent for this connection pops the fragment off the back stack.
 */
package hostdetails

import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import analytics.Analytics
import analytics.AnalyticsScreen
import base.BaseFragment
import contracts.ProxyEditorContract
import com.server.auditor.ssh.client.fragments.history.HistoryItemViewModel
import connection.ConnectionType
import connectionstate.ConnectionStatus
import com.server.auditor.ssh.client.models.UsedHost
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties
import events.SessionConnectedEvent
import databinding.FragmentHostDetailsBinding
import app.di.ServiceLocator
import app.history.PairListJsonConverter
import events.UsedHostEvent
import org.greenrobot.eventbus.Subscribe
import app.util.CoreHolder
import app.util.NetworkUtils

class HostDetailsFragment : BaseFragment(), ProxyEditorContract {

    /**
     * Turns the JSON in environmentVariables into key/value pairs for the environment row built in
     * onViewCreated.
     */
    private val variableParser = PairListJsonConverter(ServiceLocator.jsonConfig)

    private var binding: FragmentHostDetailsBinding? = null
    /**
     * Throws IllegalStateException when read before onCreateView has assigned binding.
     */
    private val bindingNonNull get() = requireBinding()

    /**
     * Zero means no known connection, and onSessionConnected ignores events while it is zero. It
     * starts as the host id from the arguments and is replaced by the session id once a reconnect
     * starts.
     */
    private var connectionId: Long = 0
    /**
     * Assigned in onCreateView only when the "connection_bundle" argument is present, and
     * onViewCreated reads it unconditionally, so the fragment must be built through newInstance.
     */
    private lateinit var currentUsedHost: UsedHost
    private lateinit var historyItemViewModel: HistoryItemViewModel

    private var reconnectButton: ImageView? = null
    private var addToHostItem: MenuItem? = null
    private var deleteItem: MenuItem? = null

    /**
     * Spins without end until clearAnimation is called in resetReconnectButton or onStop.
     */
    private lateinit var reconnectRotation: Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model and the animation are set only while an activity is attached; without
        // one, the later lateinit reads would throw.
        activity?.let {
            historyItemViewModel = ViewModelProvider(this).get(HistoryItemViewModel::class.java)
            val reconnectRotation = AnimationUtils.loadAnimation(it, R.anim.rotate_reconnect)
            reconnectRotation.repeatCount = Animation.INFINITE
            this.reconnectRotation = reconnectRotation
        }
        // Without this call onCreateOptionsMenu is never invoked, and the menu item fields stay
        // null.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connection_editor_menu, menu)
        bindMenuItems(menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Keeps the add and delete items so their enabled state can be toggled. The reconnect item
     * gets a custom ImageView action view so the click can animate that view, and the item's icon
     * is copied onto it.
     */
    private fun bindMenuItems(menu: Menu) {
        val reconnectItem = menu.findItem(R.id.reconnect)
        addToHostItem = menu.findItem(R.id.add_to_host)
        deleteItem = menu.findItem(R.id.delete)
        reconnectItem.setActionView(R.layout.reconnect_image_view)
        val actionView = reconnectItem.actionView as ImageView
        reconnectButton = actionView
        reconnectButton?.setImageDrawable(reconnectItem.icon)
        reconnectButton?.setOnClickListener(this::onReconnectClicked)
    }

    /**
     * Enters a busy state: the button spins and loses its listener so a second tap cannot enqueue
     * another session. Add and delete stay disabled until resetReconnectButton or onStop undoes
     * it.
     */
    private fun onReconnectClicked(view: View) {
        view.startAnimation(reconnectRotation)
        reconnectButton?.setOnClickListener(null)
        addToHostItem?.isEnabled = false
        deleteItem?.isEnabled = false
        startTerminalSession()
    }

    /**
     * Exact inverse of onReconnectClicked, run from the bus handlers once the connection has left
     * the connecting state.
     */
    private fun resetReconnectButton() {
        reconnectButton?.clearAnimation()
        reconnectButton?.setOnClickListener(this::onReconnectClicked)
        addToHostItem?.isEnabled = true
        deleteItem?.isEnabled = true
    }

    override fun getTitleResId(): Int {
        return R.string.connect_to
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The key must match the one written in attachArguments. With no argument, connectionId
        // stays 0 and currentUsedHost stays uninitialized.
        arguments?.getParcelable<UsedHost>("connection_bundle")?.let {
            currentUsedHost = it
            connectionId = it.id
        }

        binding = FragmentHostDetailsBinding.inflate(inflater, container, false)

        // Posts false when the view is created, and onDestroyView posts true, so the two posts
        // always come as a pair.
        CoreHolder.getCore().post(UsedHostEvent(false))
        return wrapInLayout(bindingNonNull.root)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        CoreHolder.getCore().post(UsedHostEvent(true))
    }

    @Subscribe
    fun onHistoryUpdated(@Suppress("UNUSED_PARAMETER") e: HistoryEvent) {
        // The Long id is truncated to Int because SessionManager looks connections up by Int.
        val activeConnection = SessionManager.getInstance().getActiveConnection(connectionId.toInt())
        activeConnection?.let {
            // While the status is still connecting, the spinner and disabled items are kept.
            if (it.connectionStatus != ConnectionStatus.connecting) {
                resetReconnectButton()
            }
            val context = TermiusApplication.getAppContext()
            historyItemViewModel.update(context, it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.add_to_host -> onCloseWithResult()
            R.id.delete -> onDeleteSelected()
            else -> super.onOptionsItemSelected(item)
        }
    }

    @Subscribe
    fun onSessionConnected(event: SessionConnectedEvent) {
        // Skips events for other connections and any event before an id is known. A match
        // refreshes the view model and then pops this fragment synchronously.
        if (connectionId > 0 && connectionId == event.connectionId) {
            val activeConnection = SessionManager.getInstance().getActiveConnection(connectionId.toInt())
            activeConnection?.let {
                if (it.connectionStatus != ConnectionStatus.connecting) {
                    resetReconnectButton()
                }
                val context = TermiusApplication.getAppContext()
                historyItemViewModel.update(context, it)
            }
            requireActivity().supportFragmentManager.popBackStackImmediate()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop limits event delivery to the started state.
        // onStop therefore also restores the button and items, since the event that would reset
        // them may arrive while the fragment is unregistered.
        CoreHolder.getCore().register(this)
    }

    override fun onStop() {
        CoreHolder.getCore().unregister(this)
        reconnectButton?.let {
            it.setOnClickListener(this::onReconnectClicked)
            it.clearAnimation()
        }
        addToHostItem?.isEnabled = true
        deleteItem?.isEnabled = true
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = TermiusApplication.getAppContext()
        historyItemViewModel.update(context, currentUsedHost)

        // Builds one "key=value" line per pair; for example, pairs (LANG, C) and (TERM, xterm)
        // give "LANG=C\nTERM=xterm". If the JSON holds no pairs, the LiveData value is left as it
        // was.
        if (!TextUtils.isEmpty(currentUsedHost.safeSshProperties.environmentVariables)) {
            val counter = StringBuilder()
            for (envVar in variableParser.fromJson(currentUsedHost.safeSshProperties.environmentVariables)) {
                if (counter.isNotEmpty()) {
                    counter.append("\n")
                }
                counter.append(envVar.first).append("=").append(envVar.second)
            }

            if (!TextUtils.isEmpty(counter)) {
                historyItemViewModel.environmentVariable.value = counter.toString()
            }
        } else {
            historyItemViewModel.environmentVariable.value = null
        }

        var localProperties: LocalProperties? = null
        var remoteProperties: ConnectionRemoteProperties? = null

        // At most one of the two property holders is set. Any other type leaves both null, which
        // hides the local path, port, username, password and proxy rows below.
        when (currentUsedHost.type) {
            ConnectionType.ssh -> remoteProperties = currentUsedHost.sshProperties
            ConnectionType.telnet -> remoteProperties = currentUsedHost.telnetProperties
            ConnectionType.local -> localProperties = currentUsedHost.localProperties
            else -> {
                // Do nothing
            }
        }

        // Observers are bound to viewLifecycleOwner, so they detach at onDestroyView and
        // bindingNonNull is read only while a view exists. A null or empty value hides a row, and
        // any other value shows it with the text.
        historyItemViewModel.environmentVariable.observe(viewLifecycleOwner, object : Observer<String?> {

            override fun onChanged(envVarString: String?) {
                display(envVarString)
            }

            private fun display(envVarString: String?) {
                if (envVarString.isNullOrEmpty()) {
                    bindingNonNull.environmentVariablesLayout.visibility = View.GONE
                } else {
                    bindingNonNull.environmentVariablesLayout.visibility = View.VISIBLE
                    bindingNonNull.environmentVariables.text = envVarString
                }
            }
        })

        historyItemViewModel.alias.observe(viewLifecycleOwner, object : Observer<CharSequence?> {
            override fun onChanged(charSequence: CharSequence?) {
                display(charSequence)
            }

            private fun display(alias: CharSequence?) {
                bindingNonNull.alias.text = alias
            }
        })

        historyItemViewModel.errorMessage.observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(message: String?) {
                display(message)
            }

            private fun display(message: String?) {
                if (message.isNullOrEmpty()) {
                    bindingNonNull.errorMessageLayout.visibility = View.GONE
                } else {
                    bindingNonNull.errorMessageLayout.visibility = View.VISIBLE
                    bindingNonNull.errorMessage.text = message
                }
            }
        })

        historyItemViewModel.status.observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(status: String?) {
                display(status)
            }

            private fun display(status: String?) {
                bindingNonNull.status.text = status
            }
        })

        historyItemViewModel.connectionTime.observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(connectionTime: String?) {
                display(connectionTime)
            }

            private fun display(connectionTime: String?) {
                if (connectionTime.isNullOrEmpty()) {
                    bindingNonNull.connectionTimeLayout.visibility = View.GONE
                } else {
                    bindingNonNull.connectionTimeLayout.visibility = View.VISIBLE
                    bindingNonNull.connectionTime.text = connectionTime
                }
            }
        })

        historyItemViewModel.relativeDate.observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(date: String?) {
                display(date)
            }

            private fun display(date: String?) {
                if (date.isNullOrEmpty()) {
                    bindingNonNull.dateLayout.visibility = View.GONE
                } else {
                    bindingNonNull.dateLayout.visibility = View.VISIBLE
                    bindingNonNull.date.text = date
                }
            }
        })

        // The host row appears only for non-local types that have a non-empty host.
        if (currentUsedHost.type != ConnectionType.local) {
            if (!TextUtils.isEmpty(currentUsedHost.host)) {
                bindingNonNull.hostLayout.visibility = View.VISIBLE
                bindingNonNull.host.text = currentUsedHost.host
            } else {
                bindingNonNull.hostLayout.visibility = View.GONE
            }
        } else {
            bindingNonNull.hostLayout.visibility = View.GONE
        }

        describeConnectionType(currentUsedHost).let {
            if (!it.isNullOrEmpty()) {
                bindingNonNull.connectionTypeLayout.visibility = View.VISIBLE
                bindingNonNull.connectionType.text = it
            } else {
                bindingNonNull.connectionTypeLayout.visibility = View.GONE
            }
        }

        // The mosh row follows safeSshProperties alone, whatever the connection type.
        if (currentUsedHost.safeSshProperties.isUseMosh) {
            bindingNonNull.moshCommandLayout.visibility = View.VISIBLE
            bindingNonNull.moshCommand.text = currentUsedHost.safeSshProperties.moshServerCommand
        } else {
            bindingNonNull.moshCommandLayout.visibility = View.GONE
        }

        if (localProperties == null) {
            bindingNonNull.localPathLayout.visibility = View.GONE
        } else {
            bindingNonNull.localPathLayout.visibility = View.VISIBLE
            bindingNonNull.localPath.text = localProperties.localPath
        }

        // Port is always shown for remote types, using portOrDefaultValue. The password is shown
        // only in the masked form from NetworkUtils.maskPassword, and the proxy through its
        // toString.
        if (remoteProperties != null) {
            bindingNonNull.portLayout.visibility = View.VISIBLE
            bindingNonNull.port.text = remoteProperties.portOrDefaultValue.toString()

            if (!remoteProperties.user.isNullOrEmpty()) {
                bindingNonNull.usernameLayout.visibility = View.VISIBLE
                bindingNonNull.username.text = remoteProperties.user
            } else {
                bindingNonNull.usernameLayout.visibility = View.GONE
            }

            if (!remoteProperties.password.isNullOrEmpty()) {
                bindingNonNull.passwordLayout.visibility = View.VISIBLE
                bindingNonNull.password.text = NetworkUtils.maskPassword(remoteProperties.password)
            } else {
                bindingNonNull.passwordLayout.visibility = View.GONE
            }

            if (remoteProperties.proxy != null) {
                bindingNonNull.proxyLayout.visibility = View.VISIBLE
                bindingNonNull.proxy.text = remoteProperties.proxy.toString()
            } else {
                bindingNonNull.proxyLayout.visibility = View.GONE
            }
        } else {
            bindingNonNull.portLayout.visibility = View.GONE
            bindingNonNull.usernameLayout.visibility = View.GONE
            bindingNonNull.passwordLayout.visibility = View.GONE
            bindingNonNull.proxyLayout.visibility = View.GONE
        }
    }

    private fun startTerminalSession() {
        // The queued start reports the new connection's Int id to onSessionStarted.
        TerminalConnectionManager.enqueueStartTerminalSession(currentUsedHost, this::onSessionStarted)
    }

    /**
     * Storing the id lets onSessionConnected and onHistoryUpdated match later events to this
     * session.
     */
    private fun onSessionStarted(connectionId: Int) {
        val context = TermiusApplication.getAppContext()
        historyItemViewModel.update(context, SessionManager.getInstance().getActiveConnection(connectionId))
        this.connectionId = connectionId.toLong()
    }

    /**
     * SSH with mosh enabled gives the localized mosh string, and plain SSH, local and telnet give
     * the enum constant's toString. Any other type gives null, which hides the connection type
     * row.
     */
    private fun describeConnectionType(host: UsedHost): String? {
        var result: String? = null
        when (host.type) {
            ConnectionType.ssh -> {
                if (host.safeSshProperties.isUseMosh) {
                    result = getString(R.string.mosh)
                } else {
                    result = ConnectionType.ssh.toString()
                }
            }

            ConnectionType.local, ConnectionType.telnet -> {
                result = host.type.toString()
            }

            else -> {
                // Do nothing
            }
        }

        return result
    }

    /**
     * Tracks the history screen and sends result code 0 with no data to the receiver given to
     * newInstance. Returning true marks the menu selection as handled.
     */
    private fun onCloseWithResult(): Boolean {
        Analytics.getInstance().trackScreen(AnalyticsScreen.Page.HISTORY)
        val receiver = requireArguments().getParcelable("result_receiver_bundle") as ResultReceiver?
        receiver?.send(0, null)
        return true
    }

    /**
     * The dialog helper carries out the deletion; returning true marks the selection as handled.
     */
    private fun onDeleteSelected(): Boolean {
        HistoryUtils.showDeleteDialog(this, currentUsedHost)
        return true
    }

    private fun requireBinding(): FragmentHostDetailsBinding {
        return binding ?: throw IllegalStateException()
    }

    companion object {
        /**
         * The only shown way to supply the "connection_bundle" and "result_receiver_bundle"
         * arguments that onCreateView and onCloseWithResult read.
         */
        fun newInstance(usedHost: UsedHost, resultReceiver: ResultReceiver): Fragment {
            return attachArguments(HostDetailsFragment(), usedHost, resultReceiver)
        }

        private fun attachArguments(fragment: Fragment,
                                    usedHost: UsedHost,
                                    resultReceiver: ResultReceiver): Fragment {
            val args = Bundle()
            args.putParcelable("connection_bundle", usedHost)
            args.putParcelable("result_receiver_bundle", resultReceiver)
            fragment.arguments = args
            return fragment
        }
    }
}
