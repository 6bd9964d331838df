package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the target picker layout: the pages of hosts and terminals and the bottom
 * container below them.
 */
public final class TargetPickerBinding {
  private final LinearLayout rootView;

  public final LinearLayout container;

  public final ViewPager pager;

  private TargetPickerBinding(LinearLayout rootView, LinearLayout container, ViewPager pager) {
    this.rootView = rootView;
    this.container = container;
    this.pager = pager;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates and binds in one step. If attachToParent is true, parent must not be null, because
   * addView is called on it.
   */
  public static TargetPickerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.target_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required child that is not found.
   */
  public static TargetPickerBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = (LinearLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = (ViewPager) ViewBindingHelper.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      return new TargetPickerBinding((LinearLayout) rootView, container, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
