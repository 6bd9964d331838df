/*
 * Binds the views of a layout whose root is a CoordinatorLayout to ten typed, non-null fields.
 * inflate creates the tree and hands its root to bind. bind looks up the children one at a time in
 * a fixed order and stops at the first missing one, which it reports by resource name in a
 * NullPointerException. A binding therefore exists only when every listed child was found, so
 * callers can use each field without null checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import views.ViewBindingHelper;

public final class CreateShortcutsDialogBinding {
  private final CoordinatorLayout rootView;

  /**
   * cancelButton is typed as a plain ImageView, while saveButton is typed as an
   * AppCompatImageView. Each field's type sets the cast bind applies to that lookup.
   */
  public final ImageView cancelButton;

  public final LinearLayout currentKeysGroup;

  public final RecyclerView gridViewKeys;

  public final TextView keyBackspace;

  /**
   * The four KeyTextView fields are required in the order keyEdit1 through keyEdit4. If an earlier
   * one is missing, the later ones are never looked up.
   */
  public final KeyTextView keyEdit1;

  public final KeyTextView keyEdit2;

  public final KeyTextView keyEdit3;

  public final KeyTextView keyEdit4;

  public final AppCompatImageView saveButton;

  public final TextView shortcutsDialogTitle;

  /**
   * The constructor is private, so bind is the only way to get an instance. Its argument order
   * must match the call in bind, because several parameters share a type and a swap would still
   * compile.
   */
  private CreateShortcutsDialogBinding(CoordinatorLayout rootView, ImageView cancelButton,
      LinearLayout currentKeysGroup, RecyclerView gridViewKeys, TextView keyBackspace,
      KeyTextView keyEdit1, KeyTextView keyEdit2, KeyTextView keyEdit3, KeyTextView keyEdit4,
      AppCompatImageView saveButton, TextView shortcutsDialogTitle) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.currentKeysGroup = currentKeysGroup;
    this.gridViewKeys = gridViewKeys;
    this.keyBackspace = keyBackspace;
    this.keyEdit1 = keyEdit1;
    this.keyEdit2 = keyEdit2;
    this.keyEdit3 = keyEdit3;
    this.keyEdit4 = keyEdit4;
    this.saveButton = saveButton;
    this.shortcutsDialogTitle = shortcutsDialogTitle;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static CreateShortcutsDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // As in the other bindings, parent supplies layout params without attaching the view, and it
    // is attached below only when attachToParent is true. A null parent with true would fail at
    // addView.
    View root = inflater.inflate(R.layout.create_shortcuts_dialog_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CreateShortcutsDialogBinding bind(View rootView) {
    int id;
    // Every lookup writes its ID into id before the search, so a break from the labeled block
    // always leaves the failing ID there for the message after it.
    missingId: {
      id = R.id.cancel;
      // cancel is checked first. Each cast throws ClassCastException if the layout holds a view of
      // a different class under that ID, which is a separate failure from a missing view.
      ImageView cancelButton = (ImageView) ViewBindingHelper.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.current_keys_group;
      LinearLayout currentKeysGroup =
          (LinearLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (currentKeysGroup == null) {
        break missingId;
      }

      id = R.id.grid_view_keys;
      // grid_view_keys must be a RecyclerView, so the layout has to declare that class or a
      // subclass of it.
      RecyclerView gridViewKeys = (RecyclerView) ViewBindingHelper.findChildViewById(rootView, id);
      if (gridViewKeys == null) {
        break missingId;
      }

      id = R.id.key_backspace;
      TextView keyBackspace = (TextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (keyBackspace == null) {
        break missingId;
      }

      id = R.id.key_edit1;
      KeyTextView keyEdit1 = (KeyTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (keyEdit1 == null) {
        break missingId;
      }

      id = R.id.key_edit2;
      KeyTextView keyEdit2 = (KeyTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (keyEdit2 == null) {
        break missingId;
      }

      id = R.id.key_edit3;
      KeyTextView keyEdit3 = (KeyTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (keyEdit3 == null) {
        break missingId;
      }

      id = R.id.key_edit4;
      KeyTextView keyEdit4 = (KeyTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (keyEdit4 == null) {
        break missingId;
      }

      id = R.id.save;
      AppCompatImageView saveButton =
          (AppCompatImageView) ViewBindingHelper.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.shortcuts_dialog_title;
      // shortcuts_dialog_title is the tenth and last lookup. Getting past this check means all ten
      // children were found.
      TextView shortcutsDialogTitle = (TextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (shortcutsDialogTitle == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only here, after every lookup, so a root of the
      // wrong type surfaces as a ClassCastException rather than as a missing-view error.
      return new CreateShortcutsDialogBinding((CoordinatorLayout) rootView, cancelButton,
          currentKeysGroup, gridViewKeys, keyBackspace, keyEdit1, keyEdit2, keyEdit3, keyEdit4,
          saveButton, shortcutsDialogTitle);
    }
    // The resource name is the full package:type/entry form, for example a name ending in id/save
    // when the save button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
