/*
 * Binds an already inflated snippet editor toolbar to typed fields for its close button, save
 * button and title. There is no inflate method, so callers pass the toolbar's root view to bind,
 * which returns a binding only when all three views are found.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the snippet editor's own toolbar; reached through the editor binding.
 */
public final class SnippetEditorToolbarBinding {
  private final LinearLayout rootView;

  public final ImageButton closeButton;

  public final Button saveButton;

  public final TextView toolbarTitle;

  private SnippetEditorToolbarBinding(LinearLayout rootView, ImageButton closeButton, Button saveButton, TextView toolbarTitle) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.saveButton = saveButton;
    this.toolbarTitle = toolbarTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static SnippetEditorToolbarBinding bind(View rootView) {
    // Holds the id last tried; when a view is missing, it is the one reported.
    int id;
    missingId: {
      id = R.id.snippet_editor_close_button;
      ImageButton closeButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.snippet_editor_save_button;
      Button saveButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.snippet_editor_toolbar_title;
      TextView toolbarTitle = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The view passed to bind must itself be a LinearLayout, or this cast throws
      // ClassCastException.
      return new SnippetEditorToolbarBinding((LinearLayout) rootView, closeButton, saveButton, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
