/*
 * Adds a fixed margin on every side of each RecyclerView item, using the horizontal value on the
 * left and right and the vertical value on the top and bottom. The vertical value can be changed
 * after construction, and the horizontal value cannot.
 */
package app.hosts;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpacing;
    private int verticalSpacing;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int columnWidth = parent.getContext().getResources().getDimensionPixelSize(R.dimen.host_column_width);
        int screenWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
        int span = screenWidth / columnWidth;

        // Neighbouring items each get these insets, so the gap between two of them is twice the
        // value: 8 px becomes 16 px.
        outRect.left = horizontalSpacing;
        outRect.right = horizontalSpacing;
        outRect.bottom = verticalSpacing;
        outRect.top = verticalSpacing;
    }

    /**
     * Only stores the value; it applies when getItemOffsets next runs.
     */
    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
}
