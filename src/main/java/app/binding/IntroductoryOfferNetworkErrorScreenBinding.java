/*
 * Gives typed access to the introductory_offer_network_error_screen layout: a title, description
 * and image, retry and cancel buttons, a divider and four guidelines inside a ConstraintLayout
 * root. inflate builds the tree and hands its root to bind. bind checks ten child ids in order and
 * stops at the first one that does not resolve, reporting it by resource name in a
 * NullPointerException. When every lookup resolves, it returns a holder whose fields are all
 * non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

public final class IntroductoryOfferNetworkErrorScreenBinding {
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View, so the layout may use any widget type for the divider.
   */
  public final View bottomDivider;

  /**
   * The four guidelines are bound like any other child, so removing one from the layout makes bind
   * throw, even though guidelines draw nothing.
   */
  public final Guideline bottomGuide;

  public final MaterialButton cancelButton;

  public final TextView description;

  public final Guideline endGuide;

  public final MaterialButton retryButton;

  public final Guideline startGuide;

  public final AppCompatImageView successImage;

  public final TextView title;

  public final Guideline topGuide;

  private IntroductoryOfferNetworkErrorScreenBinding(ConstraintLayout rootView,
      View bottomDivider, Guideline bottomGuide,
      MaterialButton cancelButton, TextView description,
      Guideline endGuide, MaterialButton retryButton,
      Guideline startGuide, AppCompatImageView successImage,
      TextView title, Guideline topGuide) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.bottomGuide = bottomGuide;
    this.cancelButton = cancelButton;
    this.description = description;
    this.endGuide = endGuide;
    this.retryButton = retryButton;
    this.startGuide = startGuide;
    this.successImage = successImage;
    this.title = title;
    this.topGuide = topGuide;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static IntroductoryOfferNetworkErrorScreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the layout's own root comes back. Attaching is done
    // separately and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.introductory_offer_network_error_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static IntroductoryOfferNetworkErrorScreenBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_divider;
      View bottomDivider = ViewBindingHelper.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.bottom_guide;
      Guideline bottomGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (bottomGuide == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      MaterialButton cancelButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindingHelper.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.end_guide;
      Guideline endGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (endGuide == null) {
        break missingId;
      }

      id = R.id.retry_button;
      MaterialButton retryButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.start_guide;
      Guideline startGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (startGuide == null) {
        break missingId;
      }

      id = R.id.success_image;
      AppCompatImageView successImage = ViewBindingHelper.findChildViewById(rootView, id);
      if (successImage == null) {
        break missingId;
      }

      // Fully qualified, but it names the same R class imported above, so this id comes from the
      // app's resources like the others.
      id = com.server.auditor.ssh.client.R.id.title;
      TextView title = ViewBindingHelper.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_guide;
      Guideline topGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (topGuide == null) {
        break missingId;
      }

      return new IntroductoryOfferNetworkErrorScreenBinding((ConstraintLayout) rootView,
          bottomDivider, bottomGuide, cancelButton, description, endGuide, retryButton, startGuide,
          successImage, title, topGuide);
    }
    // id still holds the lookup that failed. For example, if the first nine resolve and top_guide
    // does not, the message names top_guide.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
