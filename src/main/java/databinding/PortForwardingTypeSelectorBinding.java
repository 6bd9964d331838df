/*
 * Wraps the inflated port forwarding type layout so callers reach its buttons, three animated
 * icons, tabs, scroll view, vault selector and toolbar through typed final fields instead of
 * repeated id lookups. Callers either call inflate, which builds the layout and then binds it, or
 * call bind on a view they already hold. Both paths end in the private constructor, which only
 * bind calls after every lookup succeeded, so no field is ever null. The toolbar is not stored as
 * a view: its root is handed to WizardToolbarBinding.bind, and its own children are reached
 * through that nested binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.AnimatedIconView;
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView;

import views.ViewBindingHelper;

/**
 * Holds the views of the rule type screen of the port forwarding wizard.
 */
public final class PortForwardingTypeSelectorBinding {
  /**
   * Root of the layout; bind casts the view it is given to LinearLayout, so a root of another type
   * fails there with ClassCastException.
   */
  private final LinearLayout rootView;

  public final MaterialButton confirmButton;

  public final AnimatedIconView dynamicIcon;

  public final TextView learnMoreText;

  public final AnimatedIconView localIcon;

  public final MaterialButton nextButton;

  public final AnimatedIconView remoteIcon;

  public final NestedScrollView scrollView;

  public final TabLayout tabLayout;

  /**
   * Nested binding for the included toolbar rather than a view; the toolbar's children are its own
   * fields.
   */
  public final WizardToolbarBinding toolbar;

  public final VaultSelectorView vaultSelector;

  private PortForwardingTypeSelectorBinding(LinearLayout rootView, MaterialButton confirmButton,
      AnimatedIconView dynamicIcon, TextView learnMoreText, AnimatedIconView localIcon,
      MaterialButton nextButton, AnimatedIconView remoteIcon, NestedScrollView scrollView,
      TabLayout tabLayout, WizardToolbarBinding toolbar, VaultSelectorView vaultSelector) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.dynamicIcon = dynamicIcon;
    this.learnMoreText = learnMoreText;
    this.localIcon = localIcon;
    this.nextButton = nextButton;
    this.remoteIcon = remoteIcon;
    this.scrollView = scrollView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.vaultSelector = vaultSelector;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is always inflated with attachToRoot false, so the call returns the layout root
   * rather than the parent, while a non-null parent still supplies the root's layout params. When
   * attachToParent is true the root is added by hand, and a null parent in that case throws
   * NullPointerException at addView.
   */
  public static PortForwardingTypeSelectorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.port_forwarding_type_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static PortForwardingTypeSelectorBinding bind(View rootView) {
    // id always holds the last id tried, so after a break it names the view that was not found.
    int id;
    // Each null lookup breaks out of this labeled block; only a full pass reaches the return, and
    // falling out of the block always means a view is missing.
    missingId: {
      id = R.id.confirm_button;
      MaterialButton confirmButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.dynamic_icon;
      AnimatedIconView dynamicIcon = ViewBindingHelper.findChildViewById(rootView, id);
      if (dynamicIcon == null) {
        break missingId;
      }

      id = R.id.learn_more_text;
      TextView learnMoreText = ViewBindingHelper.findChildViewById(rootView, id);
      if (learnMoreText == null) {
        break missingId;
      }

      id = R.id.local_icon;
      AnimatedIconView localIcon = ViewBindingHelper.findChildViewById(rootView, id);
      if (localIcon == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.remote_icon;
      AnimatedIconView remoteIcon = ViewBindingHelper.findChildViewById(rootView, id);
      if (remoteIcon == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindingHelper.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The toolbar is looked up as a plain View because WizardToolbarBinding.bind resolves its
      // contents next; anything that call raises surfaces before vault_selector is checked.
      id = R.id.toolbar;
      View toolbar = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      WizardToolbarBinding binding_toolbar = WizardToolbarBinding.bind(toolbar);

      id = R.id.vault_selector;
      VaultSelectorView vaultSelector = ViewBindingHelper.findChildViewById(rootView, id);
      if (vaultSelector == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a missing child is reported before a
      // wrong root type.
      return new PortForwardingTypeSelectorBinding((LinearLayout) rootView, confirmButton,
          dynamicIcon, learnMoreText, localIcon, nextButton, remoteIcon, scrollView, tabLayout,
          binding_toolbar, vaultSelector);
    }
    // Turns the numeric id into its package:type/entry resource name, so the message names the
    // missing view, for example the tab layout's id, rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
