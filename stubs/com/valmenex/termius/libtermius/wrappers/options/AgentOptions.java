// Stands in for the native engine's agent forwarding options: whether the session forwards an agent and the
// key store it offers. onComplete tells whether the agent was started for the session, before its shell opens,
// so the app can put the host's key into the store.
package com.valmenex.termius.libtermius.wrappers.options;

import com.valmenex.termius.libtermius.SignRequest;
import com.valmenex.termius.libtermius.SshAgentPromptRequest;
import com.valmenex.termius.libtermius.SshAgentStorage;

public abstract class AgentOptions {

    private final boolean useAgentForwarding;
    private final SshAgentStorage storage;

    public AgentOptions(boolean useAgentForwarding, SshAgentStorage storage) {
        this.useAgentForwarding = useAgentForwarding;
        this.storage = storage;
    }

    public boolean isUseAgentForwarding() {
        return useAgentForwarding;
    }

    public SshAgentStorage getStorage() {
        return storage;
    }

    public abstract void onComplete(boolean isAgentStarted);

    public abstract void onPrompt(SshAgentPromptRequest sshAgentPromptRequest);

    public abstract void onSignRequest(SignRequest signRequest);
}
