/*
 * Binds the welcome_screen layout to its ViewPager2 carousel, TabLayout and next button. inflate
 * creates the tree without attaching it, adds it on request and delegates to bind. bind looks up
 * the three children in order and throws a NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the welcome slides: the carousel, its dots and the button that leads on.
 */
public final class WelcomeBinding {
  private final LinearLayout rootView;

  public final ViewPager2 welcomeCarouselPager;

  public final TabLayout tabLayout;

  public final MaterialButton nextButton;

  private WelcomeBinding(LinearLayout rootView, ViewPager2 welcomeCarouselPager, TabLayout tabLayout, MaterialButton nextButton) {
    this.rootView = rootView;
    this.welcomeCarouselPager = welcomeCarouselPager;
    this.tabLayout = tabLayout;
    this.nextButton = nextButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static WelcomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // False keeps the layout's own root as the return value. With attachToParent true and a null
    // parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.welcome_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static WelcomeBinding bind(View rootView) {
    // Updated before each lookup so that the throw after the block names the child that failed. If
    // tab_layout is missing, next_button is never looked up.
    int id;
    missingId: {
      id = R.id.welcome_carousel_pager;
      ViewPager2 welcomeCarouselPager = ViewBindingHelper.findChildViewById(rootView, id);
      if (welcomeCarouselPager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only here, after the children are found, so a missing
      // child is reported before a wrong root class.
      return new WelcomeBinding((LinearLayout) rootView, welcomeCarouselPager, tabLayout, nextButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
