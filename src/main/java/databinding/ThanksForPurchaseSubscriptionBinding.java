/*
 * Binds the purchase thanks layout to typed fields for its bottom container and action button.
 * inflate builds the layout and calls bind, and bind looks up both views in order and returns a
 * binding only when both exist.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the thanks for a plan: the bottom container and its action button.
 */
public final class ThanksForPurchaseSubscriptionBinding {
  private final LinearLayout rootView;

  public final LinearLayout bottomContainer;

  public final Button actionButton;

  private ThanksForPurchaseSubscriptionBinding(LinearLayout rootView, LinearLayout bottomContainer, Button actionButton) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.actionButton = actionButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflation never attaches; the root is added to parent afterwards only on request, and a null
   * parent then throws at addView.
   */
  public static ThanksForPurchaseSubscriptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.thanks_for_purchase_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static ThanksForPurchaseSubscriptionBinding bind(View rootView) {
    // Set before each lookup so the exception can name the view that was missing.
    int id;
    missingId: {
      id = R.id.bottom_container;
      LinearLayout bottomContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.action_button;
      Button actionButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // Casting the root to LinearLayout requires bind's argument to be the layout root, not one
      // of its children.
      return new ThanksForPurchaseSubscriptionBinding((LinearLayout) rootView, bottomContainer, actionButton);
    }
    // Reached only by a break; the id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
