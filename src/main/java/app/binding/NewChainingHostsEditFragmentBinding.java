/*
 * Holds typed references into the new_chaining_hosts_edit_fragment layout. It covers an action bar
 * with back and save buttons and a title, a chain area with a hosts RecyclerView, a final-host row
 * with icon, text and background, add and clear buttons, and an arrow image. inflate creates the
 * tree under a ConstraintLayout root and passes it to bind, which resolves seventeen child ids in
 * a fixed order. bind constructs the holder only if every id resolves, and otherwise throws naming
 * the first missing one. Callers reach the root through getRoot and the children through the
 * public final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.widget.ToolbarImageButtonWithOvalRipple;
import views.ViewBindingHelper;

public final class NewChainingHostsEditFragmentBinding {
  /**
   * Private root, read only by getRoot. Unlike the children, it is not looked up: it is the view
   * passed to bind, cast to ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout actionBar;

  public final ToolbarImageButtonWithOvalRipple actionBarBackButton;

  public final ConstraintLayout actionBarContentLayout;

  public final ToolbarImageButtonWithOvalRipple actionBarSaveButton;

  public final AppCompatTextView actionBarTitle;

  public final ConstraintLayout addHostLayout;

  public final MaterialButton addHostToChainButton;

  public final ConstraintLayout chainEditContentLayout;

  public final ConstraintLayout chainLayout;

  public final MaterialButton clearButton;

  public final AppCompatTextView connectionTitle;

  public final ConstraintLayout finalHost;

  public final AppCompatImageView finalHostIcon;

  public final AppCompatTextView finalHostTextView;

  public final AppCompatImageView finalItemBackground;

  /**
   * Only the reference is bound here; the binding sets no adapter or layout manager, so the caller
   * must do that.
   */
  public final RecyclerView hostsRecyclerView;

  public final AppCompatImageView mainArrow;

  /**
   * Private, so instances come only from bind; it stores the arguments as given without checking
   * them.
   */
  private NewChainingHostsEditFragmentBinding(ConstraintLayout rootView,
      ConstraintLayout actionBar,
      ToolbarImageButtonWithOvalRipple actionBarBackButton,
      ConstraintLayout actionBarContentLayout,
      ToolbarImageButtonWithOvalRipple actionBarSaveButton,
      AppCompatTextView actionBarTitle, ConstraintLayout addHostLayout,
      MaterialButton addHostToChainButton,
      ConstraintLayout chainEditContentLayout, ConstraintLayout chainLayout,
      MaterialButton clearButton, AppCompatTextView connectionTitle,
      ConstraintLayout finalHost, AppCompatImageView finalHostIcon,
      AppCompatTextView finalHostTextView, AppCompatImageView finalItemBackground,
      RecyclerView hostsRecyclerView, AppCompatImageView mainArrow) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.actionBarBackButton = actionBarBackButton;
    this.actionBarContentLayout = actionBarContentLayout;
    this.actionBarSaveButton = actionBarSaveButton;
    this.actionBarTitle = actionBarTitle;
    this.addHostLayout = addHostLayout;
    this.addHostToChainButton = addHostToChainButton;
    this.chainEditContentLayout = chainEditContentLayout;
    this.chainLayout = chainLayout;
    this.clearButton = clearButton;
    this.connectionTitle = connectionTitle;
    this.finalHost = finalHost;
    this.finalHostIcon = finalHostIcon;
    this.finalHostTextView = finalHostTextView;
    this.finalItemBackground = finalItemBackground;
    this.hostsRecyclerView = hostsRecyclerView;
    this.mainArrow = mainArrow;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NewChainingHostsEditFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Uses the fully qualified name of the same R class imported above. attachToRoot is false so
    // the layout's own root is returned, while a non-null parent still supplies its layout params.
    // The separate addView below needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(com.server.auditor.ssh.client.R.layout.new_chaining_hosts_edit_fragment,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NewChainingHostsEditFragmentBinding bind(View rootView) {
    // Tracks the id currently being looked up. Each assignment comes before its lookup, so a break
    // leaves id on the failing view.
    int id;
    missingId: {
      // Ids are read both through the imported R and through its fully qualified name. Both refer
      // to the same class, so the mix changes nothing.
      id = R.id.action_bar;
      ConstraintLayout actionBar = ViewBindingHelper.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.action_bar_back_button;
      ToolbarImageButtonWithOvalRipple actionBarBackButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (actionBarBackButton == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.action_bar_content_layout;
      ConstraintLayout actionBarContentLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (actionBarContentLayout == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.action_bar_save_button;
      ToolbarImageButtonWithOvalRipple actionBarSaveButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (actionBarSaveButton == null) {
        break missingId;
      }

      id = R.id.action_bar_title;
      AppCompatTextView actionBarTitle = ViewBindingHelper.findChildViewById(rootView, id);
      if (actionBarTitle == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.add_host_layout;
      ConstraintLayout addHostLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (addHostLayout == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.add_host_to_chain_button;
      MaterialButton addHostToChainButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (addHostToChainButton == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.chain_edit_content_layout;
      ConstraintLayout chainEditContentLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (chainEditContentLayout == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.chain_layout;
      ConstraintLayout chainLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (chainLayout == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.clear_button;
      MaterialButton clearButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.connection_title;
      AppCompatTextView connectionTitle = ViewBindingHelper.findChildViewById(rootView, id);
      if (connectionTitle == null) {
        break missingId;
      }

      // finalHost and finalHostTextView are camel-case resource names, unlike most ids here; they
      // must match the layout's declarations exactly.
      id = com.server.auditor.ssh.client.R.id.finalHost;
      ConstraintLayout finalHost = ViewBindingHelper.findChildViewById(rootView, id);
      if (finalHost == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.final_host_icon;
      AppCompatImageView finalHostIcon = ViewBindingHelper.findChildViewById(rootView, id);
      if (finalHostIcon == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.finalHostTextView;
      AppCompatTextView finalHostTextView = ViewBindingHelper.findChildViewById(rootView, id);
      if (finalHostTextView == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.final_item_background;
      AppCompatImageView finalItemBackground = ViewBindingHelper.findChildViewById(rootView, id);
      if (finalItemBackground == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.hosts_recycler_view;
      RecyclerView hostsRecyclerView = ViewBindingHelper.findChildViewById(rootView, id);
      if (hostsRecyclerView == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.main_arrow;
      AppCompatImageView mainArrow = ViewBindingHelper.findChildViewById(rootView, id);
      if (mainArrow == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups return non-null, so every public field of the new
      // holder is non-null. The cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new NewChainingHostsEditFragmentBinding((ConstraintLayout) rootView, actionBar,
          actionBarBackButton, actionBarContentLayout, actionBarSaveButton, actionBarTitle,
          addHostLayout, addHostToChainButton, chainEditContentLayout, chainLayout, clearButton,
          connectionTitle, finalHost, finalHostIcon, finalHostTextView, finalItemBackground,
          hostsRecyclerView, mainArrow);
    }
    // Turns the failing id into its full resource name for the message. For example, if everything
    // up to clear_button resolves but connection_title is absent, the NullPointerException names
    // connection_title and no holder is created.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
