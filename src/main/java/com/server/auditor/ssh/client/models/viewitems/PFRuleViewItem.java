package com.server.auditor.ssh.client.models.viewitems;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.net.URI;

/**
 * A port forwarding rule for the list: the rule, the host it runs over and whether a session of
 * the rule is open.
 */
public class PFRuleViewItem {
    private final long id;
    private final String label;
    private final String description;
    private final String host;
    private final URI uri;
    private final Long encryptedWith;
    private final boolean isActive;

    public PFRuleViewItem(RuleDBModel rule, Host host, boolean isActive) {
        id = rule.getIdInDatabase();
        label = rule.getLabel();
        description = describe(rule);
        this.host = host != null ? host.getHeaderText() : null;
        uri = host != null ? host.getUri() : null;
        encryptedWith = rule.getEncryptedWith();
        this.isActive = isActive;
    }

    /**
     * "bound:localPort → host:remotePort", or only the listening side for a dynamic rule, which
     * has no destination.
     */
    private static String describe(RuleDBModel rule) {
        String listening = (rule.getBoundAddress() == null ? "" : rule.getBoundAddress()) + ":" + rule.getLocalPort();
        if (rule.getHost() == null || rule.getRemotePort() == null) {
            return listening;
        }
        return listening + " → " + rule.getHost() + ":" + rule.getRemotePort();
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getHost() {
        return host;
    }

    public URI getUri() {
        return uri;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }

    public boolean isActive() {
        return isActive;
    }
}
