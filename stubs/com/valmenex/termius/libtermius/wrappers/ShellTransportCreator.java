// Stands in for the native engine's SSH shell transport factory: the shell's PTY, environment and agent
// forwarding on top of the connection's SshOptions. Each transport it gives opens its own SSH connection
// through JSch.
package com.valmenex.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.valmenex.terminal.transport.common.base.Transport;
import com.valmenex.termius.libtermius.PtyOptions;
import com.valmenex.termius.libtermius.wrappers.options.AgentOptions;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import protocol.TransportType;
import transport.TerminalTransport;
import transport.TransportFactory;

public class ShellTransportCreator implements TransportFactory {

    private final SshOptions sshOptions;
    private Map<String, String> envVariables = Collections.emptyMap();
    private boolean canGetOsType;
    private boolean canParseHistory;
    private PtyOptions ptyOptions = new PtyOptions("xterm-256color", 80, 24);
    private AgentOptions agentOptions;
    private Proxy proxy;

    public ShellTransportCreator(SshOptions sshOptions) {
        this.sshOptions = sshOptions;
    }

    public SshOptions getSshOptions() {
        return sshOptions;
    }

    public void setEnvVariables(Map<String, String> envVariables) {
        this.envVariables = envVariables != null ? new HashMap<>(envVariables) : Collections.emptyMap();
    }

    public Map<String, String> getEnvVariables() {
        return envVariables;
    }

    public void setCanGetOsType(boolean canGetOsType) {
        this.canGetOsType = canGetOsType;
    }

    public boolean canGetOsType() {
        return canGetOsType;
    }

    public void setCanParseHistory(boolean canParseHistory) {
        this.canParseHistory = canParseHistory;
    }

    public boolean canParseHistory() {
        return canParseHistory;
    }

    public void setPtyOptions(PtyOptions ptyOptions) {
        this.ptyOptions = ptyOptions;
    }

    public PtyOptions getPtyOptions() {
        return ptyOptions;
    }

    public void setAgentOptions(AgentOptions agentOptions) {
        this.agentOptions = agentOptions;
    }

    public AgentOptions getAgentOptions() {
        return agentOptions;
    }

    /**
     * The host's proxy as stored; the engine connects through the ProxyOptions set on the SshOptions.
     */
    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public Proxy getProxy() {
        return proxy;
    }

    @Override
    public Transport create() {
        return new TerminalTransport(TransportType.SSH, this);
    }
}
