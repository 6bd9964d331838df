/*
 * Lets one bucket be browsed as a file system session through an S3 client, with isS3Manager
 * marking the session as such. Storage class reads and changes run one at a time, in the order
 * they were asked, on a single background thread. Their results reach the callback from that
 * thread.
 */
package sessions;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sftp.SftpSession;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionTransport;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A session on a cloud storage bucket. Besides the file requests of every session it reads and
 * changes the storage class of the bucket's objects; paths are object keys with a leading slash.
 */
public class LocalSftpSession extends SftpManager {

    private final AmazonS3Client s3Client;
    private final String bucketName;
    private final ExecutorService executor = newIdleTimeoutExecutor();

    private static ExecutorService newIdleTimeoutExecutor() {
        // One thread with an unbounded queue, so tasks are never rejected for capacity and run
        // strictly in turn. allowCoreThreadTimeOut lets the thread end after 60 idle seconds, so
        // an idle session holds no thread, and the next task starts a new one.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public LocalSftpSession(FileSystemSessionTransport fileSystemSession, long id, Connection connection,
                            AmazonS3Client s3Client, String bucketName) {
        super(fileSystemSession, id, connection);
        this.s3Client = s3Client;
        this.bucketName = bucketName;
    }

    @Override
    public boolean isS3Manager() {
        return true;
    }

    @Override
    public String getBucketName() {
        return bucketName;
    }

    public AmazonS3Client getClient() {
        return s3Client;
    }

    public Bucket getBucket() {
        // A new Bucket that carries only the name, none of the bucket's other details.
        return new Bucket(bucketName);
    }

    @Override
    public void getStorageClass(String path, SftpSession.StorageClassCallback listener) {
        executor.execute(() -> {
            try {
                ObjectMetadata metadata = s3Client.getObjectMetadata(bucketName, keyOf(path));
                String storageClass = metadata.getStorageClass();
                // S3 leaves out the storage class for standard objects, so a missing value is
                // reported as Standard. fromValue throws IllegalArgumentException on an unknown
                // name, which is reported through onError just like a failed request.
                listener.onStorageClass(storageClass != null ? StorageClass.fromValue(storageClass) : StorageClass.Standard);
            } catch (AmazonClientException | IllegalArgumentException e) {
                listener.onError();
            }
        });
    }

    @Override
    public void changeStorageClass(String path, StorageClass storageClass, SftpSession.StorageClassCallback listener) {
        executor.execute(() -> {
            try {
                s3Client.changeObjectStorageClass(bucketName, keyOf(path), storageClass);
                // The listener may be null here, unlike in getStorageClass, so a change can be
                // made without waiting for its result.
                if (listener != null) {
                    listener.onStorageClass(storageClass);
                }
            } catch (AmazonClientException e) {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    private static String keyOf(String path) {
        // Drops one leading slash: "/a/b.txt" becomes the key "a/b.txt", and "a/b.txt" stays as it
        // is.
        return path.startsWith("/") ? path.substring(1) : path;
    }
}
