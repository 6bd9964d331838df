/*
 * Binds an existing password-strength view tree with a ConstraintLayout root to typed fields. The
 * fields cover a strength bar, a Flow helper, suggestion and warning texts, and a breach-check
 * label with its progress bar, progress label and layout. No inflate method is offered, so callers
 * must pass bind a view they have already created or included. bind resolves eight child ids in
 * order and takes container directly from the root, constructing the holder only when all lookups
 * succeed.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.PasswordStrengthBar;
import views.ViewBindingHelper;

public final class PasswordStrengthBinding {
  private final ConstraintLayout rootView;

  public final AppCompatTextView checkPasswordBreach;

  public final ProgressBar passwordBreachProgressBar;

  public final AppCompatTextView passwordBreachProgressLabel;

  public final LinearLayout passwordBreachProgressLayout;

  public final PasswordStrengthBar passwordStrengthBar;

  /**
   * A ConstraintLayout Flow helper. It is bound like any visible child, so bind fails if the
   * layout lacks it.
   */
  public final Flow passwordStrengthFlow;

  /**
   * The root view itself rather than a child found by id; it is the same object stored in
   * rootView.
   */
  public final ConstraintLayout container;

  public final AppCompatTextView suggestion;

  public final AppCompatTextView warning;

  private PasswordStrengthBinding(ConstraintLayout rootView,
      AppCompatTextView checkPasswordBreach,
      ProgressBar passwordBreachProgressBar,
      AppCompatTextView passwordBreachProgressLabel,
      LinearLayout passwordBreachProgressLayout,
      PasswordStrengthBar passwordStrengthBar, Flow passwordStrengthFlow,
      ConstraintLayout container, AppCompatTextView suggestion,
      AppCompatTextView warning) {
    this.rootView = rootView;
    this.checkPasswordBreach = checkPasswordBreach;
    this.passwordBreachProgressBar = passwordBreachProgressBar;
    this.passwordBreachProgressLabel = passwordBreachProgressLabel;
    this.passwordBreachProgressLayout = passwordBreachProgressLayout;
    this.passwordStrengthBar = passwordStrengthBar;
    this.passwordStrengthFlow = passwordStrengthFlow;
    this.container = container;
    this.suggestion = suggestion;
    this.warning = warning;
  }

  /**
   * No getRoot exists here, so the root is reached through container.
   */
  public static PasswordStrengthBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.check_password_breach;
      AppCompatTextView checkPasswordBreach = ViewBindingHelper.findChildViewById(rootView, id);
      if (checkPasswordBreach == null) {
        break missingId;
      }

      id = R.id.password_breach_progress_bar;
      ProgressBar passwordBreachProgressBar = ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordBreachProgressBar == null) {
        break missingId;
      }

      id = R.id.password_breach_progress_label;
      AppCompatTextView passwordBreachProgressLabel = ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordBreachProgressLabel == null) {
        break missingId;
      }

      id = R.id.password_breach_progress_layout;
      LinearLayout passwordBreachProgressLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordBreachProgressLayout == null) {
        break missingId;
      }

      id = R.id.password_strength_bar;
      PasswordStrengthBar passwordStrengthBar = ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordStrengthBar == null) {
        break missingId;
      }

      id = R.id.password_strength_flow;
      Flow passwordStrengthFlow = ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordStrengthFlow == null) {
        break missingId;
      }

      // Cast from the root before the last two lookups. A root that is not a ConstraintLayout
      // therefore throws ClassCastException here rather than a missing-view error, even if
      // suggestion or warning is also absent.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.suggestion;
      AppCompatTextView suggestion = ViewBindingHelper.findChildViewById(rootView, id);
      if (suggestion == null) {
        break missingId;
      }

      id = R.id.warning;
      AppCompatTextView warning = ViewBindingHelper.findChildViewById(rootView, id);
      if (warning == null) {
        break missingId;
      }

      return new PasswordStrengthBinding((ConstraintLayout) rootView, checkPasswordBreach,
          passwordBreachProgressBar, passwordBreachProgressLabel, passwordBreachProgressLayout,
          passwordStrengthBar, passwordStrengthFlow, container, suggestion, warning);
    }
    // id is the lookup that failed. For example, when all ids before warning resolve and warning
    // does not, the NullPointerException names warning.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
