/*
 * Binds the edit_proxy layout: a ScrollView root holding a type Spinner, address and port fields
 * each with a TextInputLayout found under its own id, and an IdentityEditorLayout. inflate builds
 * the tree and passes it to bind. bind resolves the six children in a fixed order and fails on the
 * first one absent. Callers reach the editor's widgets through the public final fields; the
 * binding holds no other state and sets no listeners.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

import views.ViewBindingHelper;

/**
 * Holds the views of the proxy editor: type, address, port and the credentials that sign in to
 * the proxy.
 */
public final class EditProxyBinding {
  private final ScrollView rootView;

  public final Spinner proxyTypeSpinner;

  public final TextInputLayout addressInputLayout;

  public final TextInputEditText addressEditText;

  public final TextInputLayout portInputLayout;

  public final TextInputEditText portEditText;

  public final IdentityEditorLayout identityEditorLayout;

  private EditProxyBinding(ScrollView rootView, Spinner proxyTypeSpinner,
      TextInputLayout addressInputLayout, TextInputEditText addressEditText,
      TextInputLayout portInputLayout, TextInputEditText portEditText,
      IdentityEditorLayout identityEditorLayout) {
    this.rootView = rootView;
    this.proxyTypeSpinner = proxyTypeSpinner;
    this.addressInputLayout = addressInputLayout;
    this.addressEditText = addressEditText;
    this.portInputLayout = portInputLayout;
    this.portEditText = portEditText;
    this.identityEditorLayout = identityEditorLayout;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static EditProxyBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the ScrollView itself comes back; until addView below, parent, if
    // any, only supplies layout params.
    View root = inflater.inflate(R.layout.edit_proxy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static EditProxyBinding bind(View rootView) {
    int id;
    // Lookups run spinner, address layout, address text, port layout, port text, identity editor.
    // Each step stores id before searching, so a break leaves the failing id for the message. For
    // example, a layout without port_edit_text throws after the first four lookups succeed, naming
    // port_edit_text, and the identity editor is never searched.
    missingId: {
      id = R.id.proxy_type_spinner;
      Spinner proxyTypeSpinner = ViewBindingHelper.findChildViewById(rootView, id);
      if (proxyTypeSpinner == null) {
        break missingId;
      }

      id = R.id.address_input_layout;
      TextInputLayout addressInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (addressInputLayout == null) {
        break missingId;
      }

      id = R.id.address_edit_text;
      TextInputEditText addressEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (addressEditText == null) {
        break missingId;
      }

      id = R.id.port_input_layout;
      TextInputLayout portInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (portInputLayout == null) {
        break missingId;
      }

      id = R.id.port_edit_text;
      TextInputEditText portEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (portEditText == null) {
        break missingId;
      }

      id = R.id.identity_editor_layout;
      IdentityEditorLayout identityEditorLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (identityEditorLayout == null) {
        break missingId;
      }

      // The cast needs the root to be a ScrollView; another root type throws ClassCastException
      // here, after every child was found.
      return new EditProxyBinding((ScrollView) rootView, proxyTypeSpinner, addressInputLayout,
          addressEditText, portInputLayout, portEditText, identityEditorLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
