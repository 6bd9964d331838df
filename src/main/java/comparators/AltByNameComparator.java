package comparators;

import java.util.Comparator;

import app.hosts.HostContainer;
import sorting.HostTitleComparator;

/**
 * Orders host rows of a list by their hosts' name.
 */
public class AltByNameComparator implements Comparator<HostContainer> {
    private final HostTitleComparator hostComparator = new HostTitleComparator();

    @Override
    public int compare(HostContainer first, HostContainer second) {
        return hostComparator.compare(first.getHost(), second.getHost());
    }
}
