package sorting;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;
import java.util.Date;

import app.util.DateTimeUtils;

/**
 * Orders hosts by the date their connection was created, oldest first; hosts without a readable
 * date come first.
 */
public class HostConnectionDateComparator implements Comparator<Host> {
    @Override
    public int compare(Host h1, Host h2) {
        Date d1 = DateTimeUtils.parseIsoUtc(h1.getCreatedAt());
        Date d2 = DateTimeUtils.parseIsoUtc(h2.getCreatedAt());
        if (d1 == null || d2 == null) {
            return Boolean.compare(d1 != null, d2 != null);
        }
        return d1.compareTo(d2);
    }
}
