/*
 * Binds pro_plan_bottom_part to a holder with a ProgressButton for buying and a Button for
 * restoring. inflate creates the view and defers to bind, which checks both ids in turn and builds
 * the holder only when both are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import com.server.auditor.ssh.client.widget.ProgressButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the bottom part of the plans screen under the Pro card: buy the plan or restore one bought before.
 */
public final class ProPlanBottomPartBinding {
  private final LinearLayout rootView;

  public final ProgressButton buyButton;

  public final Button restoreButton;

  private ProPlanBottomPartBinding(LinearLayout rootView, ProgressButton buyButton, Button restoreButton) {
    this.rootView = rootView;
    this.buyButton = buyButton;
    this.restoreButton = restoreButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProPlanBottomPartBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params; attaching happens below, and only when
    // attachToParent asks for it.
    View root = inflater.inflate(R.layout.pro_plan_bottom_part, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static ProPlanBottomPartBinding bind(View rootView) {
    int id;
    // id keeps the last id tried, so leaving this block on a break reports the right view; a
    // missing buy_button is reported before restore_button is even looked up.
    missingId: {
      id = R.id.buy_button;
      ProgressButton buyButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.restore_button;
      Button restoreButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      // Reached only when both views exist; the cast throws ClassCastException if the root is not
      // a LinearLayout.
      return new ProPlanBottomPartBinding((LinearLayout) rootView, buyButton, restoreButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
