/*
 * Binds the views of a layout whose root is a ConstraintLayout to four typed, non-null fields.
 * inflate creates the tree and passes its root to bind. bind looks up the four children in order
 * and, on the first missing one, throws a NullPointerException carrying that child's resource
 * name. Otherwise it returns a binding holding all four.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

public final class EnvVariablesEditorBinding {
  private final ConstraintLayout rootView;

  public final AppCompatTextView addNewEnvVariable;

  /**
   * divider is kept as a plain View, so bind applies no cast for it and accepts any view class
   * with that ID.
   */
  public final View divider;

  public final AppCompatImageView upgradePromo;

  public final RecyclerView variablesList;

  private EnvVariablesEditorBinding(ConstraintLayout rootView,
      AppCompatTextView addNewEnvVariable, View divider, AppCompatImageView upgradePromo,
      RecyclerView variablesList) {
    this.rootView = rootView;
    this.addNewEnvVariable = addNewEnvVariable;
    this.divider = divider;
    this.upgradePromo = upgradePromo;
    this.variablesList = variablesList;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static EnvVariablesEditorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only for layout params here, and the view is attached below when
    // attachToParent is true, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.env_variables_editor_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EnvVariablesEditorBinding bind(View rootView) {
    int id;
    // The lookups run in the order add_new_env_variable, divider, upgrade_promo, variables_list.
    // id is overwritten before each one, so after a break it names the first child that was
    // absent.
    missingId: {
      id = R.id.add_new_env_variable;
      AppCompatTextView addNewEnvVariable =
          (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (addNewEnvVariable == null) {
        break missingId;
      }

      id = R.id.divider;
      // Because no cast is applied, this lookup can fail only by returning null, never by
      // ClassCastException.
      View divider = ViewBindingHelper.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.upgrade_promo;
      AppCompatImageView upgradePromo =
          (AppCompatImageView) ViewBindingHelper.findChildViewById(rootView, id);
      if (upgradePromo == null) {
        break missingId;
      }

      id = R.id.variables_list;
      RecyclerView variablesList = (RecyclerView) ViewBindingHelper.findChildViewById(rootView, id);
      if (variablesList == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all four children are found.
      return new EnvVariablesEditorBinding((ConstraintLayout) rootView, addNewEnvVariable, divider,
          upgradePromo, variablesList);
    }
    // The message joins a fixed prefix with the ID's full resource name, so a missing
    // upgrade_promo is reported under that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
