/*
 * Inflates port_forwarding_host_selector, or wraps a view of it, and keeps the host list, the
 * wizard toolbar and the vault selector. bind looks these up in that order. The toolbar is an
 * included layout, so its view is wrapped in its own WizardToolbarBinding rather than stored as a
 * plain view.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView;
import databinding.WizardToolbarBinding;
import views.ViewBindingHelper;

/**
 * Holds the views of the host picker of the port forwarding wizard.
 */
public final class PortForwardingHostSelectorBinding {
  private final LinearLayout rootView;

  public final RecyclerView hostList;

  public final WizardToolbarBinding toolbar;

  public final VaultSelectorView vaultSelector;

  private PortForwardingHostSelectorBinding(LinearLayout rootView, RecyclerView hostList, WizardToolbarBinding toolbar, VaultSelectorView vaultSelector) {
    this.rootView = rootView;
    this.hostList = hostList;
    this.toolbar = toolbar;
    this.vaultSelector = vaultSelector;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PortForwardingHostSelectorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.port_forwarding_host_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static PortForwardingHostSelectorBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out with id naming the missing view. For example, a layout lacking
    // vault_selector reports that ID even though the host list and toolbar were found.
    missingId: {
      id = R.id.host_list;
      RecyclerView hostList = ViewBindingHelper.findChildViewById(rootView, id);
      if (hostList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // WizardToolbarBinding.bind runs before the vault selector is looked up. Any exception it
      // throws escapes at this point, and the missing-ID message below is never built.
      WizardToolbarBinding binding_toolbar = WizardToolbarBinding.bind(toolbar);

      id = R.id.vault_selector;
      VaultSelectorView vaultSelector = ViewBindingHelper.findChildViewById(rootView, id);
      if (vaultSelector == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException after all three
      // lookups succeeded.
      return new PortForwardingHostSelectorBinding((LinearLayout) rootView, hostList, binding_toolbar, vaultSelector);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
