/*
 * Binds the purchase processing layout, whose only required child is the progress view, to a typed
 * field. inflate builds the layout and calls bind, and bind returns a binding only when that view
 * exists.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.server.auditor.ssh.client.widget.ProcessingProgressView;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the processing of a purchase: its progress.
 */
public final class ProcessingPurchaseBinding {
  private final LinearLayout rootView;

  public final ProcessingProgressView progressView;

  private ProcessingPurchaseBinding(LinearLayout rootView, ProcessingProgressView progressView) {
    this.rootView = rootView;
    this.progressView = progressView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so the layout root is returned, then adds it to parent only on
   * request; parent must be non-null when attachToParent is true.
   */
  public static ProcessingPurchaseBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.processing_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static ProcessingPurchaseBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.progress_view;
      ProcessingProgressView progressView = ViewBindingHelper.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // The cast requires the view passed to bind to be a LinearLayout.
      return new ProcessingPurchaseBinding((LinearLayout) rootView, progressView);
    }
    // Reached only when the progress view lookup returned null; id still holds that id, so the
    // message names progress_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
