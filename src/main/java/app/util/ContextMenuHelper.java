package app.util;

import android.view.Menu;
import android.view.MenuItem;

import com.server.auditor.ssh.client.R;

import java.util.Collections;
import java.util.List;

import vault.VaultSelectorHelper;

/**
 * Fits a list's selection menu to the selection: actions on one item only while exactly one
 * listed item is selected, and the vault actions the account allows.
 */
public class ContextMenuHelper {

    private List<?> items = Collections.emptyList();

    public void setItems(List<?> items) {
        this.items = items;
    }

    public void updateMenu(Menu menu, List<Integer> selectedPositions) {
        int selectedCount = 0;
        for (Integer position : selectedPositions) {
            if (position < items.size()) {
                selectedCount++;
            }
        }
        MenuItem addToHost = menu.findItem(R.id.add_to_host);
        if (addToHost != null) {
            addToHost.setVisible(selectedCount == 1);
        }
        VaultSelectorHelper.companion.updateMenuItems(menu);
    }
}
