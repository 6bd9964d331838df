/*
 * Opens a bucket object's content stream for PartReader to cut into parts. The stream comes from
 * the S3 client's getObject. A 404 from the service becomes FileNotFoundException, which
 * PartReader reports as no such file. Every other service or client failure becomes a plain
 * IOException.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an object of a bucket; sourcePath is the object's key after a leading slash, as the
 * bucket's file list shows it.
 */
public class S3FileReader extends PartReader {

    private final AmazonS3Client client;
    private final Bucket bucket;
    private final String key;

    public S3FileReader(AmazonS3Client client, Bucket bucket, String sourcePath, String destinationPath,
                        SftpFileTransfer transfer, IReadFileCallback readCallback) {
        super(readCallback);
        this.client = client;
        this.bucket = bucket;
        // Example: "/docs//a.txt" becomes the key "docs/a.txt".
        this.key = S3FileWriter.keyOf(sourcePath);
    }

    @Override
    protected InputStream open() throws IOException {
        try {
            return client.getObject(bucket.getName(), key).getObjectContent();
        } catch (AmazonS3Exception e) {
            // Only a 404 status counts as a missing file; other statuses such as 403 fall through
            // to a general failure.
            if (e.getStatusCode() == 404) {
                throw new FileNotFoundException(key);
            }
            throw new IOException(e.getMessage(), e);
        } catch (AmazonClientException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
