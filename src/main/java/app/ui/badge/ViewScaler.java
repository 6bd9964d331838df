/*
 * Animates one view between a normal and an enlarged scale around its centre. It remembers the
 * current scale so that a transition runs only from the right starting state, and it keeps the
 * view and an id for callers to read back.
 */
package app.ui.badge;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

public class ViewScaler {

    private float scale = 1.0f;
    public static float largeScale = 1.2f;

    public static float smallScale = 1.0f;

    private View view;
    private String headerText;
    private long id;

    public ViewScaler(View theView, long id) {
        view = theView;
        TextView textView = (TextView) theView.findViewById(R.id.header_text);
        if (textView != null) {
            headerText = textView.getText()
                    .toString();
        }
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public View getView() {
        return view;
    }

    public void animateScale(final float newScale) {
        final Animation animation;

        // Only two moves animate: from 1.0 to largeScale, and from largeScale to smallScale. Any
        // other request, such as 1.2 while already at 1.2, starts nothing and leaves scale
        // unchanged; all checks use exact float equality.
        if (scale == 1.0f && newScale == largeScale) {
            animation = new ScaleAnimation(scale, largeScale, scale, largeScale, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        } else if (scale == largeScale && newScale == smallScale) {
            animation = new ScaleAnimation(largeScale, smallScale, largeScale, smallScale, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = null;
        }

        if (animation != null) {
            // Fill-after keeps the final scale once the 200 ms run ends. The scale field is
            // updated before the animation starts, so an immediate repeat call with the same value
            // is ignored.
            animation.setFillAfter(true);
            animation.setDuration(200);
            scale = newScale;
            view.startAnimation(animation);
        }
    }
}
