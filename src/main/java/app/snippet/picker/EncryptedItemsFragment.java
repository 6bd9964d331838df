/*
 * Reuses the snippet list as a picker. It shows only the snippets and packages whose encryption
 * matches the vault id passed in the arguments under current_encrypted_with. Every loaded list
 * goes through filterByVaultKey before the parent's onItemsLoaded, so headers and non-matching
 * items never appear. Taps arrive through onDragStateChanged: a package opens, and a snippet goes
 * to the selection listener. Dragging, dropping and the action-mode menu are switched off. Sorting
 * by name or date stays available.
 */
package app.snippet.picker;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.PackageItem;
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView;

import app.hosts.StateChangeListener;
import app.identity.editor.KeychainFragment;
import settings.Preferences;
import encryption.EncryptionSupport;
import vault.VaultSelectorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EncryptedItemsFragment extends SnippetsFragment {
    private KeychainFragment.ItemCallback selectionListener;

    /**
     * Works in two passes. The first pass drops headers (type -1) by keeping only types 0 and 1.
     * The second keeps an item when its encryptedWith equals the current vault id, or when
     * EncryptionSupport.matches accepts it given whether that id is the default encryption. An
     * empty input gives an empty list.
     */
    private List filterByVaultKey(List itemList) {
        List result = new ArrayList<>();

        // keep only snippets (0) and packages (1)
        for (SnippetPackageAdapter.ListItem item: (List<SnippetPackageAdapter.ListItem>) itemList) {
            if (item.getItemType() == 0 || item.getItemType() == 1) {
                result.add(item);
            }
        }

        List filteredResult = new ArrayList<>();

        // The id is null when there are no arguments or the key is missing. Objects.equals then
        // matches only items whose encryptedWith is also null.
        Long currentEncryptedWith = getCurrentEncryptedWith();
        boolean isShared = Preferences.getInstance().isDefaultEncryption(currentEncryptedWith);
        for (SnippetPackageAdapter.ListItem item : (List<SnippetPackageAdapter.ListItem>) result) {
            if (item.getItemType() == 0) {
                if (Objects.equals(item.snippetItem.getEncryptedWith(), currentEncryptedWith) ||
                        EncryptionSupport.getInstance().matches(item.snippetItem.getEncryptedWith(), isShared)) {
                    filteredResult.add(item);
                }
            }
            if (item.getItemType() == 1) {
                if (Objects.equals(item.packageItem.getEncryptedWith(), currentEncryptedWith) ||
                        EncryptionSupport.getInstance().matches(item.packageItem.getEncryptedWith(), isShared)) {
                    filteredResult.add(item);
                }
            }
        }

        return filteredResult;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, Object itemList) {
        // The loader result goes through the same vault filter as onItemsLoaded.
        onItemsLoaded(loader, (List) itemList);
    }

    @Override
    public void onItemsLoaded(androidx.loader.content.Loader loader, List itemList) {
        super.onItemsLoaded(loader, filterByVaultKey(itemList));
    }

    @Override
    public boolean onDragLocation(int positionFrom, Point point, StateChangeListener listener) {
        return false;
    }

    @Override
    public boolean onDropAllowed(int position, StateChangeListener listener) {
        return false;
    }

    @Override
    public void onDragStateChanged(int position, StateChangeListener listener) {
        // A position without a snippet is treated as a package. The package opens if one is there,
        // and otherwise the tap is ignored.
        if (getSnippetItemAt(position) == null) {
            PackageItem packageItem = getPackageItemAt(position);
            if (packageItem != null) {
                openPackage(packageItem.getId());
            }
            return;
        }
        // setSelectionListener must be called before the first snippet is tapped.
        selectionListener.onItemPicked(getSnippetItemAt(position));
    }

    @Override
    protected boolean isFilteringDisabled() {
        return true;
    }

    @Override
    protected boolean isRootLevelEmpty() {
        // The parent's check still runs, but the picker always reports a non-empty root level.
        super.isRootLevelEmpty();
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Handles only the two sort entries. The checked item's id is passed to sortController as
        // the sort type, and any other item returns false.
        if (item.getItemId() == R.id.sort_type_by_name ||
                item.getItemId() == R.id.sort_type_by_date) {
            item.setChecked(true);
            sortController.setSortType(item.getItemId());
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        int px = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int pxBottomOffset = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        int pxTopOffset = (int) getResources().getDimension(R.dimen.recycler_padding_top);

        recyclerView.setPadding(px, pxTopOffset , px, pxBottomOffset);
        return v;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        VaultSelectorView vaultSelectorView = view.findViewById(R.id.vault_selector);
        VaultSelectorHelper.companion.bindVaultSelector(vaultSelectorView, getCurrentEncryptedWith());
    }

    /**
     * Writes the id into selectedVaultId each time it is read. Returns null when there are no
     * arguments or the key is absent.
     */
    public Long getCurrentEncryptedWith() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        if (args.containsKey("current_encrypted_with")) {
            selectedVaultId = args.getLong("current_encrypted_with");
            return selectedVaultId;
        }
        return null;
    }
    public void setSelectionListener(KeychainFragment.ItemCallback selectionListener) {
        this.selectionListener = selectionListener;
    }

}
