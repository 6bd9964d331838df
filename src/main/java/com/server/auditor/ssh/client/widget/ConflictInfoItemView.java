/*
 * Full-width, content-high view that inflates its own binding at construction and fills a header,
 * footer and optional icon from a ConflictsArgData. All constructors funnel into the four-argument
 * one, which sets the layout params and attaches the inflated layout.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData;

import app.binding.ConflictInfoItemViewBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConflictInfoItemView extends ConstraintLayout {

    private ConflictInfoItemViewBinding binding;

    public ConflictInfoItemView(Context context) {
        this(context, null);
    }

    /**
     * Returns the binding assigned in the constructor and throws IllegalStateException if it is
     * null.
     */
    private final ConflictInfoItemViewBinding getBinding() {
        ConflictInfoItemViewBinding conflictInfoItemViewBinding = this.binding;
        if (conflictInfoItemViewBinding != null) {
            return conflictInfoItemViewBinding;
        }
        throw new IllegalStateException();
    }

    public final void setParameters(ConflictsArgData conflictData) {
        getBinding().conflictHeaderText.setText(conflictData.getHeader());
        getBinding().conflictFooterText.setText(conflictData.getFooter());
        // A null icon id leaves whatever image the layout already shows.
        Number iconResId = conflictData.getIconResId();
        if (iconResId != null) {
            int intValue = iconResId.intValue();
            getBinding().conflictIcon.setImageResource(intValue);
        }
    }

    public ConflictInfoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConflictInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0, 8, null);
    }

    /**
     * Bit flags in i choose defaults: bit 2 forces attrs to null, bit 4 sets defStyleAttr to 0 and
     * bit 8 sets defStyleRes to 0. The three-argument constructor passes 8, so only defStyleRes is
     * defaulted.
     */
    public /* synthetic */ ConflictInfoItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i & 2) != 0 ? null : attrs, (i & 4) != 0 ? 0 : defStyleAttr, (i & 8) != 0 ? 0 : defStyleRes);
    }

    public ConflictInfoItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height; inflating with attach set to
        // true adds the layout's views as children of this view.
        setLayoutParams(new ConstraintLayout.LayoutParams(-1, -2));
        this.binding = ConflictInfoItemViewBinding.inflate(LayoutInflater.from(context), this, true);
    }
}
