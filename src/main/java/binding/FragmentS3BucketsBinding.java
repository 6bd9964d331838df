/*
 * Inflates fragment_s3_buckets and checks in the same step that content_container is present.
 * There is no separate bind method, so a binding comes only from a fresh inflate.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the fragment_s3_buckets layout: the frame the bucket list content goes in.
 */
public final class FragmentS3BucketsBinding {
  private final RelativeLayout rootView;

  public final FrameLayout contentContainer;

  private FragmentS3BucketsBinding(RelativeLayout rootView, FrameLayout contentContainer) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentS3BucketsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false and adding the view afterwards keeps the returned view the layout's own root,
    // which the cast at the end expects to be a RelativeLayout. attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_s3_buckets, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    FrameLayout contentContainer = ViewBindingHelper.findChildViewById(root, R.id.content_container);
    // A missing content_container ends inflation with a NullPointerException carrying its resource
    // name.
    if (contentContainer == null) {
      String missingId = root.getResources().getResourceName(R.id.content_container);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new FragmentS3BucketsBinding((RelativeLayout) root, contentContainer);
  }
}
