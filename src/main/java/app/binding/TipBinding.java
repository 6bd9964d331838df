/*
 * Wraps one inflated tip_item row. inflate builds the view tree unattached and adds it to the
 * parent on request. bind looks up the clickable_layout id as the text view and either returns a
 * binding or throws when that child is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of a hint row of the snippet packages list.
 */
public final class TipBinding {
  private final FrameLayout rootView;

  public final TextView tipText;

  private TipBinding(FrameLayout rootView, TextView tipText) {
    this.rootView = rootView;
    this.tipText = tipText;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static TipBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.tip_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static TipBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.clickable_layout;
      TextView tipText = ViewBindingHelper.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a tip_item root of another class fails here with
      // ClassCastException rather than with the missing-view message.
      return new TipBinding((FrameLayout) rootView, tipText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
