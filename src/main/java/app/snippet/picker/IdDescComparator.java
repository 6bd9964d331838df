/*
 * Orders snippet items by id, highest first, because the second item's id is compared against the
 * first. Each raw argument is cast to SnippetItem.
 */
package app.snippet.picker;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

public class IdDescComparator implements Comparator {

    public int compareById(SnippetItem s1, SnippetItem s2) {
        return Long.valueOf(s2.getId()).compareTo(Long.valueOf(s1.getId()));
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareById((SnippetItem) o1, (SnippetItem) o2);
    }
}
