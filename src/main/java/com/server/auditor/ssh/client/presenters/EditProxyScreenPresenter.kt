package com.server.auditor.ssh.client.presenters

import app.history.PortValidator
import app.history.ProxyAddressValidator
import app.util.SecurityFlags
import com.server.auditor.ssh.client.contracts.IdentityProxyView
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.proxy.Proxy
import moxy.MvpPresenter
import proxy.Notice

/**
 * Holds the draft of one proxy: its type, address, port and the identity that signs in to it,
 * either one picked from the keychain or a username and password of its own. Save checks the
 * address and the port and hands the proxy over; the given proxy is never changed in place.
 */
class EditProxyScreenPresenter(
    private val proxy: Proxy?,
    private val encryptedWith: Long?
) : MvpPresenter<IdentityProxyView>() {

    private val addressValidator = ProxyAddressValidator()
    private val portValidator = PortValidator()

    private var type: Notice = proxy?.type ?: Notice.http
    private var address: String = proxy?.host.orEmpty()
    private var portText: String = proxy?.port?.toString().orEmpty()

    /**
     * Never null: with no identity the draft holds a hidden, empty one that typing fills.
     */
    private var identity: Identity = proxy?.identity?.let { copyOf(it) } ?: Identity()
    private var pinConfirmed = false

    override fun onFirstViewAttach() {
        viewState.showMessage(address)
        viewState.showCount(proxy?.port)
        viewState.showIdentity(identity, false)
        // Listeners go on after the fields are filled, then the type is selected in the list.
        viewState.close()
        viewState.showDialog(type)
        viewState.showPosition(defaultPort(type))
        viewState.setLoading(address.isNotBlank())
    }

    fun onProxyTypeSelected(type: Notice) {
        if (type == this.type) return
        this.type = type
        viewState.showDialog(type)
        viewState.showPosition(defaultPort(type))
    }

    fun onAddressChanged(address: String) {
        if (address == this.address) return
        this.address = address
        viewState.showItem(null)
        viewState.setLoading(address.isNotBlank())
    }

    fun onPortChanged(port: String) {
        if (port == portText) return
        portText = port
        viewState.showSnippet(null)
    }

    /**
     * A keychain identity keeps its own username; typing reaches only the proxy's own one.
     */
    fun onUsernameChanged(username: String) {
        if (identity.isVisible || username == identity.username.orEmpty()) return
        identity.username = username
    }

    fun onPasswordChanged(password: String) {
        if (identity.isVisible || password == identity.password.orEmpty()) return
        identity.password = password
    }

    fun onAttachIdentityClicked() {
        viewState.updateIdentity(encryptedWith, true)
    }

    fun onDetachIdentityClicked() {
        identity = Identity()
        viewState.showIdentity(identity, true)
    }

    fun onIdentitySelected(item: Any?) {
        val picked = item as? Identity ?: return
        identity = picked
        viewState.showIdentity(identity, true)
    }

    /**
     * With the app lock's PIN on, the password shows only after the PIN is confirmed once on this
     * screen.
     */
    fun onRevealPasswordClicked(isChecked: Boolean) {
        if (!isChecked) {
            viewState.hideProgress()
        } else if (SecurityFlags.checks.isFullyProtected() && !pinConfirmed) {
            viewState.hideProgress()
            viewState.showSuccess()
        } else {
            viewState.showEmptyState()
        }
    }

    fun onPinConfirmed() {
        pinConfirmed = true
        viewState.showEmptyState()
    }

    fun onPinCancelled() {
        viewState.hideProgress()
    }

    /**
     * An empty port takes the type's usual one; text that is no number fails the port check.
     */
    fun onSaveClicked() {
        val host = address.trim()
        val port = portText.trim().takeIf { it.isNotEmpty() }?.let { it.toIntOrNull() ?: -1 }
        val addressResult = addressValidator.validateProxyAddress(host)
        val portResult = portValidator.validatePort(port)
        viewState.showItem(addressResult.message)
        viewState.showSnippet(portResult.message)
        if (!addressResult.isValid || !portResult.isValid) return
        viewState.selectProxy(Proxy(proxy?.id, type, host, port ?: defaultPort(type), identity.takeUnless { isEmpty(it) }))
    }

    private fun isEmpty(identity: Identity): Boolean =
        !identity.isVisible && identity.username.isNullOrEmpty() && identity.password.isNullOrEmpty()
            && identity.sshKey == null

    private fun defaultPort(type: Notice): Int = when (type) {
        Notice.http -> HTTP_PORT
        Notice.socks, Notice.socks4 -> SOCKS_PORT
    }

    private fun copyOf(identity: Identity): Identity =
        Identity(
            identity.title,
            identity.username,
            identity.password,
            identity.sshKey,
            identity.id,
            identity.isVisible,
            identity.encryptedWith
        ).also { it.groupTitle = identity.groupTitle }

    private companion object {
        const val HTTP_PORT = 3128
        const val SOCKS_PORT = 1080
    }
}
