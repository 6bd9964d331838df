/*
 * Inflates a bucket row, or wraps one already inflated, and keeps its name text view. inflate goes
 * through bind, so both paths run the same check and the same cast.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the item_bucket layout, one row of a bucket list.
 */
public final class ItemBucketBinding {
  private final FrameLayout rootView;

  public final TextView bucketName;

  private ItemBucketBinding(FrameLayout rootView, TextView bucketName) {
    this.rootView = rootView;
    this.bucketName = bucketName;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemBucketBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With false here, parent only supplies layout params for the row. The row is added to parent
    // below only when attachToParent asks, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.item_bucket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException when the layout lacks the bucket name view.
   */
  public static ItemBucketBinding bind(View rootView) {
    TextView bucketName = ViewBindingHelper.findChildViewById(rootView, R.id.bucket_name);
    if (bucketName == null) {
      String missingId = rootView.getResources().getResourceName(R.id.bucket_name);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // rootView must be a FrameLayout, or the cast throws ClassCastException after the name view
    // was already found.
    return new ItemBucketBinding((FrameLayout) rootView, bucketName);
  }
}
