/*
 * Wraps the generate_biometric_key layout: inflate builds the tree, and bind fills the fields by
 * looking each view up through find. find turns a missing view into a NullPointerException naming
 * its ID. The three top-bar views are looked up inside the toolbar view and grouped in the nested
 * Toolbar holder.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the generate_biometric_key layout, the biometric key generator.
 */
public final class GenerateBiometricKeyBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  public final TextInputLayout keyTitleInputLayout;

  public final TextInputEditText keyTitleEdit;

  public final TextView errorNotEnrolledBiometric;

  public final TextView noteText;

  public final Button generateButton;

  private GenerateBiometricKeyBinding(LinearLayout rootView, Toolbar toolbar,
      TextInputLayout keyTitleInputLayout, TextInputEditText keyTitleEdit,
      TextView errorNotEnrolledBiometric, TextView noteText, Button generateButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.keyTitleInputLayout = keyTitleInputLayout;
    this.keyTitleEdit = keyTitleEdit;
    this.errorNotEnrolledBiometric = errorNotEnrolledBiometric;
    this.noteText = noteText;
    this.generateButton = generateButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static GenerateBiometricKeyBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.generate_biometric_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first view the layout lacks.
   */
  public static GenerateBiometricKeyBinding bind(View rootView) {
    // The toolbar's children are searched only inside this view, so IDs like title_text do not
    // match views elsewhere in the layout.
    View toolbar = find(rootView, R.id.generate_biometric_key_toolbar);
    // Java evaluates arguments left to right, so the cast and then the lookups run in argument
    // order. If both back_button and note_text are missing, the exception names back_button. A
    // root that is not a LinearLayout fails with ClassCastException after the toolbar lookup but
    // before any other.
    return new GenerateBiometricKeyBinding((LinearLayout) rootView,
        new Toolbar(find(toolbar, R.id.title_text), find(toolbar, R.id.back_button),
            find(toolbar, R.id.action_button)),
        find(rootView, R.id.key_title_input_layout), find(rootView, R.id.key_title_edit),
        find(rootView, R.id.error_not_enrolled_biometric), find(rootView, R.id.note_text),
        find(rootView, R.id.generate_button));
  }

  /**
   * T is inferred from the parameter each result is passed to, so a view of the wrong class fails
   * with ClassCastException at the call site rather than here. The message uses the resources of
   * the view searched.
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
   * The generator's top bar: title, back and generate.
   */
  public static final class Toolbar {
    public final TextView titleText;

    public final ImageButton backButton;

    public final ImageButton actionButton;

    private Toolbar(TextView titleText, ImageButton backButton, ImageButton actionButton) {
      this.titleText = titleText;
      this.backButton = backButton;
      this.actionButton = actionButton;
    }
  }
}
