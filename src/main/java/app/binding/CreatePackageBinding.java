/*
 * Wraps the create_package_item layout: a FrameLayout root and one TextView found under the
 * clickable_layout id. inflate builds the tree and passes it to bind, which looks up that child
 * and throws if it is absent.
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
 * Holds the views of the row that starts a new snippet package.
 */
public final class CreatePackageBinding {
  private final FrameLayout rootView;

  public final TextView createPackageButton;

  private CreatePackageBinding(FrameLayout rootView, TextView createPackageButton) {
    this.rootView = rootView;
    this.createPackageButton = createPackageButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static CreatePackageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the call returns the layout's own root rather than parent, while
    // parent still supplies layout params. Attaching is then done by hand.
    View root = inflater.inflate(R.layout.create_package_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static CreatePackageBinding bind(View rootView) {
    int id;
    // A break out of this block skips the return and lands on the throw, with id still holding the
    // id that failed.
    missingId: {
      id = R.id.clickable_layout;
      TextView createPackageButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (createPackageButton == null) {
        break missingId;
      }

      return new CreatePackageBinding((FrameLayout) rootView, createPackageButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
