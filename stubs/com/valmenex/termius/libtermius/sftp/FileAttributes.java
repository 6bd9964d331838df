// Stands in for the native engine's attributes of a file on the server.
package com.valmenex.termius.libtermius.sftp;

public class FileAttributes {

    private final long size;
    private final int permissions;
    private final long modificationTime;
    private final boolean directory;
    private final boolean link;

    /**
     * modificationTime: seconds since 1970.
     */
    public FileAttributes(long size, int permissions, long modificationTime, boolean directory, boolean link) {
        this.size = size;
        this.permissions = permissions;
        this.modificationTime = modificationTime;
        this.directory = directory;
        this.link = link;
    }

    public long getSize() {
        return size;
    }

    public int getPermissions() {
        return permissions;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isLink() {
        return link;
    }
}
