/*
 * Binds the fragment_business_vaults_promo layout into typed fields: a ConstraintLayout root
 * holding a title, a description and two buttons. inflate creates the view tree and passes its
 * root to bind, which resolves the four child ids in order and constructs the holder only if all
 * of them are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

public final class FragmentBusinessVaultsPromoBinding {
  private final ConstraintLayout rootView;

  public final AppCompatTextView businessVaultsDescription;

  public final AppCompatTextView businessVaultsTitle;

  public final MaterialButton doItLaterButton;

  public final MaterialButton upgradeButton;

  private FragmentBusinessVaultsPromoBinding(ConstraintLayout rootView,
      AppCompatTextView businessVaultsDescription,
      AppCompatTextView businessVaultsTitle, MaterialButton doItLaterButton,
      MaterialButton upgradeButton) {
    this.rootView = rootView;
    this.businessVaultsDescription = businessVaultsDescription;
    this.businessVaultsTitle = businessVaultsTitle;
    this.doItLaterButton = doItLaterButton;
    this.upgradeButton = upgradeButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This is the only inflate overload here. parent must be non-null when attachToParent is true,
   * because the view is added with an explicit addView after inflating with attachToRoot false.
   */
  public static FragmentBusinessVaultsPromoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_business_vaults_promo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A failing lookup breaks out of the labeled block with id still set to the missing view, which
   * the thrown NullPointerException then names. The root is cast to ConstraintLayout only after
   * all four lookups succeed.
   */
  public static FragmentBusinessVaultsPromoBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.business_vaults_description;
      AppCompatTextView businessVaultsDescription = ViewBindingHelper.findChildViewById(rootView, id);
      if (businessVaultsDescription == null) {
        break missingId;
      }

      id = R.id.business_vaults_title;
      AppCompatTextView businessVaultsTitle = ViewBindingHelper.findChildViewById(rootView, id);
      if (businessVaultsTitle == null) {
        break missingId;
      }

      id = R.id.do_it_later_button;
      MaterialButton doItLaterButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (doItLaterButton == null) {
        break missingId;
      }

      id = R.id.upgrade_button;
      MaterialButton upgradeButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      return new FragmentBusinessVaultsPromoBinding((ConstraintLayout) rootView,
          businessVaultsDescription, businessVaultsTitle, doItLaterButton, upgradeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
