/*
 * Wraps the drawer_main layout so callers reach its toolbar, tab strip, app bars, action button,
 * content frame and navigation views through typed fields instead of repeated id lookups. A caller
 * either inflates the layout through one of the inflate overloads, which then pass the new root to
 * bind, or hands an existing root straight to bind. bind resolves twelve child ids in a fixed
 * order and builds the holder only when all of them resolve. The root itself must be a
 * DrawerLayout, and it is exposed both through getRoot and through the drawerLayout field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

public final class DrawerMainBinding {
  /**
   * Kept private and read only through getRoot; it is the same object as the public drawerLayout
   * field.
   */
  private final DrawerLayout rootView;

  public final AppBarLayout appBarLayout;

  public final BottomAppBar bottomAppBar;

  public final FrameLayout contentFrame;

  /**
   * Not looked up by id: bind casts the root view itself into this field.
   */
  public final DrawerLayout drawerLayout;

  public final CoordinatorLayout mainContentCoordinatorLayout;

  public final FloatingActionButton materialFab;

  public final LinearLayout navMenuContainer;

  public final CoordinatorLayout navMenuCoordinator;

  public final NavigationView navView;

  public final NavigationView navViewBottom;

  public final NavigationView parentNavView;

  public final TabLayout tabLayout;

  public final MaterialToolbar toolbar;

  private DrawerMainBinding(DrawerLayout rootView, AppBarLayout appBarLayout,
      BottomAppBar bottomAppBar, FrameLayout contentFrame,
      DrawerLayout drawerLayout, CoordinatorLayout mainContentCoordinatorLayout,
      FloatingActionButton materialFab, LinearLayout navMenuContainer,
      CoordinatorLayout navMenuCoordinator, NavigationView navView,
      NavigationView navViewBottom, NavigationView parentNavView,
      TabLayout tabLayout, MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomAppBar = bottomAppBar;
    this.contentFrame = contentFrame;
    this.drawerLayout = drawerLayout;
    this.mainContentCoordinatorLayout = mainContentCoordinatorLayout;
    this.materialFab = materialFab;
    this.navMenuContainer = navMenuContainer;
    this.navMenuCoordinator = navMenuCoordinator;
    this.navView = navView;
    this.navViewBottom = navViewBottom;
    this.parentNavView = parentNavView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
  }

  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent, so no container supplies layout params for the inflated root
   * and it is not attached anywhere.
   */
  public static DrawerMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DrawerMainBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, so inflate returns the layout's own
    // root rather than the parent, while a non-null parent still lets the inflater build layout
    // params for it. The explicit addView below does the attaching, and it needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.drawer_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DrawerMainBinding bind(View rootView) {
    // Holds the id being resolved, and a break leaves it on the failing id, so the error path
    // names the first missing view in check order. For example, if app_bar_layout resolves but
    // bottom_app_bar does not, the message names bottom_app_bar.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_app_bar;
      BottomAppBar bottomAppBar = ViewBindingHelper.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindingHelper.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // The root view must itself be a DrawerLayout; otherwise this cast throws ClassCastException
      // before the remaining lookups run.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.main_content_coordinator_layout;
      CoordinatorLayout mainContentCoordinatorLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (mainContentCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.material_fab;
      FloatingActionButton materialFab = ViewBindingHelper.findChildViewById(rootView, id);
      if (materialFab == null) {
        break missingId;
      }

      id = R.id.nav_menu_container;
      LinearLayout navMenuContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (navMenuContainer == null) {
        break missingId;
      }

      id = R.id.nav_menu_coordinator;
      CoordinatorLayout navMenuCoordinator = ViewBindingHelper.findChildViewById(rootView, id);
      if (navMenuCoordinator == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindingHelper.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.nav_view_bottom;
      NavigationView navViewBottom = ViewBindingHelper.findChildViewById(rootView, id);
      if (navViewBottom == null) {
        break missingId;
      }

      id = R.id.parent_nav_view;
      NavigationView parentNavView = ViewBindingHelper.findChildViewById(rootView, id);
      if (parentNavView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new DrawerMainBinding((DrawerLayout) rootView, appBarLayout, bottomAppBar,
          contentFrame, drawerLayout, mainContentCoordinatorLayout, materialFab, navMenuContainer,
          navMenuCoordinator, navView, navViewBottom, parentNavView, tabLayout, toolbar);
    }
    // Reached only through a break, so id is the lookup that failed. Its resource name goes into a
    // NullPointerException, and no partly built holder is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
