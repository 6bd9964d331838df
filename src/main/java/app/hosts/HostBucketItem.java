/*
 * A list row of type 8 holding a HostBucketWrapper, which is checked for null on construction and
 * returned unchanged.
 */
package app.hosts;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import kotlin.jvm.internal.Intrinsics;

public final class HostBucketItem extends ListItem {

    private final HostBucketWrapper hostBucket;

    public HostBucketItem(HostBucketWrapper hostBucketWrapper) {
        super(8, null);
        Intrinsics.checkNotNullParameter(hostBucketWrapper, "hostBucketWrapper");
        hostBucket = hostBucketWrapper;
    }

    public final HostBucketWrapper getHostBucket() {
        return hostBucket;
    }

}
