package com.server.auditor.ssh.client.presenters

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import app.di.DependencyContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.ChainingHostView
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.Host
import hostchain.HostChainRepository
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import osmodel.OsModelTypeMapper

/**
 * Presenter of the host chain editor: the hosts a connection to the destination (a host, or the
 * hosts of a group) jumps through, in order. The chain starts as the one the opening editor holds,
 * or as the stored chain with chainId, and is written to chain_hosts on save. hostId is the
 * destination host's local id, -1 when there is none.
 */
class ChainHostEditPresenter(
    private val destinationName: String,
    private val chainingHost: ChainingHost?,
    private val destinationType: String,
    private val hostId: Long,
    private val chainId: Long?,
) : MvpPresenter<ChainingHostView>() {

    private val hostsRepository = DependencyContainer.getInstance().hostsRepository
    private val chainRepository =
        HostChainRepository(DependencyContainer.getInstance().chainHostsDbAdapter, hostsRepository)
    private val hosts = ArrayList<Host>()

    private val destinationHost: Host?
        get() = if (hostId > 0) hostsRepository.getHostById(hostId) else null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.showEmptyState()
            viewState.showMessage(destinationName)
            viewState.showDescription(buildDescription())
            viewState.showOffer(destinationHost?.osModelType ?: OsModelTypeMapper.OsModelType.none)
            if (chainingHost != null) {
                hosts.addAll(chainingHost.hostList)
            } else if (chainId != null) {
                viewState.showLoading()
                chainRepository.getChain(chainId)?.let { hosts.addAll(it.hostList) }
            }
            viewState.showHostList(ArrayList(hosts))
        }
    }

    /**
     * Opens the host picker, which leaves out the hosts already in the chain and the destination
     * host, and offers the hosts of the destination's vault.
     */
    fun onAddHostClicked() {
        presenterScope.launch {
            val filteredIds = hosts.map { it.id }.toMutableList()
            if (hostId > 0) {
                filteredIds.add(hostId)
            }
            viewState.updateSelectedIds(filteredIds.toLongArray(), destinationHost?.encryptedWith)
        }
    }

    /**
     * A host picked in the picker goes to the end of the chain. -1 (nothing picked), a host no
     * longer stored and a host the chain already holds are ignored.
     */
    fun onHostSelected(id: Long) {
        presenterScope.launch {
            if (id <= 0 || hosts.any { it.id == id }) {
                return@launch
            }
            val host = hostsRepository.getHostById(id) ?: return@launch
            hosts.add(host)
            viewState.showHostList(ArrayList(hosts))
        }
    }

    fun onRemoveHostClicked(position: Int) {
        presenterScope.launch {
            if (position in hosts.indices) {
                hosts.removeAt(position)
                viewState.showHostList(ArrayList(hosts))
            }
        }
    }

    fun onClearChainClicked() {
        presenterScope.launch {
            hosts.clear()
            viewState.showHostList(ArrayList(hosts))
        }
    }

    /**
     * Stores the chain, as a new one when it has no id yet, and hands it back with its id.
     */
    fun onSaveButtonClicked() {
        presenterScope.launch {
            val savedId = chainRepository.saveChain(chainId ?: chainingHost?.id, hosts)
            viewState.showChainingHost(ChainingHost(savedId, ArrayList(hosts)))
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.close()
        }
    }

    /**
     * The line over the chain, with the destination's name in bold.
     */
    private fun buildDescription(): SpannableStringBuilder {
        val textRes = if (destinationType == "group") {
            R.string.host_chain_group_description
        } else {
            R.string.host_chain_host_description
        }
        val text = TermiusApplication.getAppContext().getString(textRes, destinationName)
        val description = SpannableStringBuilder(text)
        val start = text.indexOf(destinationName)
        if (destinationName.isNotEmpty() && start >= 0) {
            description.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                start + destinationName.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return description
    }
}
