/*
 * Wraps the new-crypto migration notification layout. inflate builds the view tree and passes its
 * root to bind. bind looks up the enable button, description, new indicator, time and title by id,
 * in that order. It gives all five to the private constructor, so callers get either a binding
 * with every view present or a NullPointerException naming the first missing id. getRoot returns
 * the top ConstraintLayout.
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

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

public final class NewCryptoMigrationNotificationLayoutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton enableNewCryptoButton;

  @NonNull
  public final AppCompatTextView notificationDescription;

  /**
   * This is an image view found by id like the rest; the binding only holds the reference and
   * never changes its visibility or content.
   */
  @NonNull
  public final AppCompatImageView notificationNewIndicator;

  @NonNull
  public final AppCompatTextView notificationTime;

  @NonNull
  public final AppCompatTextView notificationTitle;

  private NewCryptoMigrationNotificationLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton enableNewCryptoButton,
      @NonNull AppCompatTextView notificationDescription,
      @NonNull AppCompatImageView notificationNewIndicator,
      @NonNull AppCompatTextView notificationTime, @NonNull AppCompatTextView notificationTitle) {
    this.rootView = rootView;
    this.enableNewCryptoButton = enableNewCryptoButton;
    this.notificationDescription = notificationDescription;
    this.notificationNewIndicator = notificationNewIndicator;
    this.notificationTime = notificationTime;
    this.notificationTitle = notificationTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewCryptoMigrationNotificationLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The view is attached below, so bind always receives
    // the inflated root and not the parent.
    View root = inflater.inflate(R.layout.new_crypto_migration_notification_layout, parent, false);
    // A true flag needs a non-null parent; if parent is null, addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewCryptoMigrationNotificationLayoutBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    // The lookups stop at the first null, with id still set to that view. If the button and
    // description are found but notification_new_indicator is not, R.id.notification_new_indicator
    // is reported and time and title are never searched.
    missingId: {
      id = R.id.enable_new_crypto_button;
      MaterialButton enableNewCryptoButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (enableNewCryptoButton == null) {
        break missingId;
      }

      id = R.id.notification_description;
      AppCompatTextView notificationDescription = ViewBindingHelper.findChildViewById(rootView, id);
      if (notificationDescription == null) {
        break missingId;
      }

      id = R.id.notification_new_indicator;
      AppCompatImageView notificationNewIndicator = ViewBindingHelper.findChildViewById(rootView, id);
      if (notificationNewIndicator == null) {
        break missingId;
      }

      id = R.id.notification_time;
      AppCompatTextView notificationTime = ViewBindingHelper.findChildViewById(rootView, id);
      if (notificationTime == null) {
        break missingId;
      }

      id = R.id.notification_title;
      AppCompatTextView notificationTitle = ViewBindingHelper.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      // The root is cast only here, after all five lookups succeed, so a root that is not a
      // ConstraintLayout throws ClassCastException rather than a missing-view message.
      return new NewCryptoMigrationNotificationLayoutBinding((ConstraintLayout) rootView,
          enableNewCryptoButton, notificationDescription, notificationNewIndicator,
          notificationTime, notificationTitle);
    }
    // This is reached only through a break; getResourceName converts the numeric id into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
