package com.valmenex.termius.libtermius.wrappers.sftp;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an object into a bucket: the parts gather in a file of the app's cache, which is put
 * as the object once the last part is there. The key is the bucket folder shown
 * (destinationPath) with the entry's path (sourcePath) below it, without a leading slash.
 */
public class S3FileWriter extends PartWriter {

    private final AmazonS3Client client;
    private final Bucket bucket;
    private final String key;
    private File buffer;

    public S3FileWriter(AmazonS3Client client, Bucket bucket, String sourcePath, String destinationPath,
                        SftpFileTransfer transfer, IWriteFileCallback writeCallback) {
        super(transfer, writeCallback);
        this.client = client;
        this.bucket = bucket;
        this.key = keyOf(destinationPath + "/" + sourcePath);
    }

    @Override
    protected OutputStream open() throws IOException {
        buffer = File.createTempFile("s3-upload", null, TermiusApplication.getAppContext().getCacheDir());
        return new FileOutputStream(buffer);
    }

    @Override
    protected void onWritten() throws IOException {
        try {
            client.putObject(bucket.getName(), key, buffer);
        } catch (AmazonClientException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            buffer.delete();
        }
    }

    @Override
    protected void onAbandoned() {
        if (buffer != null) {
            buffer.delete();
        }
    }

    /**
     * The key of a path in the bucket: its slashes at the start go, and doubled ones count once.
     */
    static String keyOf(String path) {
        return path.replaceAll("/{2,}", "/").replaceAll("^/+", "");
    }
}
