/*
 * Gives typed access to the views of the SSH part of a host or group editor, the
 * fragment_ssh_config_editor layout. inflate creates the view tree and passes it to bind. bind
 * checks fifteen required children one after another, stopping at the first ID it cannot resolve,
 * and only then calls the private constructor. Each editor section is a custom layout class stored
 * as found, so this class checks only that those sections exist, not what is inside them. getRoot
 * hands the untouched root back to the caller, who adds it to a screen or fragment.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.editors.AgentForwardingEditorLayout;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ColorSchemeEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ConfigPortEditorLayout;
import com.server.auditor.ssh.client.widget.editors.EnvironmentVariablesEditorLayout;
import com.server.auditor.ssh.client.widget.editors.HostChainEditorLayout;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import com.server.auditor.ssh.client.widget.editors.MoshEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ProxyEditorLayout;
import com.server.auditor.ssh.client.widget.editors.SnippetEditorLayout;

import views.ViewBindingHelper;

/**
 * Holds the views of the SSH section of a host or group editor.
 */
public final class FragmentSshConfigEditorBinding {
  /**
   * Kept as a plain View; bind never casts it, so a root of any view type is accepted.
   */
  private final View rootView;

  public final LinearLayout toggleRow;

  public final TextView labelText;

  public final SwitchCompat revealPasswordSwitch;

  public final TextView hintView;

  public final LinearLayout layoutContainer;

  /**
   * The sections from here down to charsetEditor are widget classes used directly rather than
   * nested bindings, so their inner children are not looked up by this class.
   */
  public final ConfigPortEditorLayout sshConfigPortEditorLayout;

  public final IdentityEditorLayout sshIdentityEditorLayout;

  public final SnippetEditorLayout snippetEditor;

  public final AgentForwardingEditorLayout agentForwardingEditor;

  public final MoshEditorLayout moshEditor;

  public final ProxyEditorLayout proxyEditor;

  public final HostChainEditorLayout hostChainEditor;

  public final EnvironmentVariablesEditorLayout environmentVariablesEditor;

  public final ColorSchemeEditorLayout colorSchemeEditor;

  public final CharsetEditorLayout charsetEditor;

  private FragmentSshConfigEditorBinding(View rootView, LinearLayout toggleRow, TextView labelText, SwitchCompat revealPasswordSwitch, TextView hintView, LinearLayout layoutContainer, ConfigPortEditorLayout sshConfigPortEditorLayout, IdentityEditorLayout sshIdentityEditorLayout, SnippetEditorLayout snippetEditor, AgentForwardingEditorLayout agentForwardingEditor, MoshEditorLayout moshEditor, ProxyEditorLayout proxyEditor, HostChainEditorLayout hostChainEditor, EnvironmentVariablesEditorLayout environmentVariablesEditor, ColorSchemeEditorLayout colorSchemeEditor, CharsetEditorLayout charsetEditor) {
    this.rootView = rootView;
    this.toggleRow = toggleRow;
    this.labelText = labelText;
    this.revealPasswordSwitch = revealPasswordSwitch;
    this.hintView = hintView;
    this.layoutContainer = layoutContainer;
    this.sshConfigPortEditorLayout = sshConfigPortEditorLayout;
    this.sshIdentityEditorLayout = sshIdentityEditorLayout;
    this.snippetEditor = snippetEditor;
    this.agentForwardingEditor = agentForwardingEditor;
    this.moshEditor = moshEditor;
    this.proxyEditor = proxyEditor;
    this.hostChainEditor = hostChainEditor;
    this.environmentVariablesEditor = environmentVariablesEditor;
    this.colorSchemeEditor = colorSchemeEditor;
    this.charsetEditor = charsetEditor;
  }

  public View getRoot() {
    return rootView;
  }

  /**
   * The inflater gets the parent only for layout parameters; attaching happens through addView,
   * which needs a non-null parent when attachToParent is true.
   */
  public static FragmentSshConfigEditorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_ssh_config_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static FragmentSshConfigEditorBinding bind(View rootView) {
    int id;
    // id always holds the ID of the lookup in progress, so a break out of this labeled block
    // leaves the failing ID in place for the error message below.
    missingId: {
      id = R.id.toggle_row;
      // The helper's result is assigned straight to a typed local, so a view that has the right ID
      // but the wrong class fails with ClassCastException instead of the missing-view message.
      LinearLayout toggleRow = ViewBindingHelper.findChildViewById(rootView, id);
      if (toggleRow == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = ViewBindingHelper.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.reveal_password_switch;
      SwitchCompat revealPasswordSwitch = ViewBindingHelper.findChildViewById(rootView, id);
      if (revealPasswordSwitch == null) {
        break missingId;
      }

      id = R.id.hint_view;
      TextView hintView = ViewBindingHelper.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = R.id.layout_container;
      LinearLayout layoutContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.ssh_config_port_editor_layout;
      ConfigPortEditorLayout sshConfigPortEditorLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (sshConfigPortEditorLayout == null) {
        break missingId;
      }

      id = R.id.ssh_identity_editor_layout;
      IdentityEditorLayout sshIdentityEditorLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (sshIdentityEditorLayout == null) {
        break missingId;
      }

      // The snippet editor section is a single SnippetEditorLayout here; its own fields are not
      // reached through this binding.
      id = R.id.snippet_editor;
      SnippetEditorLayout snippetEditor = ViewBindingHelper.findChildViewById(rootView, id);
      if (snippetEditor == null) {
        break missingId;
      }

      id = R.id.agent_forwarding_editor;
      AgentForwardingEditorLayout agentForwardingEditor = ViewBindingHelper.findChildViewById(rootView, id);
      if (agentForwardingEditor == null) {
        break missingId;
      }

      id = R.id.mosh_editor;
      MoshEditorLayout moshEditor = ViewBindingHelper.findChildViewById(rootView, id);
      if (moshEditor == null) {
        break missingId;
      }

      id = R.id.proxy_editor;
      ProxyEditorLayout proxyEditor = ViewBindingHelper.findChildViewById(rootView, id);
      if (proxyEditor == null) {
        break missingId;
      }

      id = R.id.host_chain_editor;
      HostChainEditorLayout hostChainEditor = ViewBindingHelper.findChildViewById(rootView, id);
      if (hostChainEditor == null) {
        break missingId;
      }

      id = R.id.environment_variables_editor;
      EnvironmentVariablesEditorLayout environmentVariablesEditor = ViewBindingHelper.findChildViewById(rootView, id);
      if (environmentVariablesEditor == null) {
        break missingId;
      }

      id = R.id.color_scheme_editor;
      ColorSchemeEditorLayout colorSchemeEditor = ViewBindingHelper.findChildViewById(rootView, id);
      if (colorSchemeEditor == null) {
        break missingId;
      }

      id = R.id.charset_editor;
      CharsetEditorLayout charsetEditor = ViewBindingHelper.findChildViewById(rootView, id);
      if (charsetEditor == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups returned non-null. The arguments follow the
      // constructor's order, which matches the declared field order.
      return new FragmentSshConfigEditorBinding(rootView, toggleRow, labelText, revealPasswordSwitch, hintView, layoutContainer, sshConfigPortEditorLayout, sshIdentityEditorLayout, snippetEditor, agentForwardingEditor, moshEditor, proxyEditor, hostChainEditor, environmentVariablesEditor, colorSchemeEditor, charsetEditor);
    }
    // Turns the numeric ID left over from the failed step into a readable package:type/entry name
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
