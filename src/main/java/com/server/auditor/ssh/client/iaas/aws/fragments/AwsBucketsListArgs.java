/*
 * Reads and writes the bucket list's navigation arguments as one Parcelable array under the key
 * bucketsArray. fromBundle and toBundle use the same key, so a bundle written by one can be read
 * by the other.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

/**
 * Arguments of the bucket list: the buckets to offer, under "bucketsArray".
 */
public final class AwsBucketsListArgs implements NavArgs {
    private final HostBucketWrapper[] bucketsArray;

    private AwsBucketsListArgs(HostBucketWrapper[] bucketsArray) {
        this.bucketsArray = bucketsArray;
    }

    /**
     * Throws IllegalArgumentException when the bundle holds no "bucketsArray".
     */
    public static AwsBucketsListArgs fromBundle(Bundle bundle) {
        // The class loader is set so the HostBucketWrapper elements of the array can be
        // unparcelled.
        bundle.setClassLoader(AwsBucketsListArgs.class.getClassLoader());
        Parcelable[] parcelables = bundle.getParcelableArray("bucketsArray");
        if (parcelables == null) {
            throw new IllegalArgumentException("Required argument \"bucketsArray\" is missing and does not have an android:defaultValue");
        }
        // getParcelableArray returns a Parcelable array, which cannot be cast to
        // HostBucketWrapper[], so the elements are copied into a typed array; arraycopy throws
        // ArrayStoreException for an element of another type.
        HostBucketWrapper[] bucketsArray = new HostBucketWrapper[parcelables.length];
        System.arraycopy(parcelables, 0, bucketsArray, 0, parcelables.length);
        return new AwsBucketsListArgs(bucketsArray);
    }

    public HostBucketWrapper[] getBucketsArray() {
        return bucketsArray;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArray("bucketsArray", bucketsArray);
        return bundle;
    }
}
