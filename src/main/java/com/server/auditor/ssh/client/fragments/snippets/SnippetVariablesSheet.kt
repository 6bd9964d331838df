/*
 * Fragment sheet listing hosts as checkable rows, set up through setters rather than arguments.
 * onCreateView loads the hosts and the initially checked ids once. Row clicks toggle ids in an
 * ordered set, and Done turns that set into links for the callback without closing the sheet.
 */
package com.server.auditor.ssh.client.fragments.snippets

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.DependencyContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.models.SnippetItem

/**
 * Picks the hosts a snippet runs on by default. Only SSH hosts of the snippet's vault are offered;
 * the hosts given as selected start checked. Done hands back one link per checked host, keeping
 * the links that already existed.
 */
class SnippetVariablesSheet : Fragment() {

    /**
     * These fields are read only in onCreateView and onDoneClicked, so the setters must run before
     * the view is created to affect the list.
     */
    private var snippet: SnippetItem? = null
    private var isPanelTerminal = true
    private val selectedHosts = mutableListOf<SnippetHostDBModel>()
    private var encryptedWith: Long? = null
    private var callback: SnippetEditorScreen.SnippetHostsCallback? = null

    private val hosts = mutableListOf<HostDBModel>()
    /**
     * Insertion-ordered, so the links handed back follow the order hosts were checked, initial
     * ones first. Unchecking and rechecking moves a host to the end.
     */
    private val checkedHostIds = linkedSetOf<Long>()

    fun setSnippet(snippet: SnippetItem) {
        this.snippet = snippet
    }

    fun setPanelTerminal(isPanelTerminal: Boolean) {
        this.isPanelTerminal = isPanelTerminal
    }

    fun setSelectedHosts(selectedHosts: List<SnippetHostDBModel>) {
        this.selectedHosts.clear()
        this.selectedHosts.addAll(selectedHosts)
    }

    fun setEncryptedWith(encryptedWith: Long?) {
        this.encryptedWith = encryptedWith
    }

    fun setCallback(callback: SnippetEditorScreen.SnippetHostsCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.snippet_hosts_sheet, container, false)
        loadHosts()
        view.requireViewById<RecyclerView>(R.id.snippet_hosts_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = HostsAdapter()
        }
        view.requireViewById<ImageButton>(R.id.snippet_hosts_close_button).setOnClickListener { close() }
        view.requireViewById<Button>(R.id.snippet_hosts_done_button).setOnClickListener { onDoneClicked() }
        return view
    }

    private fun loadHosts() {
        hosts.clear()
        // A host without an SSH config is left out, and its encryptedWith must equal the sheet's
        // exactly. With a null encryptedWith, only hosts whose own value is null are offered.
        hosts.addAll(
            DependencyContainer.getInstance().hostsDbAdapter.itemListWhichNotDeleted.filter { host ->
                host.sshConfigId != null && host.encryptedWith == encryptedWith
            }
        )
        checkedHostIds.clear()
        // Links with no host, or whose host is not offered, start unchecked and are dropped on
        // Done. Example: with links for hosts 3 and 7 plus one without a host, and hosts 3 and 5
        // offered, only 3 is checked.
        for (link in selectedHosts) {
            val hostId = link.hostId ?: continue
            if (hosts.any { it.idInDatabase == hostId }) checkedHostIds.add(hostId)
        }
    }

    private fun onDoneClicked() {
        // An existing link for the host id is reused as is. A new one gets the snippet's id (null
        // without a snippet) and the sheet's encryptedWith.
        val links = checkedHostIds.map { hostId ->
            selectedHosts.firstOrNull { it.hostId == hostId }
                ?: SnippetHostDBModel(snippet?.id, hostId).also { it.encryptedWith = encryptedWith }
        }
        callback?.onHostsSelected(links)
    }

    private fun close() {
        // Inside the terminal panel, the activity's back handling closes the sheet. Elsewhere, the
        // sheet is popped off the activity's fragment stack.
        if (isPanelTerminal) {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        } else {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    private inner class HostsAdapter : RecyclerView.Adapter<HostsAdapter.HostViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HostViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.snippet_host_item, parent, false) as CheckedTextView
            return HostViewHolder(view)
        }

        override fun onBindViewHolder(holder: HostViewHolder, position: Int) {
            val host = hosts[position]
            // An empty or missing title falls back to the host address.
            holder.view.text = if (TextUtils.isEmpty(host.title)) host.address else host.title
            holder.view.isChecked = host.idInDatabase in checkedHostIds
            // Set again on each bind, so the listener toggles the host now shown in this row.
            // remove returns false when the id was absent, which then adds it.
            holder.view.setOnClickListener {
                if (!checkedHostIds.remove(host.idInDatabase)) checkedHostIds.add(host.idInDatabase)
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        }

        override fun getItemCount(): Int = hosts.size

        inner class HostViewHolder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)
    }
}
