package app.snippet.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.LinkedList;

import viewholders.ConnectionViewHolder;

/**
 * Path bar of a group picker, added to the given container: the top level, then each group from
 * the top down to the open one. Each entry is tagged with a ConnectionViewHolder of its group id
 * (-1 for the top level) and reports taps to the click listener.
 */
public final class PathViewManager {

    private final Context context;
    private final View.OnClickListener clickListener;
    private final GroupDBAdapter groupDbAdapter;
    private final View pathBar;
    private final LinearLayout pathItems;

    public PathViewManager(Context context, ViewGroup container, View.OnClickListener clickListener,
                           GroupDBAdapter groupDbAdapter) {
        this.context = context;
        this.clickListener = clickListener;
        this.groupDbAdapter = groupDbAdapter;
        pathBar = LayoutInflater.from(context).inflate(R.layout.group_path_bar, container, false);
        pathItems = pathBar.findViewById(R.id.group_path_items);
        container.addView(pathBar);
        setFolderId(-1L);
    }

    /**
     * Shows the path down to the group; null or -1 shows the top level alone.
     */
    public void setFolderId(Long folderId) {
        LinkedList<GroupDBModel> path = new LinkedList<>();
        Long groupId = folderId != null && folderId != -1L ? folderId : null;
        while (groupId != null) {
            GroupDBModel group = groupDbAdapter.getItemByLocalId(groupId);
            if (group == null) {
                break;
            }
            path.addFirst(group);
            groupId = group.getParentGroupId();
        }
        pathItems.removeAllViews();
        addItem(-1L, context.getString(R.string.group_path_root));
        for (GroupDBModel group : path) {
            addItem(group.getIdInDatabase(), group.getTitle());
        }
    }

    public boolean isShown() {
        return pathBar.isShown();
    }

    private void addItem(long groupId, String title) {
        if (pathItems.getChildCount() > 0) {
            TextView separator = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.group_path_item, pathItems, false);
            separator.setText(R.string.group_path_separator);
            pathItems.addView(separator);
        }
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.group_path_item, pathItems, false);
        item.setText(title);
        item.setTag(new ConnectionViewHolder(groupId));
        item.setOnClickListener(clickListener);
        pathItems.addView(item);
    }
}
