/*
 * Wraps the free-for-students layout, whose LinearLayout root holds two required ProgressButton
 * children. inflate creates the tree and defers to bind, which checks the children in order and
 * throws on the first missing one, so callers either get both buttons or an exception.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.ProgressButton;
import views.ViewBindingHelper;

/**
 * Holds the views of the free-for-students offer: link the GitHub account, or take the free trial instead.
 */
public final class IntroductoryOfferFreeForStudentsBinding {
  private final LinearLayout rootView;

  public final ProgressButton linkAccountButton;

  public final ProgressButton skipButton;

  private IntroductoryOfferFreeForStudentsBinding(LinearLayout rootView, ProgressButton linkAccountButton, ProgressButton skipButton) {
    this.rootView = rootView;
    this.linkAccountButton = linkAccountButton;
    this.skipButton = skipButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static IntroductoryOfferFreeForStudentsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params. With attachToParent false, the caller must add
    // getRoot() itself.
    View root = inflater.inflate(R.layout.introductory_offer_free_for_students, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static IntroductoryOfferFreeForStudentsBinding bind(View rootView) {
    int id;
    missingId: {
      // id is set before each lookup, so after a break it names the child that was missing. If
      // both are absent, the message names link_account_button because it is checked first.
      id = R.id.link_account_button;
      ProgressButton linkAccountButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (linkAccountButton == null) {
        break missingId;
      }

      id = R.id.skip_button;
      ProgressButton skipButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      return new IntroductoryOfferFreeForStudentsBinding((LinearLayout) rootView, linkAccountButton, skipButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
