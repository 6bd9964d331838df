package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the pin_screen_toolbar layout: the cancel button of the pattern screen.
 */
public final class PinScreenToolbarBinding {
  private final LinearLayout rootView;

  public final Button cancelButton;

  private PinScreenToolbarBinding(LinearLayout rootView, Button cancelButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException naming the first view the layout lacks.
   */
  public static PinScreenToolbarBinding bind(View rootView) {
    int id = R.id.cancel_button;
    Button cancelButton = ViewBindingHelper.findChildViewById(rootView, id);
    if (cancelButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new PinScreenToolbarBinding((LinearLayout) rootView, cancelButton);
  }
}
