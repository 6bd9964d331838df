// Stands in for the native engine's exec command that starts mosh-server: the command line, whether its
// standard output is collected, and the callbacks for the collected output and for a failed run.
package com.valmenex.termius.libtermius.wrappers.arch;

public class StartMoshExecCommand {

    public interface OnResponse {
        boolean onResponse(String response);
    }

    public interface OnExit {
        /**
         * execStatus 2 marks a run that failed (no connection, or the command exited with a non-zero status).
         */
        void onExit(int execStatus, int exitCode, String message);
    }

    private final String command;
    private final boolean collectOutput;
    private final OnResponse onResponse;
    private final OnExit onExit;

    public StartMoshExecCommand(String command, boolean collectOutput, OnResponse onResponse, OnExit onExit) {
        this.command = command;
        this.collectOutput = collectOutput;
        this.onResponse = onResponse;
        this.onExit = onExit;
    }

    public String getCommand() {
        return command;
    }

    public boolean isCollectOutput() {
        return collectOutput;
    }

    public OnResponse getOnResponse() {
        return onResponse;
    }

    public OnExit getOnExit() {
        return onExit;
    }
}
