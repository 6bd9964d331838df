/*
 * Wraps one inflated tag_item row. inflate builds the view tree unattached, adds it to the parent
 * on request, and passes it to bind. bind resolves the single text child, which it finds under the
 * clickable_layout id, so callers get typed access or an immediate exception.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of a tag row of the snippet packages list.
 */
public final class TagBinding {
  private final FrameLayout rootView;

  public final TextView tagText;

  private TagBinding(FrameLayout rootView, TextView tagText) {
    this.rootView = rootView;
    this.tagText = tagText;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static TagBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false here and calling addView afterwards lets the parent supply layout params while
    // attaching stays explicit. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.tag_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static TagBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.clickable_layout;
      TextView tagText = ViewBindingHelper.findChildViewById(rootView, id);
      if (tagText == null) {
        break missingId;
      }

      return new TagBinding((FrameLayout) rootView, tagText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
