package sorting;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

/**
 * Orders hosts by the title the lists show, ignoring case; a host without one counts as an empty
 * title.
 */
public class HostTitleComparator implements Comparator<Host> {
    @Override
    public int compare(Host h1, Host h2) {
        return String.CASE_INSENSITIVE_ORDER.compare(titleOf(h1), titleOf(h2));
    }

    private static String titleOf(Host host) {
        String title = host.getHeaderText();
        return title == null ? "" : title;
    }
}
