/*
 * Moves the given groups under another group, or to the top level when the target is null. Each
 * moved group is marked changed and written to the local database, then the callback gets the
 * target id and a full sync starts.
 */
package groups;

import android.content.Context;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.util.List;

import app.di.DependencyContainer;
import app.hosts.HostActionHandler;

/**
 * Moves groups under another group (null for the top level), saves them as changed for sync and
 * tells the list which group to show.
 */
public class GroupsPresenter {
    /**
     * The status value written on each moved row so the sync treats it as changed.
     */
    private static final int STATUS_CHANGED = 1;

    private final HostActionHandler.IdCallback listener;
    private final SyncServiceHelper syncServiceHelper;

    public GroupsPresenter(Context context, HostActionHandler.IdCallback listener, SyncServiceHelper syncServiceHelper) {
        this.listener = listener;
        this.syncServiceHelper = syncServiceHelper;
    }

    public void moveItems(List<GroupDBModel> groups, Long groupId, boolean addToHosts) {
        GroupDBAdapter groupDBAdapter = DependencyContainer.getInstance().getGroupDbAdapter();
        for (GroupDBModel group : groups) {
            // A group whose id equals the target is skipped, so no group becomes its own parent. A
            // null target never skips any group.
            if (groupId != null && groupId == group.getIdInDatabase()) {
                continue;
            }
            group.setParentGroupId(groupId);
            group.setStatus(STATUS_CHANGED);
            groupDBAdapter.editByLocalId(group.getIdInDatabase(), group);
        }
        // The callback and the sync run once after the loop, and they run even for an empty list.
        listener.onIdReady(groupId);
        syncServiceHelper.startFullSync();
    }
}
