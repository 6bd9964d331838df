/*
 * Gives typed access to the views of the generate_web_authn_key layout. Unlike a lookup inside
 * bind, every child is resolved in the private constructor through find, which throws at the first
 * missing view. The two toolbar children are gathered into a nested Toolbar holder, and that
 * holder is exposed as a single field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.ProgressButton;

import views.ViewBindingHelper;

/**
 * Holds the views of the generate_web_authn_key layout, the hardware security key generator.
 */
public final class GenerateWebAuthnKeyBinding {
  /**
   * The same object given to bind; the cast to LinearLayout happens there, before any child is
   * looked up.
   */
  private final LinearLayout rootView;

  public final Toolbar toolbarLayout;

  public final TextView networkErrorLayout;

  public final TextInputLayout inputNameLayout;

  public final TextInputEditText inputName;

  public final TextInputLayout inputPassphraseLayout;

  public final TextInputEditText inputPassphrase;

  public final ImageButton passphraseVisibilityToggle;

  public final LinearLayout optionLayout;

  public final TextView optionTitle;

  public final MaterialSwitch optionSwitch;

  public final ProgressButton generateKeyButton;

  /**
   * The lookups run in field order, the toolbar first, so a missing toolbar is reported before any
   * form field.
   */
  private GenerateWebAuthnKeyBinding(LinearLayout rootView) {
    this.rootView = rootView;
    View toolbar = find(rootView, R.id.toolbar_layout);
    // title and action_button are searched for within the toolbar view rather than the whole
    // layout, so views with those IDs elsewhere in the layout are not picked up.
    this.toolbarLayout = new Toolbar(find(toolbar, R.id.title), find(toolbar, R.id.action_button));
    this.networkErrorLayout = find(rootView, R.id.network_error_layout);
    this.inputNameLayout = find(rootView, R.id.input_name_layout);
    this.inputName = find(rootView, R.id.input_name);
    this.inputPassphraseLayout = find(rootView, R.id.input_passphrase_layout);
    this.inputPassphrase = find(rootView, R.id.input_passphrase);
    this.passphraseVisibilityToggle = find(rootView, R.id.passphrase_visibility_toggle);
    this.optionLayout = find(rootView, R.id.option_layout);
    this.optionTitle = find(rootView, R.id.option_title);
    this.optionSwitch = find(rootView, R.id.option_switch);
    this.generateKeyButton = find(rootView, R.id.generate_key_button);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static GenerateWebAuthnKeyBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.generate_web_authn_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first view the layout lacks.
   */
  public static GenerateWebAuthnKeyBinding bind(View rootView) {
    // The cast comes before every lookup, so a root that is not a LinearLayout throws
    // ClassCastException even if all children exist.
    return new GenerateWebAuthnKeyBinding((LinearLayout) rootView);
  }

  /**
   * The type parameter lets each caller assign the result to its own field type without a cast.
   * The error message uses the resources of the view that was searched.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindingHelper.findChildViewById(rootView, id);
    if (view == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return view;
  }

  /**
   * The generator's top bar: title and close.
   */
  public static final class Toolbar {
    public final TextView title;

    public final ImageButton actionButton;

    /**
     * Private, so only the outer binding's constructor creates a Toolbar.
     */
    private Toolbar(TextView title, ImageButton actionButton) {
      this.title = title;
      this.actionButton = actionButton;
    }
  }
}
