/*
 * Scales a view between normal size and 1.2 times with 200 ms animations. The current scale is
 * kept in a field, so only the two moves between 1.0 and 1.2 start an animation and any other
 * request is ignored. The constructor starts at scale 1.0 and copies the header text if the view
 * has one.
 */
package app.snippet.picker;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

public final class HeaderScaleAnimator {
    private String title;
    private View view;
    private float scale;
    private long itemId;
    public static final int DEFAULT_SIZE = 8;


    public static final HeaderScaleAnimator.Companion COMPANION = new HeaderScaleAnimator.Companion();

    public final View getView() {
        return this.view;
    }

    /**
     * Acts only on the 1.0 to 1.2 and 1.2 to 1.0 moves. For example, calling setScale(1.2F) twice
     * animates once, and setScale(1.5F) does nothing.
     */
    public final void setScale(float value) {
        if (this.scale == (float) 1 && value == 1.2F) {

            // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the 0.5F pivots scale the view about
            // its centre.
            Animation scaleUp = new ScaleAnimation(this.scale, 1.2F, this.scale, 1.2F, 1, 0.5F, 1, 0.5F);
            // Without fill-after the view would snap back to its old size when the animation ends,
            // because a view animation does not change the layout.
            scaleUp.setFillAfter(true);
            scaleUp.setDuration(200L);
            this.scale = 1.2F;
            this.view.startAnimation(scaleUp);
        } else if (this.scale == 1.2F && value == (float) 1) {

            Animation scaleDown = new ScaleAnimation(this.scale, 1.0F, this.scale, 1.0F, 1, 0.5F, 1, 0.5F);
            scaleDown.setFillAfter(true);
            scaleDown.setDuration(200L);
            this.scale = 1.0F;
            this.view.startAnimation(scaleDown);
        }

    }


    public HeaderScaleAnimator(View view, long itemId) {
        this.view = view;
        this.scale = 1.0F;
        this.itemId = itemId;
        // The header text view is optional; when it is absent, title stays null.
        TextView headerText = (TextView) this.view.findViewById(R.id.header_text);
        if (headerText != null) {
            this.title = headerText.getText().toString();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
