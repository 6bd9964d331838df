/*
 * Looks up the seventeen child views of the account_start_screen layout by ID, once, and keeps
 * them in public final fields so callers reach them without searching again. inflate builds the
 * layout and hands its root to bind, and bind can also be called on a root that already exists.
 * The toolbar child is not kept as a raw view: its ConstraintLayout is passed on to
 * AccountStartToolbarBinding.bind, and that nested binding is stored instead. An instance exists
 * only once every required view has been found, so no field is null after construction.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the account screen: the toolbar, the plan and its buttons, pro mode and the account's actions.
 */
public final class AccountStartScreenBinding {
  /**
   * The view given to bind, cast to LinearLayout; it is reachable from outside only through
   * getRoot.
   */
  private final LinearLayout rootView;

  public final TextView backupAndSyncItem;

  public final TextView change2faStateItem;

  public final TextView changeEmailItem;

  public final TextView changePasswordItem;

  public final TextView expireInfoLabel;

  public final TextView logoutItem;

  public final MaterialButton manageSubscriptionButton;

  public final TextView oneLineSubscriptionInfoLabel;

  public final LinearLayout proModeItem;

  public final TextView proModeLabel;

  public final MaterialSwitch proModeSwitch;

  public final MaterialButton restoreSubscriptionButton;

  public final TextView subscriptionStatusLabel;

  /**
   * Nested binding over the account_toolbar ConstraintLayout, so the toolbar's children are
   * reached as toolbarLayout.backButton and the like rather than through fields of this class.
   */
  public final AccountStartToolbarBinding toolbarLayout;

  public final ImageView upgradeAnimationImage;

  public final LinearLayout upgradeButtonLayout;

  public final TextView verifyEmailItem;

  /**
   * Private so that every instance comes from bind, after each argument has been checked for null.
   */
  private AccountStartScreenBinding(LinearLayout rootView, TextView backupAndSyncItem, TextView change2faStateItem, TextView changeEmailItem, TextView changePasswordItem, TextView expireInfoLabel, TextView logoutItem, MaterialButton manageSubscriptionButton, TextView oneLineSubscriptionInfoLabel, LinearLayout proModeItem, TextView proModeLabel, MaterialSwitch proModeSwitch, MaterialButton restoreSubscriptionButton, TextView subscriptionStatusLabel, AccountStartToolbarBinding toolbarLayout, ImageView upgradeAnimationImage, LinearLayout upgradeButtonLayout, TextView verifyEmailItem) {
    this.rootView = rootView;
    this.backupAndSyncItem = backupAndSyncItem;
    this.change2faStateItem = change2faStateItem;
    this.changeEmailItem = changeEmailItem;
    this.changePasswordItem = changePasswordItem;
    this.expireInfoLabel = expireInfoLabel;
    this.logoutItem = logoutItem;
    this.manageSubscriptionButton = manageSubscriptionButton;
    this.oneLineSubscriptionInfoLabel = oneLineSubscriptionInfoLabel;
    this.proModeItem = proModeItem;
    this.proModeLabel = proModeLabel;
    this.proModeSwitch = proModeSwitch;
    this.restoreSubscriptionButton = restoreSubscriptionButton;
    this.subscriptionStatusLabel = subscriptionStatusLabel;
    this.toolbarLayout = toolbarLayout;
    this.upgradeAnimationImage = upgradeAnimationImage;
    this.upgradeButtonLayout = upgradeButtonLayout;
    this.verifyEmailItem = verifyEmailItem;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is always inflated with attachToParent false and added to parent afterwards. This
   * way the view handed to bind is the layout's own root rather than the parent. With
   * attachToParent true, a null parent fails at addView.
   */
  public static AccountStartScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_start_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static AccountStartScreenBinding bind(View rootView) {
    // Holds the ID of the lookup in progress; after a break it still names the view that was not
    // found, and the message after the block reports it.
    int id;
    // Each break leaves this labeled block and skips the return, so control reaches the throw
    // below only when a view is missing. Views are checked in the listed order and only the first
    // missing one is reported: with both the logout and verify e-mail items absent, the message
    // names account_logout_item.
    missingId: {
      id = R.id.account_backup_and_sync_item;
      TextView backupAndSyncItem = ViewBindingHelper.findChildViewById(rootView, id);
      if (backupAndSyncItem == null) {
        break missingId;
      }

      id = R.id.account_change_2fa_item;
      TextView change2faStateItem = ViewBindingHelper.findChildViewById(rootView, id);
      if (change2faStateItem == null) {
        break missingId;
      }

      id = R.id.account_change_email_item;
      TextView changeEmailItem = ViewBindingHelper.findChildViewById(rootView, id);
      if (changeEmailItem == null) {
        break missingId;
      }

      id = R.id.account_change_password_item;
      TextView changePasswordItem = ViewBindingHelper.findChildViewById(rootView, id);
      if (changePasswordItem == null) {
        break missingId;
      }

      id = R.id.account_expire_info;
      TextView expireInfoLabel = ViewBindingHelper.findChildViewById(rootView, id);
      if (expireInfoLabel == null) {
        break missingId;
      }

      id = R.id.account_logout_item;
      TextView logoutItem = ViewBindingHelper.findChildViewById(rootView, id);
      if (logoutItem == null) {
        break missingId;
      }

      id = R.id.account_manage_subscription_button;
      MaterialButton manageSubscriptionButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (manageSubscriptionButton == null) {
        break missingId;
      }

      id = R.id.account_one_line_subscription_info;
      TextView oneLineSubscriptionInfoLabel = ViewBindingHelper.findChildViewById(rootView, id);
      if (oneLineSubscriptionInfoLabel == null) {
        break missingId;
      }

      id = R.id.account_pro_mode_item;
      LinearLayout proModeItem = ViewBindingHelper.findChildViewById(rootView, id);
      if (proModeItem == null) {
        break missingId;
      }

      id = R.id.account_pro_mode_label;
      TextView proModeLabel = ViewBindingHelper.findChildViewById(rootView, id);
      if (proModeLabel == null) {
        break missingId;
      }

      id = R.id.account_pro_mode_switch;
      MaterialSwitch proModeSwitch = ViewBindingHelper.findChildViewById(rootView, id);
      if (proModeSwitch == null) {
        break missingId;
      }

      id = R.id.account_restore_subscription_button;
      MaterialButton restoreSubscriptionButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (restoreSubscriptionButton == null) {
        break missingId;
      }

      id = R.id.account_subscription_status;
      TextView subscriptionStatusLabel = ViewBindingHelper.findChildViewById(rootView, id);
      if (subscriptionStatusLabel == null) {
        break missingId;
      }

      id = R.id.account_toolbar;
      // Looked up as a ConstraintLayout because that is the root type the toolbar binding expects.
      ConstraintLayout toolbarLayoutView = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbarLayoutView == null) {
        break missingId;
      }
      // A missing toolbar child makes this nested bind throw its own NullPointerException, which
      // names a toolbar ID rather than one from this block and leaves this method uncaught.
      AccountStartToolbarBinding toolbarLayout = AccountStartToolbarBinding.bind(toolbarLayoutView);

      id = R.id.account_upgrade_animation;
      ImageView upgradeAnimationImage = ViewBindingHelper.findChildViewById(rootView, id);
      if (upgradeAnimationImage == null) {
        break missingId;
      }

      id = R.id.account_upgrade_button_layout;
      LinearLayout upgradeButtonLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (upgradeButtonLayout == null) {
        break missingId;
      }

      id = R.id.account_verify_email_item;
      TextView verifyEmailItem = ViewBindingHelper.findChildViewById(rootView, id);
      if (verifyEmailItem == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeed; the cast throws ClassCastException if the
      // given root is not a LinearLayout.
      return new AccountStartScreenBinding((LinearLayout) rootView, backupAndSyncItem, change2faStateItem, changeEmailItem, changePasswordItem, expireInfoLabel, logoutItem, manageSubscriptionButton, oneLineSubscriptionInfoLabel, proModeItem, proModeLabel, proModeSwitch, restoreSubscriptionButton, subscriptionStatusLabel, toolbarLayout, upgradeAnimationImage, upgradeButtonLayout, verifyEmailItem);
    }
    // getResourceName turns the numeric ID into its package:type/name form so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
