/*
 * Wraps a storage bucket as a Host so it can appear in a connection list. The bucket name serves
 * as both address and alias and no protocol properties are set, so the host's type is none and
 * getUri returns null. The bucket and its credentials are not among Host's parcel fields, so this
 * class appends them after the Host fields and rebuilds the bucket when it reads them back.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.services.s3.model.Bucket;

import java.util.Date;

/**
 * A cloud storage bucket offered as a place to connect to in a connection list: a host named after
 * the bucket that carries the keys and region it is reached with.
 */
public class HostBucketWrapper extends Host {
    public static final Parcelable.Creator<HostBucketWrapper> CREATOR = new Parcelable.Creator<HostBucketWrapper>() {
        @Override
        public HostBucketWrapper createFromParcel(Parcel in) {
            return new HostBucketWrapper(in);
        }

        @Override
        public HostBucketWrapper[] newArray(int size) {
            return new HostBucketWrapper[size];
        }
    };

    /**
     * Final and set only in the constructors; after a parcel round trip, the bucket inside is
     * rebuilt from its name and creation date alone.
     */
    private final S3Connection s3Connection;

    public HostBucketWrapper(S3Connection s3Connection) {
        super(s3Connection.getBucket().getName(), s3Connection.getBucket().getName(), null);
        this.s3Connection = s3Connection;
    }

    protected HostBucketWrapper(Parcel in) {
        super(in);
        Bucket bucket = new Bucket(in.readString());
        long creationDate = in.readLong();
        // 0 stands for a bucket without a creation date, matching writeToParcel, which writes 0
        // for null.
        bucket.setCreationDate(creationDate != 0 ? new Date(creationDate) : null);
        // Java evaluates the arguments left to right, so the three strings are read as access key,
        // secret key and region, the order in which writeToParcel writes them.
        s3Connection = new S3Connection(in.readString(), in.readString(), in.readString(), bucket);
    }

    public S3Connection getS3Connection() {
        return s3Connection;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Bucket bucket = s3Connection.getBucket();
        dest.writeString(bucket.getName());
        dest.writeLong(bucket.getCreationDate() != null ? bucket.getCreationDate().getTime() : 0);
        dest.writeString(s3Connection.getAccessKey());
        dest.writeString(s3Connection.getSecretKey());
        dest.writeString(s3Connection.getRegion());
    }

    /**
     * A bucket with the keys and region of the account it belongs to.
     */
    public static final class S3Connection {
        private final String accessKey;
        private final String secretKey;
        private final String region;
        private final Bucket bucket;

        public S3Connection(String accessKey, String secretKey, String region, Bucket bucket) {
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.region = region;
            this.bucket = bucket;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public String getRegion() {
            return region;
        }

        public Bucket getBucket() {
            return bucket;
        }
    }
}
