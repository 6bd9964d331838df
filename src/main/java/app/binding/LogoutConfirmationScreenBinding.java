/*
 * Wraps the logout confirmation layout. inflate builds the view tree and passes its root to bind.
 * bind resolves each child by id in a fixed order and turns the included action bar view into its
 * own ActionBarBinding. All results go to the private constructor, so every public field is
 * non-null on a returned instance. The first id not found ends bind with a NullPointerException
 * that names it. getRoot returns the top ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.server.auditor.ssh.client.R;
import com.google.android.material.button.MaterialButton;

import views.ViewBindingHelper;

public final class LogoutConfirmationScreenBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a nested binding for the included action bar, built inside bind from the view found
   * under R.id.action_bar.
   */
  @NonNull
  public final ActionBarBinding actionBar;

  @NonNull
  public final Guideline bottomGuide;

  @NonNull
  public final Guideline contentGuide;

  @NonNull
  public final TextView description;

  @NonNull
  public final Guideline endGuide;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final MaterialButton logoutButton;

  @NonNull
  public final Guideline startGuide;

  @NonNull
  public final TextView title;

  private LogoutConfirmationScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ActionBarBinding actionBar, @NonNull Guideline bottomGuide,
      @NonNull Guideline contentGuide, @NonNull TextView description, @NonNull Guideline endGuide,
      @NonNull AppCompatImageView image, @NonNull MaterialButton logoutButton,
      @NonNull Guideline startGuide, @NonNull TextView title) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.bottomGuide = bottomGuide;
    this.contentGuide = contentGuide;
    this.description = description;
    this.endGuide = endGuide;
    this.image = image;
    this.logoutButton = logoutButton;
    this.startGuide = startGuide;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoutConfirmationScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching is done below, so bind receives the
    // inflated root itself rather than the parent.
    View root = inflater.inflate(com.server.auditor.ssh.client.R.layout.logout_confirmation_screen, parent, false);
    // A true flag needs a non-null parent; if parent is null, addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogoutConfirmationScreenBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    // id is set before each search, so a break leaves it on the view that was missing. If
    // action_bar through end_guide exist but image does not, R.id.image is reported.
    missingId: {
      // action_bar, image and title are resolved through the imported R class; the rest use this
      // app's R.
      id = R.id.action_bar;
      View actionBar = ViewBindingHelper.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }
      // The nested bind runs first, before bottom_guide and the later ids are looked up, so
      // anything it throws surfaces before this method checks the rest.
      ActionBarBinding actionBarBinding = ActionBarBinding.bind(actionBar);

      id = com.server.auditor.ssh.client.R.id.bottom_guide;
      Guideline bottomGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (bottomGuide == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.content_guide;
      Guideline contentGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (contentGuide == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.description;
      TextView description = ViewBindingHelper.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.end_guide;
      Guideline endGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (endGuide == null) {
        break missingId;
      }

      id = R.id.image;
      AppCompatImageView image = ViewBindingHelper.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.logout_button;
      MaterialButton logoutButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.start_guide;
      Guideline startGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (startGuide == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindingHelper.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only here, after every child is found, so a root of another type fails
      // with ClassCastException rather than a missing-view error. The action bar is passed as its
      // binding, not as the raw view.
      return new LogoutConfirmationScreenBinding((ConstraintLayout) rootView, actionBarBinding,
          bottomGuide, contentGuide, description, endGuide, image, logoutButton, startGuide, title);
    }
    // This is reached only through a break; getResourceName yields the full package:type/entry
    // name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
