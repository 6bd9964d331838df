package filesystem;

import com.valmenex.termius.libtermius.sftp.DirEntry;
import com.valmenex.termius.libtermius.sftp.FileAttributes;

import java.util.List;

/**
 * One entry of a file listing: its name, the listing line shown for it, its size in bytes and
 * whether it is a directory or a symbolic link. An entry a folder scan finds below the folders it
 * was given is named by its path from the scanned folder, such as "a/b".
 */
public class FileEntry {

    public static final int TYPE_REGULAR = 0;
    public static final int TYPE_LINK = 1;

    private String name;
    private final String longName;
    private final long size;
    private final boolean isDirectory;
    private final int type;

    public FileEntry(String name, String longName, long size, boolean isDirectory, int type) {
        this.name = name;
        this.longName = longName;
        this.size = size;
        this.isDirectory = isDirectory;
        this.type = type;
    }

    /**
     * The entry of a server's listing; a link counts as a directory when it points to one.
     */
    public static FileEntry fromDirEntry(DirEntry entry) {
        FileAttributes attributes = entry.getAttributes();
        return new FileEntry(entry.getName(), entry.getLongName(), attributes.getSize(), attributes.isDirectory(),
                attributes.isLink() ? TYPE_LINK : TYPE_REGULAR);
    }

    /**
     * Adds the entries of a server's listing to the list, in the listing's order.
     */
    public static void fillEntries(List<DirEntry> listing, List<FileEntry> entries) {
        for (DirEntry entry : listing) {
            entries.add(fromDirEntry(entry));
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The same as the name: the entry's path from the folder it was listed or scanned in.
     */
    public String getPath() {
        return name;
    }

    public void setPath(String path) {
        this.name = path;
    }

    public String getLongName() {
        return longName;
    }

    public long getSize() {
        return size;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public boolean isLink() {
        return type == TYPE_LINK;
    }
}
