/*
 * Gives typed access to the views of the biometric_key_editor layout, looked up once when the
 * binding is built. Callers get an instance through inflate, which inflates the layout without a
 * parent, or through bind, which wraps a root that is already inflated; both end in the private
 * constructor. The constructor fills each field through find in declaration order, so the first
 * absent id stops construction with a NullPointerException and no partial binding is returned. The
 * action bar is a nested layout and is wrapped in its own ActionBarBinding rather than kept as a
 * bare view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView;

import app.binding.ActionBarBinding;
import views.ViewBindingHelper;

/**
 * Holds the views of the biometric_key_editor layout: label, generation date, public key,
 * certificate and the hosts the key is attached to.
 */
public final class BiometricKeyEditorBinding {
  /**
   * Root passed to bind and returned by getRoot; every lookup in the constructor searches beneath
   * it.
   */
  private final LinearLayout rootView;

  public final ActionBarBinding actionBar;

  public final LinearLayout contentLayout;

  public final TextInputLayout keyTitleInputLayout;

  public final TextInputEditText keyTitleEdit;

  public final ConstraintLayout privateKeyItemLayout;

  public final TextView privateKeyGeneratedDate;

  public final ImageButton disclaimerToggle;

  public final TextView disclaimerGroup;

  public final ConstraintLayout publicKeyLayout;

  public final ImageButton publicKeyOptions;

  public final TextView sshPublicKeyValue;

  public final TextView sshPublicKeyFullValue;

  public final Button exportPublicKeyButton;

  public final Button addCertificateButton;

  public final ImageView addCertificateUpgradeIcon;

  public final ConstraintLayout sshCertificatePanel;

  public final View certificateIcon;

  public final TextView certificateTitle;

  public final TextView certificateSubtitle;

  public final ImageView certificateUpgradeIcon;

  public final ImageButton certificateOptions;

  public final View certificateMaterialDivider;

  public final TextView certificateMaterial;

  public final ConstraintLayout attachedToPanel;

  public final ImageButton attachedListToggle;

  public final RecyclerView attachedList;

  public final VaultSelectorView vaultSelector;

  private BiometricKeyEditorBinding(LinearLayout rootView) {
    this.rootView = rootView;
    // find throws before ActionBarBinding.bind runs if action_bar is absent, so the nested binding
    // is never handed a null root.
    this.actionBar = ActionBarBinding.bind(find(rootView, R.id.action_bar));
    this.contentLayout = find(rootView, R.id.content_layout);
    this.keyTitleInputLayout = find(rootView, R.id.key_title_input_layout);
    this.keyTitleEdit = find(rootView, R.id.key_title_edit);
    this.privateKeyItemLayout = find(rootView, R.id.private_key_item_layout);
    this.privateKeyGeneratedDate = find(rootView, R.id.private_key_generated_date);
    this.disclaimerToggle = find(rootView, R.id.disclaimer_toggle);
    this.disclaimerGroup = find(rootView, R.id.disclaimer_group);
    this.publicKeyLayout = find(rootView, R.id.public_key_layout);
    this.publicKeyOptions = find(rootView, R.id.public_key_options);
    this.sshPublicKeyValue = find(rootView, R.id.ssh_public_key_value);
    this.sshPublicKeyFullValue = find(rootView, R.id.ssh_public_key_full_value);
    this.exportPublicKeyButton = find(rootView, R.id.export_public_key_button);
    this.addCertificateButton = find(rootView, R.id.add_certificate_button);
    this.addCertificateUpgradeIcon = find(rootView, R.id.add_certificate_upgrade_icon);
    this.sshCertificatePanel = find(rootView, R.id.ssh_certificate_panel);
    this.certificateIcon = find(rootView, R.id.certificate_icon);
    this.certificateTitle = find(rootView, R.id.certificate_title);
    this.certificateSubtitle = find(rootView, R.id.certificate_subtitle);
    this.certificateUpgradeIcon = find(rootView, R.id.certificate_upgrade_icon);
    this.certificateOptions = find(rootView, R.id.certificate_options);
    this.certificateMaterialDivider = find(rootView, R.id.certificate_material_divider);
    this.certificateMaterial = find(rootView, R.id.certificate_material);
    this.attachedToPanel = find(rootView, R.id.attached_to_panel);
    this.attachedListToggle = find(rootView, R.id.attached_list_toggle);
    this.attachedList = find(rootView, R.id.attached_list);
    this.vaultSelector = find(rootView, R.id.vault_selector);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent and attachToParent false, the root is inflated detached, so the caller must
   * add getRoot to a container; layout parameters that the root declares for a parent are not
   * applied by the inflater.
   */
  public static BiometricKeyEditorBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.biometric_key_editor, null, false));
  }

  /**
   * Throws NullPointerException naming the first view the layout lacks.
   */
  public static BiometricKeyEditorBinding bind(View rootView) {
    // The cast requires the root to be a LinearLayout; any other root type throws
    // ClassCastException before any child lookup runs.
    return new BiometricKeyEditorBinding((LinearLayout) rootView);
  }

  /**
   * T is inferred from the field being assigned, so a view whose class does not match that field
   * fails with ClassCastException in the constructor, while an absent view fails here.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindingHelper.findChildViewById(rootView, id);
    if (view == null) {
      // getResourceName turns the numeric id into its resource name, so a missing vault_selector
      // is reported by that name rather than by an integer.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return view;
  }
}
