package com.server.auditor.ssh.client.presenters.sshkey

import app.di.DependencyContainer
import app.keyexport.AuthorizedKeysScript
import com.server.auditor.ssh.client.contracts.sshkey.ExportSshKeyContract
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.arch.StartMoshExecCommand
import moxy.InjectViewState
import moxy.MvpPresenter

/**
 * Adds the key's public key to ~/.ssh/authorized_keys of the host with this local id, over an SSH
 * exec session of the engine, once the screen shows; a key the file holds already is not added
 * twice.
 */
@InjectViewState
class ExportSshKeyPresenter(
    private val sshKey: SshKeyDBModel,
    private val hostId: Long
) : MvpPresenter<ExportSshKeyContract>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        val host = DependencyContainer.getInstance().hostsRepository.getHostById(hostId)
        if (host == null) {
            viewState.showHostMissing()
            return
        }
        val title = host.alias?.takeIf { it.isNotBlank() } ?: host.host
        viewState.showHost(title)
        val publicKey = sshKey.publicKey
        if (publicKey.isNullOrBlank()) {
            viewState.showNoPublicKey()
            return
        }
        viewState.showSending()
        val command = StartMoshExecCommand(
            AuthorizedKeysScript.appendKeys(listOf(publicKey)),
            false,
            {
                viewState.showKeyAdded(title)
                true
            },
            { _, _, message -> viewState.showFailure(message?.takeIf { it.isNotBlank() }) }
        )
        if (SessionManager.getInstance().startExecSession(host, command) == -1) {
            viewState.showFailure(null)
        }
    }

    fun onDoneClicked() {
        viewState.closeFlow()
    }
}
