// Stands in for the terminal library's exec session: runs one command over SSH (JSch's exec channel) and hands
// its output to the command's callbacks: the collected standard output when it exits with 0, else the failure
// with its exit status and error output. The state listener hears of it on the main thread, and hears
// onDisconnect last, after the command's callbacks.
package com.valmenex.terminal.sessions.exec;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.termius.libtermius.ssh.JschConnector;
import com.valmenex.termius.libtermius.wrappers.arch.StartMoshExecCommand;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ExecSession extends BaseSession {

    private final SshOptions options;
    private final StartMoshExecCommand command;
    private volatile Session session;
    private boolean started;

    public ExecSession(int id, SshOptions options, StartMoshExecCommand command) {
        super(id);
        this.options = options;
        this.command = command;
    }

    @Override
    public synchronized void connect() {
        if (started) {
            return;
        }
        started = true;
        Thread thread = new Thread(this::run, "exec-session-" + getId());
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        Session opened;
        try {
            opened = JschConnector.open(options, getConnectionLogger());
            session = opened;
        } catch (IOException e) {
            getConnectionLogger().error(e.getMessage());
            notifyFailed(STATUS_CONNECT_FAILED, 0, e.getMessage());
            runOnMainThread(() -> command.getOnExit().onExit(STATUS_EXEC_FAILED, 0, e.getMessage()));
            notifyDisconnected();
            return;
        }
        connected = true;
        notifyConnected();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        int exitCode;
        try {
            ChannelExec exec = (ChannelExec) opened.openChannel("exec");
            exec.setCommand(command.getCommand());
            exec.setErrStream(err, true);
            InputStream in = exec.getInputStream();
            getConnectionLogger().info("Running " + command.getCommand());
            exec.connect(15000);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (command.isCollectOutput()) {
                    out.write(buffer, 0, n);
                }
            }
            while (!exec.isClosed()) {
                Thread.sleep(20);
            }
            exitCode = exec.getExitStatus();
            exec.disconnect();
        } catch (JSchException | IOException | InterruptedException e) {
            exitCode = -1;
            err.write(String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8), 0,
                    String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8).length);
        }
        opened.disconnect();
        connected = false;
        String output = new String(out.toByteArray(), StandardCharsets.UTF_8);
        String errors = new String(err.toByteArray(), StandardCharsets.UTF_8).trim();
        int status = exitCode;
        if (status == 0) {
            runOnMainThread(() -> command.getOnResponse().onResponse(output));
        } else {
            getConnectionLogger().error(command.getCommand() + " exited with status " + status
                    + (errors.isEmpty() ? "" : ": " + errors));
            runOnMainThread(() -> command.getOnExit().onExit(STATUS_EXEC_FAILED, status, errors));
        }
        notifyDisconnected();
    }

    @Override
    public void disconnect() {
        disconnectStarted = true;
        Session opened = session;
        if (opened != null) {
            opened.disconnect();
        } else if (!started) {
            notifyDisconnected();
        }
    }
}
