package databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the wizard toolbar layout; reached through the bindings of the screens that
 * include it.
 */
public final class WizardToolbarBinding {
  private final LinearLayout rootView;

  public final ImageButton backButton;

  public final TextView title;

  private WizardToolbarBinding(LinearLayout rootView, ImageButton backButton, TextView title) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.title = title;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static WizardToolbarBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.wizard_toolbar_back_button;
      ImageButton backButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.wizard_toolbar_title;
      TextView title = ViewBindingHelper.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new WizardToolbarBinding((LinearLayout) rootView, backButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
