/*
 * Wraps the conflict-info item layout. inflate builds the view tree and passes its root to bind.
 * bind finds the footer text, header text, icon and layout item by id, in that order, and builds
 * the binding with all four. A missing child makes bind throw a NullPointerException that names
 * the first id not found, so no instance ever has a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

public final class ConflictInfoItemViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView conflictFooterText;

  @NonNull
  public final AppCompatTextView conflictHeaderText;

  @NonNull
  public final AppCompatImageView conflictIcon;

  /**
   * Found by its own id under the root, so it is kept as a separate field from the private
   * rootView.
   */
  @NonNull
  public final ConstraintLayout layoutItem;

  private ConflictInfoItemViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView conflictFooterText,
      @NonNull AppCompatTextView conflictHeaderText, @NonNull AppCompatImageView conflictIcon,
      @NonNull ConstraintLayout layoutItem) {
    this.rootView = rootView;
    this.conflictFooterText = conflictFooterText;
    this.conflictHeaderText = conflictHeaderText;
    this.conflictIcon = conflictIcon;
    this.layoutItem = layoutItem;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConflictInfoItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens afterwards, so bind always
    // receives the inflated root and not the parent.
    View root = inflater.inflate(R.layout.conflict_info_item_view, parent, false);
    // A true flag needs a non-null parent; if parent is null, addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConflictInfoItemViewBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    // The lookups stop at the first null. id then still holds that view's id: if only
    // conflict_icon is absent, the two text lookups succeed and R.id.conflict_icon is reported.
    missingId: {
      id = R.id.conflict_footer_text;
      AppCompatTextView conflictFooterText = ViewBindingHelper.findChildViewById(rootView, id);
      if (conflictFooterText == null) {
        break missingId;
      }

      id = R.id.conflict_header_text;
      AppCompatTextView conflictHeaderText = ViewBindingHelper.findChildViewById(rootView, id);
      if (conflictHeaderText == null) {
        break missingId;
      }

      id = R.id.conflict_icon;
      AppCompatImageView conflictIcon = ViewBindingHelper.findChildViewById(rootView, id);
      if (conflictIcon == null) {
        break missingId;
      }

      id = R.id.layout_item;
      ConstraintLayout layoutItem = ViewBindingHelper.findChildViewById(rootView, id);
      if (layoutItem == null) {
        break missingId;
      }

      // The root is cast only here, after all four lookups succeed, so a root that is not a
      // ConstraintLayout fails with ClassCastException rather than a missing-view error.
      return new ConflictInfoItemViewBinding((ConstraintLayout) rootView, conflictFooterText,
          conflictHeaderText, conflictIcon, layoutItem);
    }
    // This is reached only through a break; getResourceName turns the numeric id back into its
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
