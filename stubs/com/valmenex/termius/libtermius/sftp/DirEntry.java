// Stands in for the native engine's entry of a directory listing: the name, the server's "ls -l" line for it
// and its attributes.
package com.valmenex.termius.libtermius.sftp;

public class DirEntry {

    private final String name;
    private final String longName;
    private final FileAttributes attributes;

    public DirEntry(String name, String longName, FileAttributes attributes) {
        this.name = name;
        this.longName = longName;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }

    public FileAttributes getAttributes() {
        return attributes;
    }
}
