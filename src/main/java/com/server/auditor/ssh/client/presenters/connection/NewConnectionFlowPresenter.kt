package com.server.auditor.ssh.client.presenters.connection

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import app.di.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.connection.NewConnectionFlowDialogView
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog.ConnectionFlowCallback
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog.ConnectionFlowStep
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptUtils
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructureType
import com.valmenex.termius.libtermius.ConnectionLogger
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager.InputKind
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager.Prompt
import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager
import com.valmenex.termius.libtermius.wrappers.TypeOfCurrentConnection
import connection.ConnectionType
import connectionstate.ConnectionStatus
import moxy.MvpPresenter

/**
 * Shows the oldest open request of the ConnectionFlowManager and answers it with what the user
 * does: the host key accepted, the text typed, the attempt canceled, retried or dismissed. The log
 * is followed while it is on screen. Once the shown attempt connects, the dialog opens the
 * session's terminal screen, unless the terminal page that started it shows it, and closes; without
 * a terminal screen it keeps the connected step until Continue.
 */
class NewConnectionFlowPresenter : MvpPresenter<NewConnectionFlowDialogView>() {

    private val flow = ServiceLocator.getConnectionFlowManager()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val listener = ConnectionFlowManager.Listener {
        if (!retrying) {
            update()
        }
    }

    /**
     * The shown attempt; it stays after its request went, for the connected step.
     */
    private var request: InfoActivityRequest? = null

    /**
     * The connection the title names: each host of a host chain asks under the attempt's request.
     */
    private var shownConnection: Connection? = null
    private var shownState: InfoActivityRequest.State? = null
    private var shownPrompt: Prompt? = null
    private var answered = false
    private var connected = false
    private var retrying = false
    private var showingLogs = false
    private var followedLogger: ConnectionLogger? = null
    private var logsCheckPosted = false

    override fun onFirstViewAttach() {
        flow.addListener(listener)
        // An attempt that connected before this attached opens its terminal as one that connects later.
        flow.takeUnshownSuccess()?.let { show(it) }
        update()
    }

    override fun onDestroy() {
        flow.removeListener(listener)
        stopFollowingLogs()
    }

    private fun update() {
        val shown = request
        if (shown != null && !connected && flow.getRequest(shown.sessionId) == null && isConnected(shown.sessionId)) {
            onConnected(shown)
            return
        }
        if (connected) {
            return
        }
        val next = shown?.let { flow.getRequest(it.sessionId) } ?: flow.getRequestHolder().getRequest()
        if (next == null) {
            stopFollowingLogs()
            viewState.closeDialog(false)
        } else {
            show(next)
        }
    }

    private fun show(next: InfoActivityRequest) {
        if (next !== request || next.connection !== shownConnection) {
            request = next
            shownConnection = next.connection
            shownState = null
            shownPrompt = null
            answered = false
            stopFollowingLogs()
            viewState.showConnection(TypeOfCurrentConnection.of(next.connection), titleOf(next.connection))
        }
        if (next.state == shownState && next.prompt === shownPrompt) {
            return
        }
        shownState = next.state
        shownPrompt = next.prompt
        when (next.state) {
            InfoActivityRequest.State.CONNECTING -> {
                viewState.showState(
                    if (answered) ConnectionFlowCallback.AuthenticatingState else ConnectionFlowCallback.ConnectingState
                )
                showLogs()
            }
            InfoActivityRequest.State.WAITING_FOR_USER -> showPrompt(next.prompt)
            InfoActivityRequest.State.FAILED -> {
                showStep(ConnectionFlowStep.FailedState(next.errorLog.orEmpty()))
                viewState.showState(ConnectionFlowCallback.ErrorState)
            }
        }
    }

    private fun showPrompt(prompt: Prompt?) {
        when (prompt) {
            is Prompt.Fingerprint -> {
                val host = if (prompt.port == 22) prompt.host else "${prompt.host}:${prompt.port}"
                viewState.showState(ConnectionFlowCallback.FingerprintState)
                showStep(ConnectionFlowStep.FingerprintState(host, prompt.keyType, prompt.fingerprint))
            }
            is Prompt.Input -> {
                viewState.showState(
                    when (prompt.kind) {
                        InputKind.PASSWORD -> ConnectionFlowCallback.PasswordState
                        InputKind.PASSPHRASE -> ConnectionFlowCallback.KeyPassphraseState
                        InputKind.USERNAME, InputKind.KEYBOARD_INTERACTIVE -> ConnectionFlowCallback.InteractiveState
                    }
                )
                showStep(ConnectionFlowStep.InteractiveState(prompt.prompt, prompt.echo))
            }
            is Prompt.StartupSnippetVariables -> {
                viewState.showState(ConnectionFlowCallback.SnippetState)
                showStep(snippetStep(request!!.connection))
            }
            is Prompt.Sign -> if (TermiusStorage.getInstance().biometricCryptoObject != null) {
                viewState.showState(ConnectionFlowCallback.BiometricApprovalState)
                showStep(ConnectionFlowStep.BiometricApprovalState)
            } else {
                viewState.showState(ConnectionFlowCallback.BiometricPendingState)
                showLogs()
            }
            // A connection type to choose is not asked here: the log shows and Close stops the
            // attempt.
            is Prompt.ConnectionType, null -> {
                viewState.showState(ConnectionFlowCallback.PendingApprovalState)
                showLogs()
            }
        }
    }

    private fun showStep(step: ConnectionFlowStep) {
        showingLogs = false
        stopFollowingLogs()
        viewState.showStep(step)
    }

    private fun showLogs() {
        showingLogs = true
        viewState.showStep(ConnectionFlowStep.ConnectedState(connected, logsOf(request), !connected))
    }

    /**
     * The log on screen is followed: each new line shows it again.
     */
    fun onLogsShown() {
        val shown = request ?: return
        val logger = shown.sshOptions.session?.connectionLogger
        if (logger == null) {
            // The session is set on the attempt right after the request opens.
            if (!logsCheckPosted) {
                logsCheckPosted = true
                mainHandler.post {
                    logsCheckPosted = false
                    if (showingLogs && request === shown && shown.sshOptions.session != null) {
                        showLogs()
                    }
                }
            }
            return
        }
        if (logger === followedLogger) {
            return
        }
        stopFollowingLogs()
        followedLogger = logger
        logger.setListener {
            mainHandler.post {
                if (followedLogger === logger && showingLogs) {
                    showLogs()
                }
            }
        }
        showLogs()
    }

    private fun stopFollowingLogs() {
        followedLogger?.setListener(null)
        followedLogger = null
    }

    private fun onConnected(shown: InfoActivityRequest) {
        connected = true
        stopFollowingLogs()
        viewState.showState(ConnectionFlowCallback.ConnectedState)
        viewState.showConnected(!TerminalConnectionManager.canOpenTerminalSession(TermiusApplication.getAppContext()))
    }

    /**
     * After the state line collapsed on connect: keepOpen shows the connected step until Continue;
     * otherwise the session's terminal screen opens and the dialog goes on to the next attempt.
     */
    fun applyOptions(keepOpen: Boolean, collapsed: Boolean, animate: Boolean) {
        if (keepOpen) {
            showLogs()
        } else {
            openTerminalAndGoOn(animate)
        }
    }

    fun onContinueClicked() {
        openTerminalAndGoOn(false)
    }

    private fun openTerminalAndGoOn(animate: Boolean) {
        val shown = request ?: return
        if (!SessionManager.getInstance().isShownWhereStarted(shown.sessionId)) {
            TerminalConnectionManager.openActiveTerminalSession(TermiusApplication.getAppContext(), shown.sessionId)
        }
        goOn(animate)
    }

    /**
     * The next open attempt, or the dialog closes.
     */
    private fun goOn(animate: Boolean) {
        connected = false
        request = null
        stopFollowingLogs()
        val next = flow.getRequestHolder().getRequest()
        if (next == null) {
            viewState.closeDialog(animate)
        } else {
            show(next)
        }
    }

    fun onFingerprintAccepted() {
        val shown = request ?: return
        answered = true
        flow.acceptFingerprint(shown.sessionId)
    }

    fun onInteractiveInputSubmitted(text: String) {
        val shown = request ?: return
        answered = true
        flow.submitInput(shown.sessionId, text)
    }

    fun onInteractiveCancelClicked() {
        request?.let { flow.cancel(it.sessionId) }
    }

    fun onNextClicked() {
        request?.let { flow.submitStartupSnippetVariables(it.sessionId) }
    }

    fun onBiometricAuthenticationSucceeded() {
        viewState.showState(ConnectionFlowCallback.ProcessingState)
    }

    fun onBiometricAuthenticationError() {
        request?.let { flow.cancel(it.sessionId) }
    }

    /**
     * Connects the failed attempt again and shows the new attempt.
     */
    fun onRetryClicked() {
        val shown = request ?: return
        val before = flow.getRequests().map { it.sessionId }.toSet()
        retrying = true
        try {
            flow.retry(shown.sessionId)
        } finally {
            retrying = false
        }
        val retried = flow.getRequests().lastOrNull { it.sessionId !in before }
        if (retried != null) {
            show(retried)
        } else {
            update()
        }
    }

    /**
     * Stops the shown attempt (a failed one is dismissed); a connected one stays connected.
     */
    fun onCloseClicked() {
        val shown = request
        if (shown == null || connected) {
            goOn(false)
            return
        }
        if (shown.state == InfoActivityRequest.State.FAILED) {
            flow.dismiss(shown.sessionId)
        } else {
            flow.cancel(shown.sessionId)
        }
    }

    /**
     * The dialog closes and the main screen opens the host's editor; an attempt still under way is
     * canceled, a failed one dismissed.
     */
    fun onEditHostClicked() {
        val shown = request ?: return
        viewState.openHostEditor(TypeOfCurrentConnection.of(shown.connection).loadConnection() ?: shown.connection)
        if (!connected) {
            onCloseClicked()
        }
    }

    /**
     * The dialog closes and the main screen connects the failed connection again from the start.
     */
    fun onStartOverClicked() {
        val shown = request ?: return
        viewState.closeAndStartOver(TypeOfCurrentConnection.of(shown.connection))
        flow.dismiss(shown.sessionId)
    }

    private fun snippetStep(connection: Connection): ConnectionFlowStep {
        val snippet = if (connection.type == ConnectionType.local) {
            connection.localProperties?.startupSnippet
        } else {
            connection.safeSshProperties.startupSnippet
        }
        val parts = snippet?.let { SnippetScriptUtils(TermiusStorage.getInstance()).parseScript(it.scriptStructure) }.orEmpty()
        val text = SpannableStringBuilder()
        for (part in parts) {
            if (part.type == SnippetScriptStructureType.VARIABLE) {
                val start = text.length
                text.append("<").append(part.content).append(">")
                text.setSpan(StyleSpan(Typeface.BOLD), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                text.append(part.content)
            }
        }
        val variable = parts.firstOrNull { it.type == SnippetScriptStructureType.VARIABLE }?.content.orEmpty()
        // Nothing is filled in at startup: the snippet resolves to itself.
        return ConnectionFlowStep.HostSnippetStep(variable, text.toString(), text.toString(), text)
    }

    private companion object {
        fun titleOf(connection: Connection): String =
            if (TextUtils.isEmpty(connection.alias)) connection.host.orEmpty() else connection.alias

        fun logsOf(request: InfoActivityRequest?): String = request?.logs.orEmpty().joinToString("\n")

        fun isConnected(sessionId: Int): Boolean =
            SessionManager.getInstance().getActiveConnection(sessionId)?.connectionStatus == ConnectionStatus.success
    }
}
