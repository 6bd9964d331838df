/*
 * A list row of type 1 holding a non-null group. Two rows are equal when their groups are equal,
 * and the hash code is the group's own, so equal rows hash alike.
 */
package app.hosts;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import kotlin.jvm.internal.Intrinsics;

public final class GroupItem extends ListItem {

    private final GroupDBModel group;

    public GroupItem(GroupDBModel groupDBModel) {
        super(1, null);
        Intrinsics.checkNotNullParameter(groupDBModel, "group");
        group = groupDBModel;
    }

    public final GroupDBModel getGroup() {
        return group;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof GroupItem)) {
                return false;
            }
            GroupItem groupItem = (GroupItem) obj;
            if (!Intrinsics.areEqual(group, groupItem.group)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return group.hashCode();
    }

    @Override
    public String toString() {
        return "GroupContainer(group=" + group + ")";
    }

}
