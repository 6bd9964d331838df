package com.valmenex.termius.libtermius.wrappers.sftp;

import androidx.documentfile.provider.DocumentFile;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file of the device's storage: path goes from the storage's top folder (the root),
 * such as "/a/b.txt"; empty names in it are skipped.
 */
public class LocalFileReader extends PartReader {

    private final DocumentFile root;
    private final String path;

    public LocalFileReader(DocumentFile root, String path, IReadFileCallback readCallback) {
        super(readCallback);
        this.root = root;
        this.path = path;
    }

    @Override
    protected InputStream open() throws IOException {
        DocumentFile file = find(root, path.split("/"), 0, path.split("/").length);
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(path);
        }
        InputStream input = TermiusApplication.getAppContext().getContentResolver().openInputStream(file.getUri());
        if (input == null) {
            throw new FileNotFoundException(path);
        }
        return input;
    }

    /**
     * The file at names[from] .. names[to - 1] below the folder, or null when one is not there.
     */
    static DocumentFile find(DocumentFile folder, String[] names, int from, int to) {
        DocumentFile found = folder;
        for (int i = from; i < to && found != null; i++) {
            if (!names[i].isEmpty()) {
                found = found.isDirectory() ? found.findFile(names[i]) : null;
            }
        }
        return found;
    }
}
