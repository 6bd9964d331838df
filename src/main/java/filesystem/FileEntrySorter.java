package filesystem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import listing.VisibilityMode;

/**
 * Puts a folder's listing in the order the file list shows it: the parent entry ".." first
 * (there is none at the root "/"), then the folders, then the other entries, each by name
 * ignoring case. "." is left out, and so are hidden entries (a name starting with a dot) when the
 * mode hides them.
 */
public final class FileEntrySorter {

    public static final String PARENT = "..";
    private static final String CURRENT = ".";

    private static final Comparator<FileEntry> ORDER = (a, b) -> {
        if (PARENT.equals(a.getName()) != PARENT.equals(b.getName())) {
            return PARENT.equals(a.getName()) ? -1 : 1;
        }
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        int byName = a.getName().compareToIgnoreCase(b.getName());
        return byName != 0 ? byName : a.getName().compareTo(b.getName());
    };

    private FileEntrySorter() {
    }

    /**
     * Sorts the list in place; path is the listed folder's.
     */
    public static void sort(List<FileEntry> entries, String path, VisibilityMode mode) {
        boolean isRoot = path == null || path.replace("/", "").isEmpty();
        boolean hasParent = false;
        for (Iterator<FileEntry> iterator = entries.iterator(); iterator.hasNext(); ) {
            String name = iterator.next().getName();
            if (CURRENT.equals(name) || PARENT.equals(name) && (isRoot || hasParent)) {
                iterator.remove();
            } else if (PARENT.equals(name)) {
                hasParent = true;
            } else if (mode == VisibilityMode.Abc_hide && name.startsWith(".")) {
                iterator.remove();
            }
        }
        if (!isRoot && !hasParent) {
            entries.add(new FileEntry(PARENT, "", 0, true, FileEntry.TYPE_REGULAR));
        }
        Collections.sort(entries, ORDER);
    }
}
