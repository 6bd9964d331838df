/*
 * Wraps the root and the two buttons of introductory_offer_service_unavailable, so callers reach
 * them as fields instead of looking them up again. inflate builds the view tree and hands it to
 * bind. bind finds each button by id and stops at the first one it cannot find, or stores both in
 * a new instance when it finds them all.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the buttons of the introductory_offer_service_unavailable layout, which has the views of the network error
 * screen with its own texts.
 */
public final class IntroductoryOfferServiceUnavailableBinding {
  private final ConstraintLayout rootView;

  public final MaterialButton cancelButton;

  public final MaterialButton retryButton;

  private IntroductoryOfferServiceUnavailableBinding(ConstraintLayout rootView, MaterialButton cancelButton, MaterialButton retryButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.retryButton = retryButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing parent with false lets the inflater take the root's layout params from parent without
   * adding the root; the root is added only by the explicit addView below.
   */
  public static IntroductoryOfferServiceUnavailableBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.introductory_offer_service_unavailable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static IntroductoryOfferServiceUnavailableBinding bind(View rootView) {
    // Declared outside the labeled block so the throw after it can still read the last id tried.
    int id;
    missingId: {
      id = R.id.cancel_button;
      MaterialButton cancelButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.retry_button;
      MaterialButton retryButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      return new IntroductoryOfferServiceUnavailableBinding((ConstraintLayout) rootView, cancelButton, retryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
