/*
 * Binds the pin_screen layout. inflate creates the tree and passes it to bind, which finds nine
 * children in a fixed order through ViewBindingHelper.findChildViewById. Eight are stored as
 * found. The toolbar is found as a plain View and wrapped by PinScreenToolbarBinding.bind, so its
 * own children are reached through that nested binding. A null lookup leaves the labeled block and
 * the held id is named in a NullPointerException; the instance is built only after all nine
 * lookups succeed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView;

import views.ViewBindingHelper;

/**
 * Holds the views of the pin_screen layout: the pattern lock screen with its lock image, texts,
 * pattern grid and buttons.
 */
public final class PinScreenBinding {
  private final LinearLayout rootView;

  public final LottieAnimationView animatedImage;

  public final ConstraintLayout contentContainer;

  public final Button continueButton;

  public final TextView description;

  public final TextView errorMessage;

  public final LockPatternView lockPatternView;

  public final TextView title;

  /**
   * A nested binding rather than a view, built from the view whose id is toolbar.
   */
  public final PinScreenToolbarBinding toolbar;

  public final Button unlockWithMasterPasswordButton;

  private PinScreenBinding(LinearLayout rootView,
      LottieAnimationView animatedImage,
      ConstraintLayout contentContainer,
      Button continueButton,
      TextView description,
      TextView errorMessage,
      LockPatternView lockPatternView,
      TextView title,
      PinScreenToolbarBinding toolbar,
      Button unlockWithMasterPasswordButton) {
    this.rootView = rootView;
    this.animatedImage = animatedImage;
    this.contentContainer = contentContainer;
    this.continueButton = continueButton;
    this.description = description;
    this.errorMessage = errorMessage;
    this.lockPatternView = lockPatternView;
    this.title = title;
    this.toolbar = toolbar;
    this.unlockWithMasterPasswordButton = unlockWithMasterPasswordButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PinScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent gives the root its layout params without adding it; addView below attaches it only
    // when asked.
    View root = inflater.inflate(R.layout.pin_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first view the layout lacks.
   */
  public static PinScreenBinding bind(View rootView) {
    // Outside the block so the throw can read it. If title is missing, for example, it holds
    // title's id, because the six lookups before it succeeded.
    int id;
    missingId: {
      id = R.id.animated_image;
      // The Lottie view is only found here; bind does not start or set any animation.
      LottieAnimationView animatedImage = ViewBindingHelper.findChildViewById(rootView, id);
      if (animatedImage == null) {
        break missingId;
      }

      id = R.id.content_container;
      ConstraintLayout contentContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.continue_button;
      Button continueButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindingHelper.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindingHelper.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.lock_pattern_view;
      LockPatternView lockPatternView = ViewBindingHelper.findChildViewById(rootView, id);
      if (lockPatternView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindingHelper.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View rather than a typed widget, because it is handed to
      // PinScreenToolbarBinding.bind instead of being stored directly.
      View toolbar = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unlock_with_master_password_button;
      Button unlockWithMasterPasswordButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (unlockWithMasterPasswordButton == null) {
        break missingId;
      }

      // PinScreenToolbarBinding.bind runs here, after all nine lookups, so the toolbar is wrapped
      // only when nothing is missing; the cast requires a LinearLayout root or throws
      // ClassCastException.
      return new PinScreenBinding((LinearLayout) rootView, animatedImage, contentContainer, continueButton, description, errorMessage, lockPatternView, title, PinScreenToolbarBinding.bind(toolbar), unlockWithMasterPasswordButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
