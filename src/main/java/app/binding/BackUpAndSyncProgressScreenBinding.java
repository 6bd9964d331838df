/*
 * Wraps the back-up-and-sync progress layout. inflate builds the view tree from the layout
 * resource and hands its root to bind. bind looks up each child by id and passes them all to the
 * private constructor, so every public field is non-null once an instance exists. getRoot returns
 * the top ConstraintLayout. A root that is not a ConstraintLayout, or that lacks any child bind
 * looks for, makes bind throw instead of returning a partial binding.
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
import com.server.auditor.ssh.client.widget.NarrowCroppedCircleGradientView;

import views.ViewBindingHelper;

public final class BackUpAndSyncProgressScreenBinding {
  /**
   * This is the same object as container, because bind casts the one root view for both; it is
   * private, so callers reach the root through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Guideline bottomGuide;

  @NonNull
  public final Guideline endGuide;

  @NonNull
  public final NarrowCroppedCircleGradientView gradient;

  @NonNull
  public final AppCompatImageView lockImage;

  @NonNull
  public final Guideline startGuide;

  @NonNull
  public final TextView title;

  @NonNull
  public final Guideline topBarrier;

  @NonNull
  public final Guideline topGuide;

  private BackUpAndSyncProgressScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull Guideline bottomGuide,
      @NonNull Guideline endGuide, @NonNull NarrowCroppedCircleGradientView gradient,
      @NonNull AppCompatImageView lockImage, @NonNull Guideline startGuide,
      @NonNull TextView title, @NonNull Guideline topBarrier, @NonNull Guideline topGuide) {
    this.rootView = rootView;
    this.container = container;
    this.bottomGuide = bottomGuide;
    this.endGuide = endGuide;
    this.gradient = gradient;
    this.lockImage = lockImage;
    this.startGuide = startGuide;
    this.title = title;
    this.topBarrier = topBarrier;
    this.topGuide = topGuide;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackUpAndSyncProgressScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params from it
    // without adding the view. Attaching is done by hand below, because with attachToRoot true the
    // inflater would return the parent instead of the inflated root, and bind needs the inflated
    // root.
    View root = inflater.inflate(R.layout.back_up_and_sync_progress_screen, parent, false);
    // A true flag needs a non-null parent; if parent is null, addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to ConstraintLayout before any child lookup, so a root of another type fails
   * with ClassCastException before any id is checked.
   */
  @NonNull
  public static BackUpAndSyncProgressScreenBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    ConstraintLayout container = (ConstraintLayout) rootView;
    // id always holds the id being tried, so when a null lookup breaks out of the labeled block it
    // still names the view that was missing.
    int id;
    missingId: {
      // The lookups run in this fixed order and stop at the first null. For example, if
      // bottom_guide and end_guide are found but gradient is not, id is left as R.id.gradient and
      // that is the name reported.
      id = R.id.bottom_guide;
      Guideline bottomGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (bottomGuide == null) {
        break missingId;
      }

      id = R.id.end_guide;
      Guideline endGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (endGuide == null) {
        break missingId;
      }

      id = R.id.gradient;
      NarrowCroppedCircleGradientView gradient = ViewBindingHelper.findChildViewById(rootView, id);
      if (gradient == null) {
        break missingId;
      }

      id = R.id.lock_image;
      AppCompatImageView lockImage = ViewBindingHelper.findChildViewById(rootView, id);
      if (lockImage == null) {
        break missingId;
      }

      id = R.id.start_guide;
      Guideline startGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (startGuide == null) {
        break missingId;
      }

      // The fully qualified R here is the same class as the imported R, so this resolves exactly
      // like the other ids.
      id = com.server.auditor.ssh.client.R.id.title;
      TextView title = ViewBindingHelper.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_barrier;
      Guideline topBarrier = ViewBindingHelper.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      id = R.id.top_guide;
      Guideline topGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (topGuide == null) {
        break missingId;
      }

      return new BackUpAndSyncProgressScreenBinding((ConstraintLayout) rootView, container,
          bottomGuide, endGuide, gradient, lockImage, startGuide, title, topBarrier, topGuide);
    }
    // This is reached only through a break. getResourceName gives the full package:type/entry
    // name, so the message ends in something like id/gradient.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
