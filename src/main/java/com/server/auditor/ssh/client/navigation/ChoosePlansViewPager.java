/*
 * ViewPager for plan choice pages that, after each size change, recomputes its page margin and
 * offscreen page limit once a measure pass yields a positive width. onSizeChanged sets
 * needsLayout, onMeasure then calls updatePagerLayout, which clears the flag only when it applies
 * new values, and it requests another layout so they take effect.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ChoosePlansViewPager extends ViewPager {
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;
    /**
     * True while margin and offscreen limit must be recomputed; set on construction and on every
     * size change.
     */
    private boolean needsLayout;

    public ChoosePlansViewPager(Context context) {
        this(context, null, 2, null);
    }

    // On tablets pages are narrower than the pager, so neighbouring pages are shown beside the current one
    private final void updatePagerLayout() {
        int dimensionPixelSize;
        if (!this.needsLayout) {
            return;
        }
        if (getChildCount() > 0) {
            int measuredWidth = getMeasuredWidth();
            if (getResources().getBoolean(R.bool.isTablet)) {
                // Example: a width of 1000 and a maximum width of 600 give a slot of 700, a margin
                // of -300, and an offscreen limit of ceil(1000/700)+1 = 3. On phones the margin is
                // 0 and the limit 2.
                dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.common_tablet_maximum_width) + 100;
            } else {
                dimensionPixelSize = measuredWidth;
            }
            if (measuredWidth > 0) {
                this.needsLayout = false;
                setPageMargin(-(measuredWidth - dimensionPixelSize));
                setOffscreenPageLimit((int) Math.ceil((float) measuredWidth / dimensionPixelSize) + 1);
                requestLayout();
            }
        }
    }

    @Override
    protected void onMeasure(int i10, int i11) {
        super.onMeasure(i10, i11);
        updatePagerLayout();
    }

    @Override
    protected void onSizeChanged(int i10, int i11, int i12, int i13) {
        super.onSizeChanged(i10, i11, i12, i13);
        this.needsLayout = true;
    }

    public ChoosePlansViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.needsLayout = true;
        setClipChildren(false);
    }

    public ChoosePlansViewPager(Context context, AttributeSet attributeSet, int i10, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i10 & 2) != 0 ? null : attributeSet);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
