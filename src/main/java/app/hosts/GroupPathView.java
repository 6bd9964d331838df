/*
 * Shows a horizontal breadcrumb of group headers from the root down to the selected group, and
 * animates that bar in and out of a host container. setSelectedGroup is the entry point: buildPath
 * walks parent links through the group adapter into groupIdStack, and rebuildPathViews turns that
 * stack into a root header followed by separator and header pairs. Every header shares the
 * caller's click and drag listeners and carries a ConnectionViewHolder tag with its group id.
 * pathItems keeps a ViewScaler for each header so callers can find and scale it. goBack relies on
 * the fixed child layout to click the previous header.
 */
package app.hosts;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.di.DependencyContainer;
import app.ui.badge.ViewScaler;
import extensions.ContextKt;
import viewholders.ConnectionViewHolder;

public class GroupPathView {
    private final Context context;
    private final ViewGroup container;
    private final LinearLayout pathContainer;
    private final View scrollView;
    /**
     * Group ids from the root down to the selected group, root first, and empty when no group is
     * selected. It is read by collectGroups, goBack and the hide animation.
     */
    private final LinkedList<Long> groupIdStack = new LinkedList<>();
    /**
     * One ViewScaler per header in display order, with the root header first under id -1.
     * Separators are not registered here.
     */
    private ArrayList<ViewScaler> pathItems = new ArrayList<>();

    private View.OnClickListener clickListener;
    private final View.OnDragListener dragListener;
    private final GroupDBAdapter groupAdapter;
    /**
     * When true, the bar stays up with a root-groups header even without a selected group; when
     * false, clearing the selection removes the bar.
     */
    private boolean showRootGroups = false;

    public GroupPathView(Context ctx, ViewGroup cont, View.OnClickListener onClick, View.OnDragListener onDrag) {
        context = ctx;
        container = cont;

        // Inflating with the container as root attaches the layout to it, so the bar is inside the
        // container from construction on.
        View view = View.inflate(context, R.layout.path_view, container);
        pathContainer = view.findViewById(R.id.path_items_lin_lay);
        scrollView = view.findViewById(R.id.host_group_path_horizontal_ScrollView);
        scrollView.setVisibility(View.VISIBLE);

        clickListener = onClick;
        dragListener = onDrag;
        groupAdapter = DependencyContainer.getInstance().getGroupDbAdapter();

        // Layout transitions are installed later through the scroll view's message queue, not
        // during construction.
        scrollView.post(() -> initTransitions(container));
    }

    /**
     * Rebuilds groupIdStack by walking parent ids upward and inserting each id at the front.
     * Example: selecting 5, whose parent is 2, whose parent is null, yields [2, 5]. A null id
     * leaves the stack empty. The walk stops at the first id the adapter cannot find, keeping only
     * the levels below it.
     */
    private void buildPath(Long selectedGroupId) {
        groupIdStack.clear();
        if (selectedGroupId == null) {
            return;
        }

        Long currentId = selectedGroupId;
        while (currentId != null) {
            GroupDBModel group = groupAdapter.getItemByLocalId(currentId);
            if (group == null) {
                break;
            }
            groupIdStack.add(0, currentId);
            currentId = group.getParentGroupId();
        }
    }

    private void addPathItem(View view, long groupId) {
        ViewScaler item = new ViewScaler(view, groupId);
        pathItems.add(item);
    }

    /**
     * Builds a non-clickable chevron placed between headers. Its vertical padding is 10 dp
     * converted to pixels, e.g. 20 px at density 2.0. The context must be an Activity, because the
     * display metrics are read through its window manager.
     */
    private View createSeparator() {
        View separatorView = View.inflate(context, R.layout.item_header_groups_path, null);
        separatorView.setClickable(false);

        TextView textView = separatorView.findViewById(R.id.header_text);
        textView.setText("❯");
        textView.setTypeface(null, Typeface.NORMAL);
        textView.setTextColor(ContextKt.getAttributeColor(context, R.attr.colorPrimary));

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int padding = (int) (10 * metrics.density);
        textView.setPadding(0, padding, 0, padding);

        return separatorView;
    }

    /**
     * A null group stands for the root header, labelled all hosts or root groups depending on
     * showRootGroups. A group with an empty title gets the default string and keeps the layout's
     * own typeface and color. The tag's id is set only for real groups, so the root header's
     * holder keeps its default id.
     */
    private View createGroupHeader(GroupDBModel group, boolean isLast) {
        View header = View.inflate(context, R.layout.item_header_groups_path, null);

        if (group == null) {
            if (!showRootGroups) {
                TextView tv = header.findViewById(R.id.header_text);
                tv.setText(R.string.all_hosts);

                tv.setTextColor(ContextKt.getAttributeColor(context, R.attr.colorPrimary));
            } else {
                TextView tv = header.findViewById(R.id.header_text);
                tv.setText(R.string.root_groups);
                int selectedColor = ContextKt.getAttributeColor(context, R.attr.colorPrimary);
                tv.setTextColor(selectedColor);
            }
        } else if (TextUtils.isEmpty(group.getTitle())) {
            TextView tv = header.findViewById(R.id.header_text);
            tv.setText(R.string.default_string);
        } else {
            TextView tv = header.findViewById(R.id.header_text);
            tv.setText(group.getTitle());
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setTextColor(ContextKt.getAttributeColor(context, R.attr.colorPrimary));
        }

        ConnectionViewHolder item = new ConnectionViewHolder();

        header.setOnClickListener(clickListener);
        header.setOnDragListener(dragListener);

        if (group != null) {
            item.id = group.getIdInDatabase();
        }
        header.setTag(item);
        return header;
    }

    /**
     * Discards all path views and recreates them from groupIdStack: a root header, then a
     * separator and a header for each group. With n groups the container ends up with 1 + 2n
     * children, the layout that goBack counts on. Each added group also animates the scroll
     * position toward the container's current width, to bring the newest header into view.
     */
    private void rebuildPathViews() {
        List groups= collectGroups();
        if (context == null) {
            return;
        }
        if (pathContainer == null) {
            return;
        }
        pathContainer.removeAllViews();
        pathItems.clear();

        View rootHeader = createGroupHeader(null, groups.size() < 1);
        pathContainer.addView(rootHeader);
        addPathItem(rootHeader, -1L);

        for (int i = 0; i < groups.size(); i++) {
            GroupDBModel group = (GroupDBModel) groups.get(i);
            boolean isSelected = (i == groups.size() - 1);
            View groupHeader = createGroupHeader(group, isSelected);

            pathContainer.addView(createSeparator());
            pathContainer.addView(groupHeader);
            addPathItem(groupHeader, group.getIdInDatabase());
            ObjectAnimator.ofInt(scrollView, "scrollX", pathContainer.getWidth())
                    .start();
        }

        // Re-adds the bar at the top of the container if setSelectedGroup removed it earlier.
        if (scrollView.getParent() == null) {
            container.addView(scrollView, 0);
        }
    }

    /**
     * Resolves each stacked id to its group through the adapter, keeping the root-first order.
     */
    private List collectGroups() {
        List groups = new ArrayList();
        for (Long groupId : groupIdStack) {
            GroupDBModel group = (GroupDBModel) DependencyContainer.getInstance()
                    .getGroupDbAdapter()
                    .getItemByLocalId(groupId);
            groups.add(group);
        }
        return groups;
    }

    /**
     * Both appearing and disappearing animate the scroll view over 300 ms, fading between half and
     * full opacity while scaling its height between 0 and 1. Zero start delays make them begin as
     * soon as the bar is added or removed.
     */
    private void setupLayoutTransition(ViewGroup container) {
        LayoutTransition transition = new LayoutTransition();

        AnimatorSet appearingSet = new AnimatorSet();
        appearingSet.setDuration(300).playTogether(
                ObjectAnimator.ofFloat(scrollView, "alpha", 0.5f, 1f),
                ObjectAnimator.ofFloat(scrollView, "scaleY", 0f, 1f)
        );

        transition.setAnimator(LayoutTransition.APPEARING, appearingSet);

        AnimatorSet disappearingSet = new AnimatorSet();
        disappearingSet.setDuration(300).playTogether(
                ObjectAnimator.ofFloat(scrollView, "alpha", 1f, 0.5f),
                ObjectAnimator.ofFloat(scrollView, "scaleY", 1f, 0f)
        );

        disappearingSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the hide animation the items are cleared if no group was selected since,
                // so a later show must rebuild them.
                if (pathContainer != null && groupIdStack.isEmpty()) {
                    pathContainer.removeAllViews();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        transition.setAnimator(LayoutTransition.DISAPPEARING, disappearingSet);

        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);

        container.setLayoutTransition(transition);
    }

    /**
     * A null or -1 id clears the selection. Without showRootGroups the bar is removed and nothing
     * is rebuilt; with it, the path is rebuilt so only the root header shows. Any other id builds
     * the full path to that group and redraws the bar.
     */
    public void setSelectedGroup(Long groupId) {
        if (groupId == null || groupId == -1) {
            if (pathContainer != null) {
                if (scrollView.getParent() != null && !showRootGroups) {
                    container.removeView(scrollView);
                }
            }
            groupIdStack.clear();
            if (!showRootGroups) {
                return;
            }
        }
        buildPath(groupId);
        rebuildPathViews();
    }

    private void initTransitions(ViewGroup container) {
        setupLayoutTransition(container);
    }

    /**
     * Delegates to View.isShown, which is true only while the bar and all its ancestors are
     * visible and attached to a window.
     */
    public boolean isShown() {
        return scrollView.isShown();
    }

    /**
     * Matches by reference, so separators and views not made by this bar give null.
     */
    public ViewScaler findItemByView(View targetView) {
        for (ViewScaler item : pathItems) {
            if (item.getView() == targetView) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns false when it handled the back step, and true when the caller should handle it. With
     * children root, separator, h2, separator, h5 (count 5), index 2 is h2, so clicking it opens
     * the parent. With a single group (count 3), index 0 is the root header. An empty stack or
     * fewer than three children leaves the step to the caller.
     */
    public boolean goBack() {
        if (groupIdStack.isEmpty()) {
            return true;
        }
        if (pathContainer.getChildCount() >= 3) {
            pathContainer.getChildAt(pathContainer.getChildCount() - 3).performClick();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns every registered header, the root included, to the small scale.
     */
    public void resetItemStates() {
        for (ViewScaler item : pathItems) {
            item.animateScale(ViewScaler.smallScale);
        }
    }

    public void setItemStateNormal(ViewScaler item) {
        item.animateScale(ViewScaler.smallScale);
    }

    /**
     * Enlarges one header; setItemStateNormal shrinks it back.
     */
    public void setItemStateHighlighted(ViewScaler item) {
        item.animateScale(ViewScaler.largeScale);
    }
}
