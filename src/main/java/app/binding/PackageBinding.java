/*
 * Binds the package_item row. inflate creates the tree and hands it to bind, which resolves the
 * clickable LinearLayout, the footer and header texts and the SwivelCheckView in that order
 * through ViewBindingHelper.findChildViewById. The first null ends the labeled block, and its id
 * becomes a resource name in a NullPointerException. Otherwise the root and the four views go to
 * the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.SwivelCheckView;
import views.ViewBindingHelper;

/**
 * Holds the views of a package row of the snippet packages list.
 */
public final class PackageBinding {
  private final FrameLayout rootView;

  public final LinearLayout clickableLayout;

  public final TextView footerText;

  public final TextView headerText;

  public final SwivelCheckView swivelCheck;

  private PackageBinding(FrameLayout rootView, LinearLayout clickableLayout, TextView footerText, TextView headerText, SwivelCheckView swivelCheck) {
    this.rootView = rootView;
    this.clickableLayout = clickableLayout;
    this.footerText = footerText;
    this.headerText = headerText;
    this.swivelCheck = swivelCheck;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static PackageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with false gives the row parent's layout params without adding it; the
    // addView below attaches it only when asked.
    View root = inflater.inflate(R.layout.package_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static PackageBinding bind(View rootView) {
    // Read by the throw after the block, so it must be declared outside it; after a failure it
    // holds the id that was not found.
    int id;
    missingId: {
      id = R.id.clickable_layout;
      LinearLayout clickableLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (clickableLayout == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindingHelper.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindingHelper.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.swivel_check;
      SwivelCheckView swivelCheck = ViewBindingHelper.findChildViewById(rootView, id);
      if (swivelCheck == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new PackageBinding((FrameLayout) rootView, clickableLayout, footerText, headerText, swivelCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
