/*
 * Binds the confirm_sheet layout, whose CoordinatorLayout root holds a cancel and a confirm
 * MaterialButton; inflate creates the view tree and hands it to bind, which looks up both buttons
 * before building the immutable holder.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the two-button confirmation sheet.
 */
public final class ConfirmSheetBinding {
  private final CoordinatorLayout rootView;

  public final MaterialButton cancelButton;

  public final MaterialButton confirmButton;

  private ConfirmSheetBinding(CoordinatorLayout rootView, MaterialButton cancelButton,
      MaterialButton confirmButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ConfirmSheetBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the root's layout parameters are resolved against it; the add
    // happens below, and attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.confirm_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static ConfirmSheetBinding bind(View rootView) {
    // Holds the id being searched; a break out of the labeled block leaves it at the failed id, so
    // cancel_button is reported when both buttons are missing.
    int id;
    missingId: {
      id = R.id.cancel_button;
      MaterialButton cancelButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      MaterialButton confirmButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      return new ConfirmSheetBinding((CoordinatorLayout) rootView, cancelButton, confirmButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
