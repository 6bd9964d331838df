package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the bottom part of the plans screen under the Starter card: the list of what the paid plans add.
 */
public final class StarterPlanBottomPartBinding {
  private final LinearLayout rootView;

  public final Button seeFeaturesButton;

  private StarterPlanBottomPartBinding(LinearLayout rootView, Button seeFeaturesButton) {
    this.rootView = rootView;
    this.seeFeaturesButton = seeFeaturesButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static StarterPlanBottomPartBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.starter_plan_bottom_part, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static StarterPlanBottomPartBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.see_features_button;
      Button seeFeaturesButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (seeFeaturesButton == null) {
        break missingId;
      }

      return new StarterPlanBottomPartBinding((LinearLayout) rootView, seeFeaturesButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
