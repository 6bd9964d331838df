/*
 * Binds the host_selection layout. inflate creates the tree, and bind looks up nine children by ID
 * in a fixed order, from the back button to the vault selector, then passes them with the
 * LinearLayout root to the private constructor. Three of the fields share the
 * ToolbarImageButtonWithOvalRipple type, so they are told apart only by their IDs. A missing child
 * ends bind with a NullPointerException naming the first one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.ToolbarImageButtonWithOvalRipple;
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView;

import views.ViewBindingHelper;

/**
 * Holds the views of the host_selection layout, the host picker of the chain editor.
 */
public final class HostSelectionBinding {
  private final LinearLayout rootView;

  public final ToolbarImageButtonWithOvalRipple back;

  public final LinearLayout contentLayout;

  public final LinearLayout pathFrame;

  public final RecyclerView recyclerView;

  public final ToolbarImageButtonWithOvalRipple search2;

  public final AppCompatEditText searchField;

  public final ToolbarImageButtonWithOvalRipple sort;

  public final TextView title;

  public final VaultSelectorView vaultSelector;

  private HostSelectionBinding(LinearLayout rootView, ToolbarImageButtonWithOvalRipple back,
      LinearLayout contentLayout, LinearLayout pathFrame, RecyclerView recyclerView,
      ToolbarImageButtonWithOvalRipple search2, AppCompatEditText searchField,
      ToolbarImageButtonWithOvalRipple sort, TextView title, VaultSelectorView vaultSelector) {
    this.rootView = rootView;
    this.back = back;
    this.contentLayout = contentLayout;
    this.pathFrame = pathFrame;
    this.recyclerView = recyclerView;
    this.search2 = search2;
    this.searchField = searchField;
    this.sort = sort;
    this.title = title;
    this.vaultSelector = vaultSelector;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static HostSelectionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false and attaching via addView keeps root as the layout's own
    // view rather than the parent, which bind's LinearLayout cast depends on. A null parent with
    // attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.host_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first view the layout lacks.
   */
  public static HostSelectionBinding bind(View rootView) {
    // Names the lookup in progress; a break leaves it set, so the exception reports the first
    // missing child.
    int id;
    missingId: {
      id = R.id.back;
      // The result's type comes from the local variable, so a view of another class under this ID
      // fails with ClassCastException rather than at the null check.
      ToolbarImageButtonWithOvalRipple back = ViewBindingHelper.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.path_frame;
      LinearLayout pathFrame = ViewBindingHelper.findChildViewById(rootView, id);
      if (pathFrame == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindingHelper.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search2;
      ToolbarImageButtonWithOvalRipple search2 = ViewBindingHelper.findChildViewById(rootView, id);
      if (search2 == null) {
        break missingId;
      }

      id = R.id.search_field;
      AppCompatEditText searchField = ViewBindingHelper.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      id = R.id.sort;
      ToolbarImageButtonWithOvalRipple sort = ViewBindingHelper.findChildViewById(rootView, id);
      if (sort == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindingHelper.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.vault_selector;
      VaultSelectorView vaultSelector = ViewBindingHelper.findChildViewById(rootView, id);
      if (vaultSelector == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed. The root is cast last, so a non-LinearLayout
      // root is reported only once every child exists.
      return new HostSelectionBinding((LinearLayout) rootView, back, contentLayout, pathFrame,
          recyclerView, search2, searchField, sort, title, vaultSelector);
    }
    // For example, with search_field absent, id stays R.id.search_field, the lookups from sort
    // onward never run, and the message ends with that field's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
