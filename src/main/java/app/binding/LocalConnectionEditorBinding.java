/*
 * Binds the local_connection_editor layout. inflate creates the tree and hands it to bind, which
 * fetches the alias input, the group text, the tags editor and the save button in that order
 * through ViewBindingHelper.findChildViewById. A null result breaks out of the labeled block, and
 * the id last assigned becomes a resource name in the NullPointerException. Otherwise the root and
 * the four views go to the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.TagsEditorLayout;

import views.ViewBindingHelper;

/**
 * Holds the views of the local terminal editor: alias, group, tags and the save button.
 */
public final class LocalConnectionEditorBinding {
  /**
   * Typed as plain View, so bind needs no cast and accepts whatever root the layout has.
   */
  private final View rootView;

  public final EditText localAliasInput;

  public final TextView localGroup;

  public final TagsEditorLayout tagsView;

  public final View localSaveButton;

  private LocalConnectionEditorBinding(View rootView, EditText localAliasInput, TextView localGroup,
      TagsEditorLayout tagsView, View localSaveButton) {
    this.rootView = rootView;
    this.localAliasInput = localAliasInput;
    this.localGroup = localGroup;
    this.tagsView = tagsView;
    this.localSaveButton = localSaveButton;
  }

  public View getRoot() {
    return rootView;
  }

  public static LocalConnectionEditorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent supplies only the root's layout params here; attaching happens solely through the
    // addView below.
    View root = inflater.inflate(R.layout.local_connection_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static LocalConnectionEditorBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.local_alias_input;
      EditText localAliasInput = ViewBindingHelper.findChildViewById(rootView, id);
      if (localAliasInput == null) {
        break missingId;
      }

      id = R.id.local_group;
      TextView localGroup = ViewBindingHelper.findChildViewById(rootView, id);
      if (localGroup == null) {
        break missingId;
      }

      // The id is local_tags while the field is tagsView, so an error message names local_tags.
      id = R.id.local_tags;
      TagsEditorLayout tagsView = ViewBindingHelper.findChildViewById(rootView, id);
      if (tagsView == null) {
        break missingId;
      }

      id = R.id.local_save_button;
      // Kept as View, so any view type with this id is accepted as the save button.
      View localSaveButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (localSaveButton == null) {
        break missingId;
      }

      return new LocalConnectionEditorBinding(rootView, localAliasInput, localGroup, tagsView,
          localSaveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
