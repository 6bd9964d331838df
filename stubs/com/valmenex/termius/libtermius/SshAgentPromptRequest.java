// Stands in for the native engine's question whether a forwarded agent may use its keys for a server's request.
package com.valmenex.termius.libtermius;

public class SshAgentPromptRequest {

    private volatile boolean accepted;

    public void accept() {
        accepted = true;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
