/*
 * Binds the views that content_s3_buckets adds to a caller's container. Unlike the other bindings
 * here, the layout is inflated straight into the parent, and that parent becomes the binding's
 * root. All three lookups therefore start from the parent rather than from a view of this layout.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;

import views.ViewBindingHelper;

/**
 * Holds the views of the content_s3_buckets layout, merged into the parent it is inflated in: the
 * refreshable bucket list and the frame of its empty view.
 */
public final class ContentS3BucketsBinding {
  private final View rootView;

  public final FrameLayout emptyViewContainer;

  public final RecyclerView recyclerView;

  public final MultiSwipeRefreshLayout swipeRefreshLayout;

  private ContentS3BucketsBinding(View rootView, FrameLayout emptyViewContainer,
      RecyclerView recyclerView, MultiSwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.emptyViewContainer = emptyViewContainer;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout into parent, which must not be null.
   */
  public static ContentS3BucketsBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // The two-argument inflate attaches to a non-null parent and returns the parent, not the new
    // view. That is why the result is ignored and parent is used afterwards.
    inflater.inflate(R.layout.content_s3_buckets, parent);
    int id;
    // Each failed lookup breaks out of the labelled block with id still naming the view not found,
    // so one throw below serves all three checks.
    missingId: {
      id = R.id.empty_view_container;
      FrameLayout emptyViewContainer = ViewBindingHelper.findChildViewById(parent, id);
      if (emptyViewContainer == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindingHelper.findChildViewById(parent, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      MultiSwipeRefreshLayout swipeRefreshLayout = ViewBindingHelper.findChildViewById(parent, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // parent is stored as the root, so getRoot returns the container passed in rather than a
      // view of this layout.
      return new ContentS3BucketsBinding(parent, emptyViewContainer, recyclerView, swipeRefreshLayout);
    }
    String missingId = parent.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
