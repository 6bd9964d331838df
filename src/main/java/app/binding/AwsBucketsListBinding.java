/*
 * Binds the bucket list layout by looking up its list and its nested toolbar by id, and stops with
 * that id's resource name when one is absent. inflate builds the view tree and hands it to bind,
 * and the nested toolbar's own views are then bound by AwsToolbarBinding.bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the aws_buckets_list layout, the list of buckets to open.
 */
public final class AwsBucketsListBinding {
  private final LinearLayout rootView;

  public final RecyclerView recyclerView;

  public final AwsToolbarBinding toolbar;

  private AwsBucketsListBinding(LinearLayout rootView, RecyclerView recyclerView,
      AwsToolbarBinding toolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AwsBucketsListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the root gets layout params from it. Attaching is done by hand
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.aws_buckets_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first view the layout lacks.
   */
  public static AwsBucketsListBinding bind(View rootView) {
    int id;
    // Each break jumps past the return to the throw, with id still holding the id that was looked
    // up last.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindingHelper.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new AwsBucketsListBinding((LinearLayout) rootView, recyclerView,
          AwsToolbarBinding.bind(toolbar));
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
