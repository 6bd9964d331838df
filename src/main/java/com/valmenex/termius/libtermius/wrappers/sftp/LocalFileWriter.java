/*
 * Builds the output stream a PartWriter fills. It climbs from the shown folder to the top folder,
 * walks every name but the last with LocalFileReader.find, and then writes the last name inside
 * that folder. A folder with a file: URI is written straight through a FileOutputStream. Any other
 * folder goes through DocumentFile and the content resolver. The URI used is kept for
 * getTransferFileUri once open has run.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a file of the device's storage. path goes from the storage's top folder, which is
 * found above the folder shown now; its folders must be there. A file already there is written
 * over.
 */
public class LocalFileWriter extends PartWriter {

    private final DocumentFile currentFolder;
    private final String path;
    private Uri transferFileUri;

    public LocalFileWriter(DocumentFile currentFolder, String path, SftpFileTransfer transfer,
                           IWriteFileCallback writeCallback) {
        super(transfer, writeCallback);
        this.currentFolder = currentFolder;
        this.path = path;
    }

    /**
     * Where the file is written; null before it is opened.
     */
    public Uri getTransferFileUri() {
        return transferFileUri;
    }

    @Override
    protected OutputStream open() throws IOException {
        // The top folder is the first one with no parent; a null start leaves root null, and the
        // open then fails as not found.
        DocumentFile root = currentFolder;
        while (root != null && root.getParentFile() != null) {
            root = root.getParentFile();
        }
        // Example: "/a/b.txt" splits to ["", "a", "b.txt"], so last is 2 and find walks names 0
        // and 1, skipping the empty one, to reach folder a.
        String[] names = path.split("/");
        int last = names.length - 1;
        // Drops empty names at the end so last points at the file's own name; an empty path leaves
        // last at -1 and fails below.
        while (last >= 0 && names[last].isEmpty()) {
            last--;
        }
        DocumentFile folder = root != null && last >= 0 ? LocalFileReader.find(root, names, 0, last) : null;
        if (folder == null || !folder.isDirectory()) {
            throw new FileNotFoundException(path);
        }
        String name = names[last];
        // A folder backed by a plain file path is written with java.io, and FileOutputStream cuts
        // any file already there to zero length.
        if (ContentResolver.SCHEME_FILE.equals(folder.getUri().getScheme())) {
            File file = new File(folder.getUri().getPath(), name);
            transferFileUri = Uri.fromFile(file);
            return new FileOutputStream(file);
        }
        // An existing file of that name is reused; a missing one, or a folder of that name, leads
        // to createFile with a MIME type guessed from the extension, or octet-stream when none is
        // known.
        DocumentFile file = folder.findFile(name);
        if (file == null || !file.isFile()) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(name);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            file = folder.createFile(mimeType != null ? mimeType : "application/octet-stream", name);
        }
        // createFile can return null, so no URI is recorded in that case.
        if (file == null) {
            throw new IOException("Cannot create " + path);
        }
        transferFileUri = file.getUri();
        // Mode "wt" opens for writing and truncates, so a longer old file leaves no tail behind
        // the new data.
        OutputStream output = TermiusApplication.getAppContext().getContentResolver().openOutputStream(transferFileUri, "wt");
        if (output == null) {
            throw new IOException("Cannot write " + path);
        }
        return output;
    }
}
