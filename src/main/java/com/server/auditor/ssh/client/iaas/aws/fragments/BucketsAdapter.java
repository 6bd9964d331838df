/*
 * Shows S3 buckets in a RecyclerView, where each BucketItem wraps a HostBucketWrapper and its view
 * type chooses a header holder or a bucket holder. The owning fragment fills the list returned by
 * getItems directly and then calls notifyDataSetChanged; the adapter keeps no other copy. Bucket
 * holders get the DragCallbacks passed to the constructor, and that is how row interactions reach
 * the fragment.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.HostBucketWrapper;

import binding.ItemBucketBinding;

import app.hosts.DragCallbacks;

import app.hostgroups.ui.ItemViewHolder;
import ui.LabelViewHolder;
import app.hostgroups.ui.SelectableItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BucketsAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    public static final Companion Companion = new Companion();

    /**
     * A mutable backing list, handed out as is by getItems. Its indexes are the adapter positions
     * used in every binding and view-type callback.
     */
    private final List<BucketItem> buckets = new ArrayList<>();
    private final DragCallbacks mOnItemInteractListener;

    public static final class BucketItem {
        private HostBucketWrapper wrapper;
        private String label;

        public BucketItem(HostBucketWrapper wrapper)
        {
            this.wrapper = wrapper;
        }

        public HostBucketWrapper getWrapper()
        {
            return wrapper;
        }

        // -1 marks a header row, 1 a bucket row
        public int getViewType()
        {
            // A null wrapper is the only thing that makes an item a header. No separate type is
            // stored.
            return wrapper != null ? 1 : -1;
        }

        public String getLabel()
        {
            return label;
        }
    }

    public List<BucketItem> getItems()
    {
        return buckets;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType)
    {
        final ItemViewHolder holder;
        // Only -1 gets a header holder. Any other view type is treated as a bucket row and
        // inflated through ItemBucketBinding.
        if (viewType == -1) {
            holder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false));
        } else {
            ItemBucketBinding itemBucketBinding = ItemBucketBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            holder = new BucketViewHolder(itemBucketBinding, mOnItemInteractListener);
        }
        return holder;
    }

    public BucketsAdapter(@NonNull DragCallbacks mOnItemInteractListener) {
        this.mOnItemInteractListener = mOnItemInteractListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position)
    {
        // Every row is bound with selected set to false.
        holder.bind(buckets.get(position), false);
    }

    @Override
    public int getItemViewType(int position)
    {
        return buckets.get(position).getViewType();
    }

    @Override
    public int getItemCount()
    {
        return buckets.size();
    }

    public static final class BucketViewHolder extends SelectableItemViewHolder {

        private final ItemBucketBinding binding;

        public BucketViewHolder(ItemBucketBinding binding, DragCallbacks interactListener) {
            super(binding.getRoot(), interactListener);
            this.binding = binding;
        }

        @Override
        public void bindItemContent(Object item, boolean selected) {
            bindBucket((BucketItem) item, selected);
        }

        protected void bindBucket(BucketItem bucket, boolean selected) {
            // Checks the wrapper, its S3 connection and the bucket for null one step at a time. If
            // any of them is null, the text is set to null and the row shows no name, so nothing
            // throws.
            binding.bucketName.setText(bucket != null && bucket.getWrapper() != null && bucket.getWrapper().getS3Connection()
                        != null && bucket.getWrapper().getS3Connection().getBucket() != null ?
                        bucket.getWrapper().getS3Connection().getBucket().getName() : null);
        }
    }

    public static final class HeaderViewHolder extends LabelViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object item, boolean selected) {
            bindHeader((BucketItem) item, selected);
        }

        public void bindHeader(BucketItem identity, boolean selected) {
            // A null item leaves the header label without text.
            getLabelView().setText(identity != null ? identity.getLabel() : null);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
