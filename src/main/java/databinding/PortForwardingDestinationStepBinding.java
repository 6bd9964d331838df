/*
 * Binds the destination step of port forwarding setup under a LinearLayout root. The children are
 * host and port fields with their input layouts, an info button, a next button, a resolve progress
 * bar, a rule summary text and an included toolbar. inflate builds the tree and passes it to bind.
 * bind looks up the nine ids in order, wraps the toolbar view in a WizardToolbarBinding last, and
 * throws NullPointerException for the first id missing. A returned binding therefore holds a
 * non-null reference for every field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the destination step of the port forwarding wizard.
 */
public final class PortForwardingDestinationStepBinding {
  private final LinearLayout rootView;

  /**
   * Host and port each come as a field plus a TextInputLayout under separate ids, and bind
   * requires all four to be present.
   */
  public final TextInputEditText destinationHostField;

  public final TextInputLayout destinationHostInputLayout;

  public final TextInputEditText destinationPortField;

  public final TextInputLayout destinationPortInputLayout;

  public final MaterialButton infoButton;

  public final MaterialButton nextButton;

  public final ProgressBar resolveProgress;

  public final TextView ruleSummary;

  /**
   * Nested binding rather than a view; the toolbar's views are reached through it.
   */
  public final WizardToolbarBinding toolbar;

  private PortForwardingDestinationStepBinding(LinearLayout rootView, TextInputEditText destinationHostField, TextInputLayout destinationHostInputLayout, TextInputEditText destinationPortField, TextInputLayout destinationPortInputLayout, MaterialButton infoButton, MaterialButton nextButton, ProgressBar resolveProgress, TextView ruleSummary, WizardToolbarBinding toolbar) {
    this.rootView = rootView;
    this.destinationHostField = destinationHostField;
    this.destinationHostInputLayout = destinationHostInputLayout;
    this.destinationPortField = destinationPortField;
    this.destinationPortInputLayout = destinationPortInputLayout;
    this.infoButton = infoButton;
    this.nextButton = nextButton;
    this.resolveProgress = resolveProgress;
    this.ruleSummary = ruleSummary;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PortForwardingDestinationStepBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attach stays false so inflate returns the step's own root for bind. With attachToParent
    // true, a null parent fails on addView.
    View root = inflater.inflate(R.layout.port_forwarding_destination_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static PortForwardingDestinationStepBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.destination_host_field;
      TextInputEditText destinationHostField = ViewBindingHelper.findChildViewById(rootView, id);
      if (destinationHostField == null) {
        break missingId;
      }

      id = R.id.destination_host_input_layout;
      TextInputLayout destinationHostInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (destinationHostInputLayout == null) {
        break missingId;
      }

      id = R.id.destination_port_field;
      TextInputEditText destinationPortField = ViewBindingHelper.findChildViewById(rootView, id);
      if (destinationPortField == null) {
        break missingId;
      }

      id = R.id.destination_port_input_layout;
      TextInputLayout destinationPortInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (destinationPortInputLayout == null) {
        break missingId;
      }

      id = R.id.info_button;
      MaterialButton infoButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.resolve_progress;
      ProgressBar resolveProgress = ViewBindingHelper.findChildViewById(rootView, id);
      if (resolveProgress == null) {
        break missingId;
      }

      id = R.id.rule_summary;
      TextView ruleSummary = ViewBindingHelper.findChildViewById(rootView, id);
      if (ruleSummary == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up last of all, so a missing toolbar is reported only after the eight other views
      // were found.
      View toolbar = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested bind runs only once every other child is found. An exception from it propagates
      // as is, not through the missing-id message.
      WizardToolbarBinding binding_toolbar = WizardToolbarBinding.bind(toolbar);

      // Throws ClassCastException here if the root is not a LinearLayout.
      return new PortForwardingDestinationStepBinding((LinearLayout) rootView, destinationHostField, destinationHostInputLayout, destinationPortField, destinationPortInputLayout, infoButton, nextButton, resolveProgress, ruleSummary, binding_toolbar);
    }
    // id still holds the failed lookup; for example, destination_port_field when the host views
    // exist but the port field does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
