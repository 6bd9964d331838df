/*
 * Builds a host's display label: a non-empty alias wins, then user@host when an SSH user is set,
 * else the bare host.
 */
package dalvorio;

import com.server.auditor.ssh.client.models.Host;

public class HostLabelFormatter {

    public String formatLabel(Host host) {

        String label;

        // A null alias throws here; only an empty alias falls through.
        if(!host.getAlias().isEmpty()){
            label = host.getAlias();
        }
        else if(host.getSafeSshProperties().getUser() != null){
            label = host.getSafeSshProperties().getUser() + "@" +
                    host.getHost();
        } else {
            label = host.getHost();
        }
        return label;
    }
}
