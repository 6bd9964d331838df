package filesystem;

/**
 * One entry of a file listing: its name, the listing line shown for it, its size in bytes and
 * whether it is a directory or a symbolic link.
 */
public class FileEntry {

    public static final int TYPE_REGULAR = 0;
    public static final int TYPE_LINK = 1;

    private final String name;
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

    public String getName() {
        return name;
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
