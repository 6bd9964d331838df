package com.server.auditor.ssh.client.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A host chain: the hosts a connection jumps through, in order, before it reaches its host. id is
 * the local id of its row in chain_hosts, null while it is not stored.
 */
@Parcelize
data class ChainingHost(val id: Long?, val hostList: List<Host>) : Parcelable {

    /**
     * The hosts' titles in chain order, as the editors show the chain; empty for an empty chain.
     */
    val header: String
        get() = hostList.joinToString(" → ") { it.headerText }
}
