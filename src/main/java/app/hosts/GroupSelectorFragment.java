/*
 * Shows a groups-only hosts list in selector mode so the user can pick a destination group.
 * newInstance stores the current group, parent group, vault id and a shared-hosts flag in the
 * arguments, and the getters read them back, with an absent key meaning null. filterGroups hides
 * the current group and groups outside the chosen vault. Clicking a group row opens it, and the
 * add menu action reports the group being viewed to the registered listener.
 */
package app.hosts;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import encryption.EncryptionSupport;
import hosts.HostsListFragment;
import settings.Preferences;
import vault.VaultSelectorHelper;

public class GroupSelectorFragment extends HostsListFragment {
    /**
     * Receives the picked group; when it is unset, the add action still counts as handled but
     * reports nothing.
     */
    private GroupSelectedListener selectedListener;
    private final GroupFilter groupSorter = new GroupFilter();

    public interface GroupSelectedListener {
        void onGroupSelected(GroupDBModel groupDBModel);
    }

    /**
     * Reports the group being viewed, read from the inherited parentGroupId; a null or zero id is
     * sent as a null group with no database lookup.
     */
    private void dispatchSelection() {
        if (selectedListener != null) {
            if (parentGroupId == null || parentGroupId == 0L) {
                selectedListener.onGroupSelected(null);
            } else {
                selectedListener.onGroupSelected(groupDbAdapter.getItemByLocalId(parentGroupId));
            }
        }
    }

    /**
     * Keys are written only for non-null ids, so getParentGroupId and getCurrentEncryptedWith
     * return null when the caller passed null.
     */
    private static GroupSelectorFragment buildArguments(
        Long parentGroupId,
        Long currentEncryptedWith) {
        Bundle args = new Bundle();
        if (parentGroupId != null) {
            args.putLong("parent_group_id", parentGroupId);
        }

        if (currentEncryptedWith != null) {
            args.putLong("current_encrypted_with", currentEncryptedWith);
        }

        GroupSelectorFragment fragment = new GroupSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static GroupSelectorFragment newInstance(
        Long currentGroupId,
        Long parentGroupId,
        Long currentEncryptedWith,
        boolean currentHasSharedHosts) {
        GroupSelectorFragment fragment = buildArguments(parentGroupId, currentEncryptedWith);
        Bundle args = fragment.getArguments();

        // The current group id is added only when non-null, as in buildArguments, while the
        // shared-hosts flag is always stored.
        if (args != null) {
            if (currentGroupId != null) {
                args.putLong("current_group_id", currentGroupId);
            }

            args.putBoolean("current_has_shared_hosts", currentHasSharedHosts);
            fragment.setArguments(args);
        }

        return fragment;
    }

    public void setGroupSelectedListener(GroupSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    protected boolean isGroupsOnly() {
        return true;
    }

    @Override
    protected boolean isNavigationEnabled() {
        return true;
    }

    @Override
    protected boolean isSelectorMode() {
        return true;
    }

    @Override
    protected void inflateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.groups_manager_menu, menu);
    }

    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    @Override
    protected boolean handleMenuItem(MenuItem item) {
        boolean handled = false;

        // The add item confirms the choice by sending the viewed group to the listener; every
        // other item returns false.
        if (item.getItemId() == androidx.appcompat.R.id.add) {
            dispatchSelection();
            handled = true;
        }

        return handled;
    }

    /**
     * Starts from the base filter's result and keeps a group only if it is not the current group
     * and it fits the vault. It fits if the vault id is Long.MIN_VALUE (no limit), equals the
     * group's encryptedWith, or EncryptionSupport.matches accepts it. Example: with vault 5 and
     * current group 7, group 7 is dropped even with encryptedWith 5, any other group with
     * encryptedWith 5 is kept, and the rest depend on matches. Survivors then pass through
     * groupSorter.filterGroupsByEncryption.
     */
    @Override
    protected List filterGroups(List list, Long groupId) {
        Long currentEncryptedWith = getCurrentEncryptedWith();
        List<GroupDBModel> result = new ArrayList<>();
        boolean isSharedVault = Preferences.getInstance().isDefaultEncryption(currentEncryptedWith);

        for (Object item : super.filterGroups(list, groupId)) {
            GroupDBModel model = (GroupDBModel) item;
            // Leave out the current group and groups that don't fit the selected vault
            if (!(getCurrentGroupId() != null && getCurrentGroupId().equals(model.getIdInDatabase())) &&
                (Objects.equals(Long.valueOf(Long.MIN_VALUE), currentEncryptedWith) ||
                Objects.equals(currentEncryptedWith, model.getEncryptedWith()) ||
                EncryptionSupport.getInstance().matches(model.getEncryptedWith(), isSharedVault))) {
                result.add(model);
            }
        }

        result = groupSorter.filterGroupsByEncryption(result);
        return result;
    }

    /**
     * Both long-press handlers return false, reporting the press as not handled.
     */
    @Override
    public boolean onItemLongClickAt(int i, Point point, StateChangeListener stateChangeListener) {
        return false;
    }

    @Override
    public boolean onItemLongClick(int i, StateChangeListener stateChangeListener) {
        return false;
    }

    @Override
    public void onItemClick(int i, StateChangeListener stateChangeListener) {
        // Only rows of type 1 react, and they are cast to GroupItem; clicks on other rows do
        // nothing.
        ListItem listItem = (ListItem) listItems.get(i);
        if (listItem.getType() == 1) {
            openGroup(((GroupItem) listItem).getGroup().getIdInDatabase());
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.select_group;
    }

    public Long getCurrentGroupId() {
        Bundle bundle = getArguments();
        Long groupId = null;

        if (bundle != null && bundle.containsKey("current_group_id")) {
            groupId = bundle.getLong("current_group_id");
        }

        return groupId;
    }

    public Long getCurrentEncryptedWith() {
        Bundle bundle = getArguments();
        Long encryptedWith = null;
        if (bundle != null) {
            if (bundle.containsKey("current_encrypted_with")) {
                // Besides returning the id, this copies it into the inherited encryptedWithFilter
                // field on each call, so both filterGroups and onViewCreated refresh that field.
                encryptedWithFilter = bundle.getLong("current_encrypted_with");
                encryptedWith = encryptedWithFilter;
            }
        }

        return encryptedWith;
    }

    public Long getParentGroupId() {
        Bundle bundle = getArguments();
        Long parentId = null;
        if (bundle != null) {
            if (bundle.containsKey("parent_group_id")) {
                parentId = bundle.getLong("parent_group_id");
            }
        }

        return parentId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super.onCreateView, setting the inherited parentGroupId that
        // dispatchSelection reads to the group named in the arguments, or null when none was
        // given.
        parentGroupId = getParentGroupId();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        VaultSelectorView vaultSelectorView = view.findViewById(R.id.vault_selector);

        // A vault id of Long.MIN_VALUE means no vault limit, as in filterGroups, so the selector
        // is hidden; otherwise it is bound to that vault id.
        if (Objects.equals(getCurrentEncryptedWith(), Long.valueOf(Long.MIN_VALUE))) {
            vaultSelectorView.setVisibility(View.GONE);
        } else {
            VaultSelectorHelper.companion.bindVaultSelector(vaultSelectorView, getCurrentEncryptedWith());
        }
    }

    @Override
    protected List getAdditionalItems() {
        // Returns a new empty list on each call.
        return new ArrayList();
    }
}
