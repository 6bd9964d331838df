package app.onboarding.screens;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.VariableDrawable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Drives the activity's bottom app bar and its floating button for the screen that attached it:
 * the bar's menu, the button's icon, the click handlers, and when the button or the whole bar
 * hides. Attaching takes the bar over, so handlers of the screen shown before are dropped.
 */
public class ToolbarController {

    private BottomAppBar bottomBar;
    private FloatingActionButton fab;
    private Toolbar.OnMenuItemClickListener menuItemClickListener;
    private View.OnClickListener fabClickListener;
    private Function0<Boolean> resumedCheck;
    private Function0<Boolean> enabledCheck;
    private Function1<Boolean, Boolean> hiddenCondition;

    /**
     * Binds the bar and the button of the activity, clears the menu left by the previous screen
     * and applies the current state.
     */
    public void attach(Activity activity) {
        bottomBar = activity.findViewById(R.id.bottom_app_bar);
        fab = activity.findViewById(R.id.material_fab);
        if (bottomBar != null) {
            bottomBar.getMenu().clear();
            bottomBar.setOnMenuItemClickListener(this::dispatchMenuItemClick);
        }
        if (fab != null) {
            fab.setOnClickListener(this::dispatchFabClick);
        }
        update();
    }

    /**
     * Replaces the bar's menu with the given menu resource.
     */
    public void setMenuRes(int menuRes) {
        if (bottomBar != null) {
            bottomBar.getMenu().clear();
            bottomBar.inflateMenu(menuRes);
        }
        update();
    }

    public Menu getMenu() {
        return bottomBar != null ? bottomBar.getMenu() : null;
    }

    /**
     * Null when no bar is attached or the menu has no such item.
     */
    public MenuItemImpl findMenuItem(int itemId) {
        Menu menu = getMenu();
        MenuItem item = menu != null ? menu.findItem(itemId) : null;
        return item instanceof MenuItemImpl ? (MenuItemImpl) item : null;
    }

    /**
     * The button's icons are placeholders, so it shows the action's word in the icon's colour.
     */
    public void setFabIcon(int drawableRes) {
        if (fab != null) {
            VariableDrawable word = new VariableDrawable(fab.getContext());
            word.setColor(Color.TRANSPARENT);
            word.setColorFilter(new PorterDuffColorFilter(fab.getImageTintList().getColorForState(
                    new int[] {android.R.attr.state_enabled}, Color.BLACK), PorterDuff.Mode.SRC_IN));
            word.setName(fab.getContext().getString(drawableRes == R.drawable.ic_send_action ? R.string.sftp_send
                    : drawableRes == R.drawable.ic_connect_action ? R.string.connect : R.string.add_item));
            fab.setContentDescription(word.name());
            fab.setImageDrawable(word);
        }
    }

    public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnFabClickListener(View.OnClickListener listener) {
        fabClickListener = listener;
    }

    /**
     * Clicks on the bar and the button reach the screen only while this check holds.
     */
    public void setResumedCheck(Function0<Boolean> check) {
        resumedCheck = check;
    }

    /**
     * While this check returns true the floating button is hidden.
     */
    public void setEnabledCheck(Function0<Boolean> check) {
        enabledCheck = check;
        update();
    }

    /**
     * Receives whether the floating button is hidden and returns whether the whole bar hides.
     */
    public void setHiddenCondition(Function1<Boolean, Boolean> condition) {
        hiddenCondition = condition;
        update();
    }

    /**
     * Applies the checks to the button and the bar. Without an enabled check the button stays
     * hidden; without a hidden condition the bar hides when neither the button nor a menu item
     * is left to show.
     */
    public void update() {
        boolean fabHidden = enabledCheck == null || enabledCheck.invoke();
        if (fab != null) {
            if (fabHidden) {
                fab.hide();
            } else {
                fab.show();
            }
        }
        if (bottomBar != null) {
            boolean barHidden = hiddenCondition != null
                    ? hiddenCondition.invoke(fabHidden)
                    : fabHidden && !bottomBar.getMenu().hasVisibleItems();
            if (barHidden) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.performShow();
            }
        }
    }

    private boolean isResumed() {
        return resumedCheck == null || resumedCheck.invoke();
    }

    private boolean dispatchMenuItemClick(MenuItem item) {
        return isResumed() && menuItemClickListener != null && menuItemClickListener.onMenuItemClick(item);
    }

    private void dispatchFabClick(View view) {
        if (isResumed() && fabClickListener != null) {
            fabClickListener.onClick(view);
        }
    }
}
