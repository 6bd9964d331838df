/*
 * Binds the views of one inflated layout to typed fields. inflate builds the view tree and passes
 * its root to bind. bind looks up each required child by ID and either returns a binding holding
 * them all or throws an exception naming the first one it could not find. The root FrameLayout is
 * also stored as the container field, so container and getRoot() refer to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

public final class ButtonSnippetExecutorBinding {
  private final FrameLayout rootView;

  public final FrameLayout container;

  public final MaterialButton restorePreviousSelectionButton;

  public final MaterialButton runSnippetButton;

  private ButtonSnippetExecutorBinding(FrameLayout rootView, FrameLayout container,
      MaterialButton restorePreviousSelectionButton, MaterialButton runSnippetButton) {
    this.rootView = rootView;
    this.container = container;
    this.restorePreviousSelectionButton = restorePreviousSelectionButton;
    this.runSnippetButton = runSnippetButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ButtonSnippetExecutorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params suited to the
    // parent without adding the view yet. The view is added below only on request, so parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.button_snippet_executor_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ButtonSnippetExecutorBinding bind(View rootView) {
    int id;
    // id always holds the ID tried last, so a break lands on the message for exactly the view that
    // came back null. If restore_previous_selection is found but run_snippet is not, the exception
    // names run_snippet.
    missingId: {
      // This cast throws ClassCastException unless the root is a FrameLayout, and it runs before
      // any child lookup.
      FrameLayout container = (FrameLayout) rootView;
      id = R.id.restore_previous_selection;
      MaterialButton restorePreviousSelectionButton =
          (MaterialButton) ViewBindingHelper.findChildViewById(rootView, id);
      if (restorePreviousSelectionButton == null) {
        break missingId;
      }

      id = R.id.run_snippet;
      MaterialButton runSnippetButton =
          (MaterialButton) ViewBindingHelper.findChildViewById(rootView, id);
      if (runSnippetButton == null) {
        break missingId;
      }

      return new ButtonSnippetExecutorBinding((FrameLayout) rootView, container,
          restorePreviousSelectionButton, runSnippetButton);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
