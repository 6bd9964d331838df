package app.hostgroups.ui;

import androidx.annotation.NonNull;

import app.hosts.DragCallbacks;
import app.hosts.HostBucketItem;
import binding.ItemBucketBinding;

/**
 * Row of a bucket list: shows the bucket's name; a tap goes to the listener as a drag state
 * change at the row's position.
 */
public final class HostBucketItemHolder extends SelectableItemViewHolder {

    private final ItemBucketBinding binding;

    public HostBucketItemHolder(@NonNull ItemBucketBinding binding, @NonNull DragCallbacks listener) {
        super(binding.getRoot(), listener);
        this.binding = binding;
    }

    @Override
    protected void bindItemContent(@NonNull Object item, boolean isSelected) {
        binding.bucketName.setText(((HostBucketItem) item).getHostBucket().getS3Connection().getBucket().getName());
    }
}
