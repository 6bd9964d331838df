/*
 * Turns group ids from list actions into group records loaded through the shared group database
 * adapter, then passes them to the subclass's abstract callbacks. onItemsAction gathers many ids
 * into one onGroupsSelected call, and onItemAction forwards a single group to onGroupSelected.
 */
package app.hosts;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import actions.ItemActionListener;
import app.di.DependencyContainer;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupItemsHandler implements ItemActionListener {
    @Override
    public void onItemsAction(long[] ids, boolean isSelected) {
        List<GroupDBModel> groups = new ArrayList<>();
        Long parentGroupId = null;

        for (long id : ids) {
            // Ids of zero or below are skipped, and the parent id reported is the first loaded
            // group's parent. For example, ids {0, 4, 9} load groups 4 and 9 and pass group 4's
            // parent; if no id loads, the callback is not made.
            if (id > 0) {
                GroupDBModel groupDBModel = DependencyContainer.getInstance().getGroupDbAdapter().getItemByLocalId(id);
                groups.add(groupDBModel);
                if (parentGroupId == null) {
                    parentGroupId = groupDBModel.getParentGroupId();
                }
            }
        }

        if (groups.size() > 0) {
            onGroupsSelected(groups, parentGroupId, isSelected);
        }
    }

    @Override
    public void onItemAction(long id) {
        GroupDBModel groupDBModel = DependencyContainer.getInstance().getGroupDbAdapter().getItemByLocalId(id);
        onGroupSelected(groupDBModel);
    }

    public abstract void onGroupSelected(GroupDBModel groupDBModel);

    public abstract void onGroupsSelected(List<GroupDBModel> groups, Long parentGroupId, boolean isSelected);
}
