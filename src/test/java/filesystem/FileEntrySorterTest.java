package filesystem;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import listing.VisibilityMode;

/**
 * The order of a folder's listing: the parent entry first (none at the root), folders before the
 * other entries, names ignoring case; "." never shows and hidden entries only when the mode shows
 * them.
 */
public class FileEntrySorterTest {

    @Test
    public void aFolderBelowTheRootListsItsParentThenFoldersThenFilesByName() {
        List<FileEntry> entries = listing(file("b.txt"), folder("."), file("A.txt"), folder("zeta"), folder(".."),
                file(".profile"), folder("Alpha"), folder(".cache"));

        FileEntrySorter.sort(entries, "/home/user", VisibilityMode.Abc_show);
        assertEquals(Arrays.asList("..", ".cache", "Alpha", "zeta", ".profile", "A.txt", "b.txt"), names(entries));

        FileEntrySorter.sort(entries, "/home/user", VisibilityMode.Abc_hide);
        assertEquals(Arrays.asList("..", "Alpha", "zeta", "A.txt", "b.txt"), names(entries));
    }

    @Test
    public void theRootHasNoParentAndAFolderThatLacksOneGetsIt() {
        List<FileEntry> atRoot = listing(folder(".."), file("x"), folder("etc"));
        FileEntrySorter.sort(atRoot, "/", VisibilityMode.Abc_show);
        assertEquals(Arrays.asList("etc", "x"), names(atRoot));

        List<FileEntry> onDevice = listing(file("x"), folder("photos"));
        FileEntrySorter.sort(onDevice, "/photos/", VisibilityMode.Abc_show);
        assertEquals(Arrays.asList("..", "photos", "x"), names(onDevice));
    }

    private static List<FileEntry> listing(FileEntry... entries) {
        return new ArrayList<>(Arrays.asList(entries));
    }

    private static FileEntry file(String name) {
        return new FileEntry(name, "", 1, false, FileEntry.TYPE_REGULAR);
    }

    private static FileEntry folder(String name) {
        return new FileEntry(name, "", 0, true, FileEntry.TYPE_REGULAR);
    }

    private static List<String> names(List<FileEntry> entries) {
        List<String> names = new ArrayList<>();
        for (FileEntry entry : entries) {
            names.add(entry.getName());
        }
        return names;
    }
}
