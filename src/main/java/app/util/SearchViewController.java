/*
 * Wraps a menu item and a SearchView it creates, installing the view as the item's action view.
 * Expand, collapse and expansion state go through the menu item, while query text and listeners go
 * through the SearchView. applyThemeColors tints every image and text view inside the SearchView
 * with one color.
 */
package app.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class SearchViewController {
    private final SearchView searchView;
    private final @NotNull MenuItemImpl menuItem;

    public SearchViewController(Context context, @NotNull MenuItemImpl menuItem) {
        this.searchView = new SearchView(context);
        this.menuItem = menuItem;
        this.menuItem.setActionView(this.searchView);
        this.searchView.setQueryHint("Search...");
        // Starts the item collapsed if it was already expanded.
        if (this.menuItem.isActionViewExpanded()) this.menuItem.collapseActionView();

    }

    private void tintViews(int color) {
        // findViewsByType walks the whole SearchView tree; icons get a SRC_ATOP color filter and
        // text views get the text color.
        for (ImageView imageView : (Collection<ImageView>) ViewTreeUtils.findViewsByType(searchView, ImageView.class)) {
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        for (TextView textView : (Collection<TextView>) ViewTreeUtils.findViewsByType(searchView, TextView.class)) {
            textView.setTextColor(color);
        }
    }

    public void collapse() {
        menuItem.collapseActionView();
    }

    public void expand() {
        menuItem.expandActionView();
    }

    public void applyThemeColors() {
        final int color = ContextCompat.getColor(searchView.getContext(), R.color.searchTextColor);
        tintViews(color);
    }

    public boolean isExpanded() {
        return menuItem.isActionViewExpanded();
    }

    public void setExpandListener(MenuItem.OnActionExpandListener listener) {
        menuItem.setOnActionExpandListener(listener);
    }

    public void setQueryListener(SearchView.OnQueryTextListener listener) {
        searchView.setOnQueryTextListener(listener);
    }

    public void setQueryText(CharSequence query) {
        // Passing false only sets the text, without submitting the query.
        searchView.setQuery(query, false);
    }
}
