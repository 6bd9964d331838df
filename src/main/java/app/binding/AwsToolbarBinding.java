/*
 * Binds the toolbar layout of the cloud storage screens, and is reached from
 * AwsBucketsListBinding.bind with the view that carries the toolbar id. Lookups run back button,
 * then menu button, then title, and the first one that comes back null stops binding.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the aws_toolbar layout: back, title and the more-actions button of the cloud
 * storage screens.
 */
public final class AwsToolbarBinding {
  private final LinearLayout rootView;

  public final ImageButton backButton;

  public final ImageButton menuButton;

  public final TextView title;

  private AwsToolbarBinding(LinearLayout rootView, ImageButton backButton, ImageButton menuButton,
      TextView title) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.menuButton = menuButton;
    this.title = title;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException naming the first view the layout lacks.
   */
  public static AwsToolbarBinding bind(View rootView) {
    int id;
    // A break lands on the throw below. Since id is reassigned before each lookup, the message
    // names the view that was not found, for example title when both buttons exist.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageButton menuButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindingHelper.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout.
      return new AwsToolbarBinding((LinearLayout) rootView, backButton, menuButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
