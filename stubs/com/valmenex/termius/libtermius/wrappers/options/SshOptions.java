// Stands in for the native engine's SSH options of one connection attempt: what to connect to (the connection),
// keep-alive, proxy and environment, and the way back to the app. The engine's questions (host key, password,
// keyboard-interactive, passphrase) and the prompts the helper raises (connection type, startup snippet variables,
// sign requests) go to the app's ConnectionFlowManager, which holds them until the user answers; a host chain is
// opened by the app's SessionManager. The answers that restart the connection come back through the
// LibTermiusResultListener.
package com.valmenex.termius.libtermius.wrappers.options;

import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.termius.libtermius.ProxyOptions;
import com.valmenex.termius.libtermius.SignRequest;
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.di.ServiceLocator;
import connection.ConnectionType;

public class SshOptions {

    public interface LibTermiusResultListener {
        void onCancel();

        void onSetIdentity(Identity identity);

        void onSetPassphrase(String passphrase);

        void onChainConnected(Integer hostChainSessionId, int localPort);

        void onRetry(Integer chainedSessionId);

        void onConnectionTypeSelected(ConnectionType connectionType, int port, boolean isLocal,
                                      String startupSnippetVariablesMap);

        void onStartupSnippetVariablesChanged();
    }

    private final Connection connection;
    private final LibTermiusResultListener listener;
    private final int id;
    private final boolean interactive;
    private int keepAliveInterval;
    private boolean keepAliveWantReply;
    private ProxyOptions proxyOptions;
    private Map<String, String> environmentVariables = Collections.emptyMap();
    private volatile Runnable connectListener;
    private volatile boolean canceled;
    private volatile BaseSession session;

    /**
     * interactive: whether the user is asked what the connection lacks (password, host key); a
     * connection that is not interactive fails instead.
     */
    public SshOptions(Connection connection, LibTermiusResultListener listener, int id, boolean interactive) {
        this.connection = connection;
        this.listener = listener;
        this.id = id;
        this.interactive = interactive;
        flowManager().onConnectionStarted(this);
    }

    private static ConnectionFlowManager flowManager() {
        return ServiceLocator.INSTANCE.getConnectionFlowManager();
    }

    public Connection getConnection() {
        return connection;
    }

    public LibTermiusResultListener getListener() {
        return listener;
    }

    public int getId() {
        return id;
    }

    public boolean isInteractive() {
        return interactive;
    }

    /**
     * Seconds between keep-alive messages; 0 sends none.
     */
    public void setKeepAliveInterval(int seconds) {
        this.keepAliveInterval = seconds;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public void setKeepAliveWantReply(boolean wantReply) {
        this.keepAliveWantReply = wantReply;
    }

    public boolean isKeepAliveWantReply() {
        return keepAliveWantReply;
    }

    public void setProxyOptions(ProxyOptions proxyOptions) {
        this.proxyOptions = proxyOptions;
    }

    public ProxyOptions getProxyOptions() {
        return proxyOptions;
    }

    public void setEnvironmentVariables(Map<String, String> environmentVariables) {
        this.environmentVariables = environmentVariables != null ? new HashMap<>(environmentVariables)
                : Collections.emptyMap();
    }

    public Map<String, String> getEnvironmentVariables() {
        return environmentVariables;
    }

    /**
     * Runs once the app has taken the success (onSuccess); null clears it.
     */
    public void setConnectListener(Runnable connectListener) {
        this.connectListener = connectListener;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public BaseSession getSession() {
        return session;
    }

    public void setSession(BaseSession session) {
        this.session = session;
    }

    /**
     * The connection was closed while it still connected: it is canceled and its open questions are withdrawn.
     */
    public void onClosed() {
        canceled = true;
        flowManager().onConnectionClosed(this);
    }

    public void onSuccess() {
        flowManager().onSuccess(this);
        Runnable listener = connectListener;
        if (listener != null) {
            listener.run();
        }
    }

    public void onFailed(String log) {
        flowManager().onFailed(this, log);
    }

    public void onPromptConnectionType() {
        flowManager().onPromptConnectionType(this);
    }

    public void onPromptHostChain(ChainingHost host) {
        SessionManager.getInstance().openHostChainSession(this, host);
    }

    public void onPromptStartupSnippetVariablesRestricted() {
        flowManager().onPromptStartupSnippetVariables(this);
    }

    public void onSignRequest(SignRequest signRequest) {
        flowManager().onSignRequest(this, signRequest);
    }

    /**
     * Asked on the engine's thread, which waits for the answer: whether the server's key may be trusted. A key
     * the app already knows for this host is trusted without asking.
     */
    public boolean verifyHostKey(String host, int port, String keyType, String fingerprint, String publicKey) {
        return flowManager().verifyHostKey(this, host, port, keyType, fingerprint, publicKey);
    }

    /**
     * Asked on the engine's thread, which waits for the answer; null when the user cancels, or at once when
     * the connection is not interactive.
     */
    public String promptInput(ConnectionFlowManager.InputKind kind, String prompt, boolean echo) {
        if (!interactive || canceled) {
            return null;
        }
        return flowManager().promptInput(this, kind, prompt, echo);
    }
}
