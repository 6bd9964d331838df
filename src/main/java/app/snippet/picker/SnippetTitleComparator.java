/*
 * Sorts snippets by title in descending order and ignores case, so "beta" comes before "Alpha".
 */
package app.snippet.picker;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

public class SnippetTitleComparator implements Comparator {

    public int compareTitlesDescending(SnippetItem snippet1, SnippetItem snippet2) {
        // The arguments are swapped to reverse the order.
        return snippet2.getTitle().compareToIgnoreCase(snippet1.getTitle());
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareTitlesDescending((SnippetItem) lhs, (SnippetItem) rhs);
    }
}
