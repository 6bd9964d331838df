package sorting;

import android.view.Menu;
import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * Keeps a list's sort order in the preferences under the given key and mirrors it on the sort items
 * of a menu. Choosing another order stores it and runs the given refresh.
 */
public class SortHelper {

    public static final SortOrder DEFAULT_SORT_ORDER = SortOrder.ByName;

    private final String preferenceKey;
    private final Runnable onSortChanged;

    public SortHelper(String preferenceKey, Runnable onSortChanged) {
        this.preferenceKey = preferenceKey;
        this.onSortChanged = onSortChanged;
    }

    /**
     * Checks the menu item of the stored order; a menu without sort items is left alone.
     */
    public void setupMenu(Menu menu) {
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(getSortOrder() == SortOrder.ByDate
                ? R.id.sort_type_by_date : R.id.sort_type_by_name);
        if (item != null) {
            item.setChecked(true);
        }
    }

    /**
     * Ids other than the two sort items are ignored.
     */
    public void onSortTypeSelected(int itemId) {
        SortOrder order;
        if (itemId == R.id.sort_type_by_date) {
            order = SortOrder.ByDate;
        } else if (itemId == R.id.sort_type_by_name) {
            order = SortOrder.ByName;
        } else {
            return;
        }
        TermiusStorage.getInstance().getPreferences().edit().putString(preferenceKey, order.name()).apply();
        onSortChanged.run();
    }

    private SortOrder getSortOrder() {
        String stored = TermiusStorage.getInstance().getPreferences().getString(preferenceKey, DEFAULT_SORT_ORDER.name());
        return SortOrder.valueOf(stored);
    }
}
