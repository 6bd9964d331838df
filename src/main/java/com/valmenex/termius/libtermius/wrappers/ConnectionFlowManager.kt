package com.valmenex.termius.libtermius.wrappers

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.di.DependencyContainer
import app.util.KnownHostsSync
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.valmenex.termius.libtermius.SignRequest
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import connection.ConnectionType
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException

/**
 * The connection flow: the connection attempts that are under way, one request a session id, with
 * what each waits for from the user. The engine asks on its own thread (host key, password,
 * keyboard-interactive, passphrase) and waits until a screen answers here; the helper's prompts
 * (connection type, startup snippet variables) wait the same way, and a failed attempt
 * stays until it is retried or dismissed. Until a screen answers, nothing proceeds.
 *
 * Screens watch [requestsData] (or add a [Listener]) and answer with [acceptFingerprint],
 * [rejectFingerprint], [submitInput], [selectConnectionType], [submitStartupSnippetVariables],
 * [cancel], [retry] and [dismiss]. All of it runs on the main thread.
 */
class ConnectionFlowManager {

    enum class InputKind { USERNAME, PASSWORD, KEYBOARD_INTERACTIVE, PASSPHRASE }

    sealed class Prompt {
        /** The server's key is not known for this host: trust it? changed: another key is known. */
        class Fingerprint(
            val host: String,
            val port: Int,
            val keyType: String,
            val fingerprint: String,
            val publicKey: String,
            val changed: Boolean
        ) : Prompt()

        /** Text to type: echo false for a secret (password, passphrase). */
        class Input(val kind: InputKind, val prompt: String, val echo: Boolean) : Prompt()

        /** The host has both SSH and Telnet settings, or neither: which to use. */
        object ConnectionType : Prompt()

        /** The startup snippet has variables to fill in. */
        object StartupSnippetVariables : Prompt()

        /** A key held outside the app is asked to sign. */
        class Sign(val signRequest: SignRequest) : Prompt()
    }

    fun interface Listener {
        fun onRequestsChanged(requests: List<InfoActivityRequest>)
    }

    /**
     * The request a screen shows first: the oldest open one.
     */
    inner class RequestHolder {
        fun getRequest(): InfoActivityRequest? = openRequests.values.firstOrNull()

        /**
         * Throws IllegalStateException when no request is open.
         */
        fun requireRequest(): InfoActivityRequest =
            getRequest() ?: throw IllegalStateException("No connection flow request is open")
    }

    private val openRequests = LinkedHashMap<Int, InfoActivityRequest>()
    private val listeners = CopyOnWriteArrayList<Listener>()
    private val mutableRequests = MutableLiveData<List<InfoActivityRequest>>(emptyList())
    private val requestHolder = RequestHolder()
    private var unshownSuccess: InfoActivityRequest? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The open requests, oldest first; updated on every change.
     */
    val requestsData: LiveData<List<InfoActivityRequest>>
        get() = mutableRequests

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun getRequestHolder(): RequestHolder = requestHolder

    fun getRequests(): List<InfoActivityRequest> = openRequests.values.toList()

    fun getRequest(sessionId: Int): InfoActivityRequest? = openRequests[sessionId]

    /**
     * Whether any connection attempt is open (connecting, waiting or failed).
     */
    fun isActive(): Boolean = openRequests.isNotEmpty()

    /**
     * The last attempt that connected while no screen watched the flow, once: the screen that
     * attaches next shows it connected. A new attempt drops it.
     */
    fun takeUnshownSuccess(): InfoActivityRequest? = unshownSuccess.also { unshownSuccess = null }

    // The user's answers.

    fun acceptFingerprint(sessionId: Int): Boolean = answer(sessionId, Prompt.Fingerprint::class.java, true)

    fun rejectFingerprint(sessionId: Int): Boolean = answer(sessionId, Prompt.Fingerprint::class.java, false)

    fun submitInput(sessionId: Int, text: String): Boolean = answer(sessionId, Prompt.Input::class.java, text)

    fun selectConnectionType(sessionId: Int, connectionType: ConnectionType, port: Int): Boolean {
        val request = openRequests[sessionId] ?: return false
        if (request.prompt !is Prompt.ConnectionType) return false
        remove(sessionId)
        request.sshOptions.listener.onConnectionTypeSelected(connectionType, port, false, null)
        return true
    }

    fun submitStartupSnippetVariables(sessionId: Int): Boolean {
        val request = openRequests[sessionId] ?: return false
        if (request.prompt !is Prompt.StartupSnippetVariables) return false
        remove(sessionId)
        request.sshOptions.listener.onStartupSnippetVariablesChanged()
        return true
    }

    /**
     * Stops the attempt: an open question is answered with nothing, the session is closed, and the
     * request goes; a failed request only goes.
     */
    fun cancel(sessionId: Int) {
        val request = openRequests[sessionId] ?: return
        remove(sessionId)
        if (request.state == InfoActivityRequest.State.FAILED) return
        request.sshOptions.setCanceled(true)
        request.pendingAnswer?.complete(null)
        request.sshOptions.listener.onCancel()
    }

    /**
     * Connects a failed attempt again, as a new session.
     */
    fun retry(sessionId: Int): Boolean {
        val request = openRequests[sessionId] ?: return false
        if (request.state != InfoActivityRequest.State.FAILED) return false
        remove(sessionId)
        request.sshOptions.listener.onRetry(null)
        return true
    }

    /**
     * Forgets a failed attempt.
     */
    fun dismiss(sessionId: Int): Boolean {
        val request = openRequests[sessionId] ?: return false
        if (request.state != InfoActivityRequest.State.FAILED) return false
        remove(sessionId)
        return true
    }

    // What the engine and the helper report.

    fun onConnectionStarted(options: SshOptions) = onMain {
        unshownSuccess = null
        val request = openRequests[options.id]
        if (request != null && request.state != InfoActivityRequest.State.FAILED) {
            request.sshOptions = options
        } else {
            openRequests[options.id] = InfoActivityRequest(options.id, options)
        }
        changed()
    }

    /**
     * The attempt was closed while it connected: its open question is answered with nothing and
     * its request goes.
     */
    fun onConnectionClosed(options: SshOptions) = onMain {
        val request = openRequests[options.id]
        if (request != null && request.sshOptions === options) {
            request.pendingAnswer?.complete(null)
            remove(options.id)
        }
    }

    fun onSuccess(options: SshOptions) = onMain {
        val request = openRequests.remove(options.id) ?: return@onMain
        if (listeners.isEmpty()) unshownSuccess = request
        changed()
    }

    /**
     * A canceled attempt is not reported again.
     */
    fun onFailed(options: SshOptions, log: String) = onMain {
        if (options.isCanceled) return@onMain
        val request = openRequests.getOrPut(options.id) { InfoActivityRequest(options.id, options) }
        request.sshOptions = options
        request.pendingAnswer?.complete(null)
        request.pendingAnswer = null
        request.prompt = null
        request.state = InfoActivityRequest.State.FAILED
        request.errorLog = log
        changed()
    }

    fun onPromptConnectionType(options: SshOptions) = ask(options, Prompt.ConnectionType)

    fun onPromptStartupSnippetVariables(options: SshOptions) = ask(options, Prompt.StartupSnippetVariables)

    fun onSignRequest(options: SshOptions, signRequest: SignRequest) = ask(options, Prompt.Sign(signRequest))

    /**
     * On the engine's thread, which waits: true when the key is stored for this host, or when the
     * user accepts it, which stores it.
     */
    fun verifyHostKey(
        options: SshOptions,
        host: String,
        port: Int,
        keyType: String,
        fingerprint: String,
        publicKey: String
    ): Boolean {
        val hostname = KnownHostsDBModel.hostnameOf(host, port)
        val future = CompletableFuture<Any?>()
        onMain {
            val known = DependencyContainer.getInstance().knownHostsDbAdapter.itemListWhichNotDeleted
                .filter { it.hostname == hostname }
            if (known.any { sameKey(it.publicKey, publicKey) }) {
                future.complete(true)
            } else if (!options.isInteractive || options.isCanceled) {
                future.complete(false)
            } else {
                waitFor(options, Prompt.Fingerprint(host, port, keyType, fingerprint, publicKey, known.isNotEmpty()), future)
            }
        }
        val accepted = await(future) == true
        if (accepted) {
            onMain { KnownHostsSync.addKnownHostIfAbsent(KnownHostsDBModel(hostname, publicKey)) }
        }
        return accepted
    }

    /**
     * On the engine's thread, which waits: the user's text, or null when the attempt is canceled.
     */
    fun promptInput(options: SshOptions, kind: InputKind, prompt: String, echo: Boolean): String? {
        val future = CompletableFuture<Any?>()
        onMain { waitFor(options, Prompt.Input(kind, prompt, echo), future) }
        return await(future) as String?
    }

    private fun waitFor(options: SshOptions, prompt: Prompt, future: CompletableFuture<Any?>) {
        if (options.isCanceled) {
            future.complete(null)
            return
        }
        val request = openRequests.getOrPut(options.id) { InfoActivityRequest(options.id, options) }
        request.sshOptions = options
        request.pendingAnswer = future
        request.prompt = prompt
        request.errorLog = null
        request.state = InfoActivityRequest.State.WAITING_FOR_USER
        changed()
    }

    private fun ask(options: SshOptions, prompt: Prompt) = onMain {
        val request = openRequests.getOrPut(options.id) { InfoActivityRequest(options.id, options) }
        request.sshOptions = options
        request.prompt = prompt
        request.errorLog = null
        request.state = InfoActivityRequest.State.WAITING_FOR_USER
        changed()
    }

    private fun answer(sessionId: Int, kind: Class<out Prompt>, value: Any): Boolean {
        val request = openRequests[sessionId] ?: return false
        val future = request.pendingAnswer
        if (!kind.isInstance(request.prompt) || future == null) return false
        request.pendingAnswer = null
        request.prompt = null
        request.state = InfoActivityRequest.State.CONNECTING
        changed()
        future.complete(value)
        return true
    }

    private fun remove(sessionId: Int) {
        if (openRequests.remove(sessionId) != null) changed()
    }

    private fun changed() {
        val snapshot = openRequests.values.toList()
        mutableRequests.value = snapshot
        for (listener in listeners) {
            listener.onRequestsChanged(snapshot)
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    private fun await(future: CompletableFuture<Any?>): Any? = try {
        future.get()
    } catch (e: InterruptedException) {
        Thread.currentThread().interrupt()
        null
    } catch (e: ExecutionException) {
        null
    }

    private companion object {
        /**
         * Keys compare by type and base64 body; a comment after them does not count.
         */
        fun sameKey(stored: String?, offered: String): Boolean {
            val a = stored?.trim()?.split(Regex("\\s+"))?.take(2) ?: return false
            return a == offered.trim().split(Regex("\\s+")).take(2)
        }
    }
}
