package databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the toolbar with a back button, a title and an action button; reached through the bindings of the screens that include it.
 */
public final class ActionToolbarBinding {
  private final LinearLayout rootView;

  public final MaterialButton actionButton;

  public final ImageButton backButton;

  public final TextView title;

  private ActionToolbarBinding(LinearLayout rootView, MaterialButton actionButton, ImageButton backButton, TextView title) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.backButton = backButton;
    this.title = title;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static ActionToolbarBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.action_toolbar_action_button;
      MaterialButton actionButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.action_toolbar_back_button;
      ImageButton backButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.action_toolbar_title;
      TextView title = ViewBindingHelper.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ActionToolbarBinding((LinearLayout) rootView, actionButton, backButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
