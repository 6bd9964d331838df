package util;

import android.view.Menu;
import android.view.MenuItem;

import java.util.Collections;
import java.util.List;

import com.server.auditor.ssh.client.R;

import app.identity.editor.KeychainAdapter;
import vault.VaultSelectorHelper;

/**
 * Fits the keychain's selection menu to what is selected: edit for a single entry, the select-all
 * items while entries of their kind are left unselected, and the vault actions the account allows.
 */
public class SelectionHelper {

    private List items = Collections.emptyList();

    public void setItems(List items) {
        this.items = items;
    }

    public void updateMenu(Menu menu, List selectedPositions) {
        int identities = 0;
        int keys = 0;
        int selectedIdentities = 0;
        int selectedKeys = 0;
        for (int position = 0; position < items.size(); position++) {
            int type = ((KeychainAdapter.Item) items.get(position)).getType();
            boolean selected = selectedPositions.contains(position);
            if (type == 0) {
                identities++;
                if (selected) selectedIdentities++;
            } else if (type == 1 || type == 3) {
                keys++;
                if (selected) selectedKeys++;
            }
        }
        setVisible(menu, R.id.edit, selectedPositions.size() == 1);
        setVisible(menu, R.id.select_identities, selectedIdentities < identities);
        setVisible(menu, R.id.select_ssh_keys, selectedKeys < keys);
        VaultSelectorHelper.companion.updateMenuItems(menu);
    }

    private static void setVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }
}
