package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the item_onboarding layout. The root LinearLayout is also exposed as
 * itemLayout, so both refer to the same object.
 */
public final class ItemOnboardingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView title;

  private ItemOnboardingBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrow,
      @NonNull TextView description, @NonNull ImageView icon, @NonNull LinearLayout itemLayout,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.description = description;
    this.icon = icon;
    this.itemLayout = itemLayout;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates and binds in one step. If attachToParent is true, parent must not be null.
   */
  @NonNull
  public static ItemOnboardingBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required child that is not found.
   */
  @NonNull
  public static ItemOnboardingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindingHelper.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindingHelper.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindingHelper.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The root itself is the clickable item layout, so no child lookup happens for it.
      LinearLayout itemLayout = (LinearLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindingHelper.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemOnboardingBinding((LinearLayout) rootView, arrow, description, icon,
          itemLayout, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
