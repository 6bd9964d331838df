/*
 * Orders snippet items alphabetically by title, ignoring case. Each raw argument is cast to
 * SnippetItem, and a null title throws NullPointerException.
 */
package app.snippet.picker;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

public class TitleComparator implements Comparator {

    public int compareByTitle(SnippetItem s1, SnippetItem s2) {
        return s1.getTitle().compareToIgnoreCase(s2.getTitle());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByTitle((SnippetItem) o1, (SnippetItem) o2);
    }
}
