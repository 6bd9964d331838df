/*
 * Binds one step of the connection flow, made of a message, a snippet, a footer and a next button.
 * bind looks up the footer, the message, the next button and the snippet in that order, and gives
 * up with the resource name of the first one missing. inflate inflates detached, optionally
 * attaches and then binds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the connection flow's startup snippet step.
 */
public final class ConnectionFlowStepBinding {
  private final LinearLayout rootView;

  public final TextView footerText;

  public final TextView messageText;

  public final MaterialButton nextButton;

  public final TextView snippetText;

  private ConnectionFlowStepBinding(LinearLayout rootView, TextView footerText,
                                    TextView messageText, MaterialButton nextButton,
                                    TextView snippetText) {
    this.rootView = rootView;
    this.footerText = footerText;
    this.messageText = messageText;
    this.nextButton = nextButton;
    this.snippetText = snippetText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ConnectionFlowStepBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated against the parent without attaching, then added by hand when asked, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.connection_flow_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static ConnectionFlowStepBinding bind(View rootView) {
    int id;
    // Breaking out of the labelled block skips the constructor and reaches the throw, with id set
    // to the view that was not found.
    missingId: {
      id = R.id.footer_text;
      TextView footerText = ViewBindingHelper.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindingHelper.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.snippet_text;
      TextView snippetText = ViewBindingHelper.findChildViewById(rootView, id);
      if (snippetText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ConnectionFlowStepBinding((LinearLayout) rootView, footerText, messageText,
          nextButton, snippetText);
    }
    // For instance, a layout lacking the snippet reaches here with id equal to snippet_text, after
    // the first three lookups found their views.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
