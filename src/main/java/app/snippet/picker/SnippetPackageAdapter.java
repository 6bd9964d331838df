/*
 * Backs a RecyclerView whose rows are ListItem values of three kinds: snippets, packages and
 * section headers. The type from ListItem.getItemType drives getItemViewType. That type picks the
 * holder built in onCreateViewHolder and the field that getItemId hashes for the stable id.
 * bindHolder hands the current highlight terms to snippet and package holders before binding, so
 * setHighlightTerms affects rows bound after it is called. The drag callbacks and drag listener
 * given to the constructor go to every snippet and package holder. resetItemScale and shrinkItem
 * let drag code scale package rows.
 */
package app.snippet.picker;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.PackageItem;
import com.server.auditor.ssh.client.models.SnippetItem;

import adapters.SelectableAdapter;
import databinding.SnippetItemBinding;
import app.util.ColorHighlighter;
import app.hostgroups.ui.ItemViewHolder;
import app.hostgroups.ui.SelectableItemViewHolder;
import hostgroups.TitleViewHolder;
import app.hosts.DragCallbacks;
import app.listitems.SnippetViewHolder;

import java.util.List;

public class SnippetPackageAdapter extends SelectableAdapter {
    private final View.OnDragListener dragListener;
    private final DragCallbacks touchHelper;
    private List items;
    private long activeItemId;
    /**
     * Starts empty, so no row is highlighted until setHighlightTerms is called.
     */
    private String[] highlightTerms = new String[] {};

    SnippetPackageAdapter(List items, DragCallbacks touchHelper, View.OnDragListener dragListener) {
        super();
        this.items = items;
        this.touchHelper = touchHelper;
        this.dragListener = dragListener;
        // Stable ids come from getItemId, which hashes the wrapped snippet, package or header
        // title.
        setHasStableIds(true);
    }

    @Override
    protected Integer getPositionForId(long id) {
        for (int index = 0; index < items.size(); index++) {
            if (getItemId(index) == id) {
                return index;
            }
        }
        return null;
    }

    public long getActiveItemId() {
        return activeItemId;
    }

    public void bindHolder(ItemViewHolder holder, int position) {
        if (holder instanceof SnippetViewHolder) {
            ((SnippetViewHolder) holder).setHighlights(highlightTerms);
        } else if (holder instanceof PackageViewHolder) {
            ((PackageViewHolder) holder).setHighlightTerms(highlightTerms);
        }
        // The selection state comes from the parent adapter, looked up by position.
        holder.bind((ListItem) items.get(position), isSelected(position));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types follow ListItem.getItemType: 0 is a snippet, 1 a package and -1 a header. Any
        // other type gives a null holder.
        switch (viewType) {
            case 0:
                SnippetItemBinding binding = SnippetItemBinding.inflate(inflater, parent, false);
                return new SnippetViewHolder(binding, touchHelper, dragListener);
            case 1:
                ConstraintLayout view = (ConstraintLayout) inflater
                        .inflate(R.layout.new_hosts_recycler_item, parent, false);
                AppCompatTextView titleView = view.findViewById(R.id.header_text);
                AppCompatTextView footerView = view.findViewById(R.id.footer_text);
                // Package rows reuse the host row layout. Its extra clickable area is hidden, and
                // long titles and footers end in an ellipsis.
                view.findViewById(R.id.additional_clickable_info)
                        .setVisibility(View.GONE);
                if (titleView != null) {
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                }
                if (footerView != null) {
                    footerView.setEllipsize(TextUtils.TruncateAt.END);
                }
                return new PackageViewHolder(view, touchHelper, dragListener);
            case -1:
                View header = inflater.inflate(R.layout.snippets_header, parent, false);
                return new SnippetHeaderViewHolder(header);
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // A header hashes its title, and a snippet hashes its snippet item. Every type other than
        // -1 and 0 takes the package branch.
        try {
            int type = getItemViewType(position);
            if (type == -1) {
                return ((ListItem) items.get(position)).title.hashCode();
            } else if (type == 0) {
                return ((ListItem) items.get(position)).snippetItem.hashCode();
            } else {
                return ((ListItem) items.get(position)).packageItem.hashCode();
            }
        } catch (IndexOutOfBoundsException exc) {
            return -1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return ((ListItem) items.get(position)).getItemType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((ItemViewHolder)holder, position);
    }

    static class ItemListPair {
        List snippets;
        List packages;

        ItemListPair(List snippets, List packages) {
            this.snippets = snippets;
            this.packages = packages;
        }
    }

    public void resetItemScale(PackageViewHolder holder) {
        // Passing 1.0 takes a scaled row back to rest size.
        holder.applyScale(1.0f);
    }

    public void shrinkItem(PackageViewHolder holder) {
        // Marks a package row during a drag. applyScale shows how the 0.8 is used.
        holder.applyScale(0.8f);
    }

    public void setActiveItemId(long id) {
        this.activeItemId = id;
    }

    public void setHighlightTerms(String[] terms) {
        this.highlightTerms = terms;
    }

    private static class SnippetHeaderViewHolder extends TitleViewHolder {
        SnippetHeaderViewHolder(View v) {
            super(v);
        }

        @Override
        public void bind(Object o, boolean isSelected) {
            bindHeader((ListItem) o, isSelected);
        }

        public void bindHeader(SnippetPackageAdapter.ListItem item, boolean isSelected) {
            getTitleView().setText(item.title);
        }
    }

    public static class PackageViewHolder extends SelectableItemViewHolder {
        /**
         * Scale animations last 200 ms and pivot on the row's center, at 0.5 of its own width and
         * height.
         */
        private final long animationDuration = 200;
        private final float restScale = 1.0f;
        private final float pressedScale = 1.05f;
        private final float dismissScale = 1.0f;
        private final float hoverScale = 1.0f;
        private final float pivotFraction = 0.5f;
        /**
         * The scale the last animation ended at. It becomes the start of the next animation, so
         * consecutive animations continue from the current size instead of jumping.
         */
        private float currentScale = 1.0f;
        private String[] highlightTerms = new String[] {};

        ImageView iconView;
        TextView titleView;
        TextView footerView;

        PackageViewHolder(View view, DragCallbacks dragCallbacks, View.OnDragListener listener) {
            super(view, dragCallbacks);
            view.setOnDragListener(listener);
            iconView = view.findViewById(R.id.imageView);
            titleView = view.findViewById(R.id.header_text);
            footerView = view.findViewById(R.id.footer_text);
        }

        @Override
        public void bindItemContent(Object o, boolean isSelected) {
            bindPackage((ListItem) o, isSelected);
        }

        private void animateScale(View view, Float start, Float end) {
            ScaleAnimation animation = new ScaleAnimation(
                    start, end,
                    start, end,
                    Animation.RELATIVE_TO_SELF, pivotFraction,
                    Animation.RELATIVE_TO_SELF, pivotFraction
            );
            // setFillAfter keeps the end scale once the animation finishes. Without it the row
            // would snap back to its original size.
            animation.setFillAfter(true);
            animation.setDuration(animationDuration);
            currentScale = end;
            view.startAnimation(animation);
        }

        /**
         * A value of 1.0 animates back to rest only when the row is not already at 1.0, which
         * skips a pointless animation. Any other value animates to pressedScale, so shrinkItem's
         * 0.8 grows the row to 1.05. The argument is also set as alpha, so 0.8 leaves the row
         * partly transparent and 1.0 makes it opaque again.
         */
        public void applyScale(Float scale) {
            if (scale == 1.0f) {
                if (currentScale != 1.0f) {
                    animateScale(itemView, currentScale, restScale);
                }
            } else {
                animateScale(itemView, currentScale, pressedScale);
            }
            itemView.setAlpha(scale);
        }

        public void setHighlightTerms(String[] terms) {
            this.highlightTerms = terms;
        }

        public void bindPackage(ListItem item, boolean isSelected) {
            PackageItem packageItem = item.packageItem;
            SpannableStringBuilder title = new SpannableStringBuilder(packageItem.getLabel());

            packageItem.isShared();

            // Highlighting runs only when terms are set. With the default empty array the label is
            // shown as is.
            if (highlightTerms.length > 0) {
                title = ColorHighlighter.highlightMatches(highlightTerms, title);
            }
            // The package's snippet count picks the plural form and is also the format argument,
            // so a count of 1 gives the singular text with 1 in it.
            String footerString = itemView.getContext()
                    .getResources()
                    .getQuantityString(
                            R.plurals.packages_footer_plurals,
                            packageItem.getSnippetsCount(),
                            packageItem.getSnippetsCount()
                    );
            titleView.setText(title);
            footerView.setText(footerString);
            iconView.setImageResource(R.drawable.ic_package);
        }
    }


    /**
     * Each constructor sets only one of snippetItem, packageItem or title. getItemType checks the
     * snippet first, then the package, and counts anything else as a header.
     */
    public static class ListItem {
        public SnippetItem snippetItem;
        public PackageItem packageItem;
        public String title;

        public ListItem(PackageItem packageItem) {
            this.packageItem = packageItem;
        }

        public ListItem(SnippetItem snippetItem) {
            this.snippetItem = snippetItem;
        }

        public ListItem(String title) {
            this.title = title;
        }

        // 0 for a snippet, 1 for a package, -1 for a header
        public int getItemType() {
            int type = -1;
            if (snippetItem != null) {
                type = 0;
            } else if (packageItem != null) {
                type = 1;
            }
            return type;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof ListItem)) {
                return false;
            }
            ListItem that = (ListItem) other;
            // Items are equal when they have the same type and wrap equal snippets, packages or
            // header titles.
            return (getItemType() == that.getItemType()) && ((
                            snippetItem != null && snippetItem.equals(that.snippetItem))
                    || (packageItem != null && packageItem.equals(that.packageItem))
                    || (getItemType() == -1 && TextUtils.equals(title, that.title)));
        }

        @Override
        public int hashCode() {
            // Checks the fields in the same order as getItemType, so two equal items hash alike. A
            // header whose title is null hashes to 0.
            if (snippetItem != null) {
                return snippetItem.hashCode();
            }
            if (packageItem != null) {
                return packageItem.hashCode();
            }
            return title != null ? title.hashCode() : 0;
        }
    }
}
