/*
 * Looks up six child views of the account toolbar by ID and keeps them in public final fields;
 * AccountStartScreenBinding calls bind on the account_toolbar view it finds. There is no inflate
 * method, so this class only wraps a toolbar view that already exists. bind returns an instance
 * only when all six views are present, so no field is null afterwards.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the account screen's toolbar: back, the account's avatar and initial, its e-mail and plan, and the sync and menu button; reached through AccountStartScreenBinding.
 */
public final class AccountStartToolbarBinding {
  /**
   * The toolbar view passed to bind, cast to ConstraintLayout and exposed through getRoot.
   */
  private final ConstraintLayout rootView;

  public final ImageButton actionBarCustomRightButton;

  public final SimpleDraweeView avatar;

  public final ImageButton backButton;

  public final TextView firstLetter;

  public final TextView subtitleText;

  public final TextView titleText;

  private AccountStartToolbarBinding(ConstraintLayout rootView, ImageButton actionBarCustomRightButton, SimpleDraweeView avatar, ImageButton backButton, TextView firstLetter, TextView subtitleText, TextView titleText) {
    this.rootView = rootView;
    this.actionBarCustomRightButton = actionBarCustomRightButton;
    this.avatar = avatar;
    this.backButton = backButton;
    this.firstLetter = firstLetter;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static AccountStartToolbarBinding bind(View rootView) {
    int id;
    // A break leaves the block with id still set to the lookup that failed, and the throw below
    // names that view. Checks run in the listed order, so if the avatar and the title are both
    // missing, account_toolbar_avatar is reported.
    missingId: {
      id = R.id.account_toolbar_right_button;
      ImageButton actionBarCustomRightButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (actionBarCustomRightButton == null) {
        break missingId;
      }

      id = R.id.account_toolbar_avatar;
      SimpleDraweeView avatar = ViewBindingHelper.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.account_toolbar_back_button;
      ImageButton backButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.account_toolbar_first_letter;
      TextView firstLetter = ViewBindingHelper.findChildViewById(rootView, id);
      if (firstLetter == null) {
        break missingId;
      }

      id = R.id.account_toolbar_subtitle;
      TextView subtitleText = ViewBindingHelper.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.account_toolbar_title;
      TextView titleText = ViewBindingHelper.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given view is not a ConstraintLayout, which is
      // why AccountStartScreenBinding looks the toolbar up with that type.
      return new AccountStartToolbarBinding((ConstraintLayout) rootView, actionBarCustomRightButton, avatar, backButton, firstLetter, subtitleText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
