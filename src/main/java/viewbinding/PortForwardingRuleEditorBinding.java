package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.AnimatedIconView;
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView;
import databinding.WizardToolbarBinding;
import views.ViewBindingHelper;

/**
 * Holds the views of the port forwarding rule editor.
 */
public final class PortForwardingRuleEditorBinding {
  private final LinearLayout rootView;

  public final TextInputEditText bindAddressEditText;

  public final MaterialButton descriptionButton;

  public final TextView descriptionImages;

  public final TextInputEditText destinationAddressEditText;

  public final TextInputLayout destinationAddressInputLayout;

  public final TextInputEditText destinationPortEditText;

  public final TextInputLayout destinationPortInputLayout;

  public final AnimatedIconView dynamicAnimation;

  public final EditText hostEditText;

  public final TextView hostHint;

  public final TextInputEditText labelEditText;

  public final TextInputLayout labelInputLayout;

  public final AnimatedIconView localAnimation;

  public final TextInputEditText localPortEditText;

  public final TextInputLayout localPortInputLayout;

  public final ProgressBar progressBar;

  public final AnimatedIconView remoteAnimation;

  public final MaterialButton saveButton;

  public final NestedScrollView scrollView;

  public final WizardToolbarBinding toolbar;

  public final TabLayout typeTabLayout;

  public final VaultSelectorView vaultSelector;

  private PortForwardingRuleEditorBinding(LinearLayout rootView, TextInputEditText bindAddressEditText, MaterialButton descriptionButton, TextView descriptionImages, TextInputEditText destinationAddressEditText, TextInputLayout destinationAddressInputLayout, TextInputEditText destinationPortEditText, TextInputLayout destinationPortInputLayout, AnimatedIconView dynamicAnimation, EditText hostEditText, TextView hostHint, TextInputEditText labelEditText, TextInputLayout labelInputLayout, AnimatedIconView localAnimation, TextInputEditText localPortEditText, TextInputLayout localPortInputLayout, ProgressBar progressBar, AnimatedIconView remoteAnimation, MaterialButton saveButton, NestedScrollView scrollView, WizardToolbarBinding toolbar, TabLayout typeTabLayout, VaultSelectorView vaultSelector) {
    this.rootView = rootView;
    this.bindAddressEditText = bindAddressEditText;
    this.descriptionButton = descriptionButton;
    this.descriptionImages = descriptionImages;
    this.destinationAddressEditText = destinationAddressEditText;
    this.destinationAddressInputLayout = destinationAddressInputLayout;
    this.destinationPortEditText = destinationPortEditText;
    this.destinationPortInputLayout = destinationPortInputLayout;
    this.dynamicAnimation = dynamicAnimation;
    this.hostEditText = hostEditText;
    this.hostHint = hostHint;
    this.labelEditText = labelEditText;
    this.labelInputLayout = labelInputLayout;
    this.localAnimation = localAnimation;
    this.localPortEditText = localPortEditText;
    this.localPortInputLayout = localPortInputLayout;
    this.progressBar = progressBar;
    this.remoteAnimation = remoteAnimation;
    this.saveButton = saveButton;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.typeTabLayout = typeTabLayout;
    this.vaultSelector = vaultSelector;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PortForwardingRuleEditorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.port_forwarding_rule_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static PortForwardingRuleEditorBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.bind_address_edit_text;
      TextInputEditText bindAddressEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (bindAddressEditText == null) {
        break missingId;
      }

      id = R.id.description_button;
      MaterialButton descriptionButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (descriptionButton == null) {
        break missingId;
      }

      id = R.id.description_images;
      TextView descriptionImages = ViewBindingHelper.findChildViewById(rootView, id);
      if (descriptionImages == null) {
        break missingId;
      }

      id = R.id.destination_address_edit_text;
      TextInputEditText destinationAddressEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (destinationAddressEditText == null) {
        break missingId;
      }

      id = R.id.destination_address_input_layout;
      TextInputLayout destinationAddressInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (destinationAddressInputLayout == null) {
        break missingId;
      }

      id = R.id.destination_port_edit_text;
      TextInputEditText destinationPortEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (destinationPortEditText == null) {
        break missingId;
      }

      id = R.id.destination_port_input_layout;
      TextInputLayout destinationPortInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (destinationPortInputLayout == null) {
        break missingId;
      }

      id = R.id.dynamic_animation;
      AnimatedIconView dynamicAnimation = ViewBindingHelper.findChildViewById(rootView, id);
      if (dynamicAnimation == null) {
        break missingId;
      }

      id = R.id.host_edit_text;
      EditText hostEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (hostEditText == null) {
        break missingId;
      }

      id = R.id.host_hint;
      TextView hostHint = ViewBindingHelper.findChildViewById(rootView, id);
      if (hostHint == null) {
        break missingId;
      }

      id = R.id.label_edit_text;
      TextInputEditText labelEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (labelEditText == null) {
        break missingId;
      }

      id = R.id.label_input_layout;
      TextInputLayout labelInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (labelInputLayout == null) {
        break missingId;
      }

      id = R.id.local_animation;
      AnimatedIconView localAnimation = ViewBindingHelper.findChildViewById(rootView, id);
      if (localAnimation == null) {
        break missingId;
      }

      id = R.id.local_port_edit_text;
      TextInputEditText localPortEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (localPortEditText == null) {
        break missingId;
      }

      id = R.id.local_port_input_layout;
      TextInputLayout localPortInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (localPortInputLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindingHelper.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.remote_animation;
      AnimatedIconView remoteAnimation = ViewBindingHelper.findChildViewById(rootView, id);
      if (remoteAnimation == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindingHelper.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      WizardToolbarBinding binding_toolbar = WizardToolbarBinding.bind(toolbar);

      id = R.id.type_tab_layout;
      TabLayout typeTabLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (typeTabLayout == null) {
        break missingId;
      }

      id = R.id.vault_selector;
      VaultSelectorView vaultSelector = ViewBindingHelper.findChildViewById(rootView, id);
      if (vaultSelector == null) {
        break missingId;
      }

      return new PortForwardingRuleEditorBinding((LinearLayout) rootView, bindAddressEditText, descriptionButton, descriptionImages, destinationAddressEditText, destinationAddressInputLayout, destinationPortEditText, destinationPortInputLayout, dynamicAnimation, hostEditText, hostHint, labelEditText, labelInputLayout, localAnimation, localPortEditText, localPortInputLayout, progressBar, remoteAnimation, saveButton, scrollView, binding_toolbar, typeTabLayout, vaultSelector);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
