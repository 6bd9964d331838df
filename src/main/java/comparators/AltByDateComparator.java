package comparators;

import java.util.Comparator;

import app.hosts.HostContainer;
import sorting.HostConnectionDateComparator;

/**
 * Orders host rows of a list by their hosts' date.
 */
public class AltByDateComparator implements Comparator<HostContainer> {
    private final HostConnectionDateComparator hostComparator = new HostConnectionDateComparator();

    @Override
    public int compare(HostContainer first, HostContainer second) {
        return hostComparator.compare(first.getHost(), second.getHost());
    }
}
