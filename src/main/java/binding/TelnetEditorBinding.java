/*
 * Wraps the Telnet section's views, either by inflating telnet_editor or from a view already
 * holding it. It keeps the switch row, header and switch, the expandable part, and four editor
 * layouts for port, identity, color scheme and charset. bind treats the root itself as the
 * telnetContent LinearLayout and looks up the other eight views in a fixed order, stopping at the
 * first one missing.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ColorSchemeEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ConfigPortEditorLayout;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

import views.ViewBindingHelper;

/**
 * Holds the views of the Telnet section of a host or group editor.
 */
public final class TelnetEditorBinding {
  /**
   * Kept as a plain View, though bind stores the same object in telnetContent.
   */
  private final View rootView;

  public final LinearLayout telnetContent;

  public final LinearLayout telnetSwitchRow;

  public final TextView telnetHeader;

  public final SwitchCompat telnetSwitch;

  public final LinearLayout expandableTelnet;

  public final ConfigPortEditorLayout telnetConfigPortEditorLayout;

  public final IdentityEditorLayout telnetIdentityEditorLayout;

  public final ColorSchemeEditorLayout colorSchemeEditorLayout;

  public final CharsetEditorLayout charsetEditorLayout;

  private TelnetEditorBinding(View rootView, LinearLayout telnetContent, LinearLayout telnetSwitchRow, TextView telnetHeader, SwitchCompat telnetSwitch, LinearLayout expandableTelnet, ConfigPortEditorLayout telnetConfigPortEditorLayout, IdentityEditorLayout telnetIdentityEditorLayout, ColorSchemeEditorLayout colorSchemeEditorLayout, CharsetEditorLayout charsetEditorLayout) {
    this.rootView = rootView;
    this.telnetContent = telnetContent;
    this.telnetSwitchRow = telnetSwitchRow;
    this.telnetHeader = telnetHeader;
    this.telnetSwitch = telnetSwitch;
    this.expandableTelnet = expandableTelnet;
    this.telnetConfigPortEditorLayout = telnetConfigPortEditorLayout;
    this.telnetIdentityEditorLayout = telnetIdentityEditorLayout;
    this.colorSchemeEditorLayout = colorSchemeEditorLayout;
    this.charsetEditorLayout = charsetEditorLayout;
  }

  public View getRoot() {
    return rootView;
  }

  public static TelnetEditorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The layout is never attached during inflation; it is added below only when attachToParent
    // asks, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.telnet_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static TelnetEditorBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id naming the view not found, so one throw
    // below reports whichever of the eight IDs was missing first.
    missingId: {
      // The root is cast rather than looked up, so it needs no ID. A root that is not a
      // LinearLayout throws ClassCastException here, before any lookup, and that case never
      // reaches the missing-ID message.
      LinearLayout telnetContent = (LinearLayout) rootView;

      id = R.id.telnet_switch_row;
      LinearLayout telnetSwitchRow = ViewBindingHelper.findChildViewById(rootView, id);
      if (telnetSwitchRow == null) {
        break missingId;
      }

      id = R.id.telnet_header;
      TextView telnetHeader = ViewBindingHelper.findChildViewById(rootView, id);
      if (telnetHeader == null) {
        break missingId;
      }

      id = R.id.telnet_switch;
      SwitchCompat telnetSwitch = ViewBindingHelper.findChildViewById(rootView, id);
      if (telnetSwitch == null) {
        break missingId;
      }

      id = R.id.expandable_telnet;
      LinearLayout expandableTelnet = ViewBindingHelper.findChildViewById(rootView, id);
      if (expandableTelnet == null) {
        break missingId;
      }

      id = R.id.telnet_config_port_editor_layout;
      ConfigPortEditorLayout telnetConfigPortEditorLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (telnetConfigPortEditorLayout == null) {
        break missingId;
      }

      id = R.id.telnet_identity_editor_layout;
      IdentityEditorLayout telnetIdentityEditorLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (telnetIdentityEditorLayout == null) {
        break missingId;
      }

      id = R.id.color_scheme_editor_layout;
      ColorSchemeEditorLayout colorSchemeEditorLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (colorSchemeEditorLayout == null) {
        break missingId;
      }

      id = R.id.charset_editor_layout;
      CharsetEditorLayout charsetEditorLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (charsetEditorLayout == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as telnetContent, so getRoot and telnetContent
      // return the same view.
      return new TelnetEditorBinding(rootView, telnetContent, telnetSwitchRow, telnetHeader, telnetSwitch, expandableTelnet, telnetConfigPortEditorLayout, telnetIdentityEditorLayout, colorSchemeEditorLayout, charsetEditorLayout);
    }
    // getResourceName turns the missing ID into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
