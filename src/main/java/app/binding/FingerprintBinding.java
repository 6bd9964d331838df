/*
 * Binds the connection_flow_fingerprint layout: a LinearLayout root with a TextView for the
 * fingerprint and an accept MaterialButton. inflate builds the tree and passes it to bind, which
 * finds both children and throws naming the first one absent.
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
 * Holds the views of the connection flow's host key step.
 */
public final class FingerprintBinding {
  private final LinearLayout rootView;

  public final TextView fingerprintText;

  public final MaterialButton acceptButton;

  private FingerprintBinding(LinearLayout rootView, TextView fingerprintText,
                             MaterialButton acceptButton) {
    this.rootView = rootView;
    this.fingerprintText = fingerprintText;
    this.acceptButton = acceptButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FingerprintBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root; attaching, when asked,
    // happens by hand right after.
    View root = inflater.inflate(R.layout.connection_flow_fingerprint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static FingerprintBinding bind(View rootView) {
    int id;
    // fingerprint_text is searched before accept_button. If the text view is missing, the button
    // is never looked up and the message names fingerprint_text.
    missingId: {
      id = R.id.fingerprint_text;
      TextView fingerprintText = ViewBindingHelper.findChildViewById(rootView, id);
      if (fingerprintText == null) {
        break missingId;
      }

      id = R.id.accept_button;
      MaterialButton acceptButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout and throws ClassCastException otherwise.
      return new FingerprintBinding((LinearLayout) rootView, fingerprintText, acceptButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
