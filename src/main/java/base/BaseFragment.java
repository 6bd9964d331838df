package base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's own screens that live in a fragment.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Puts the screen's content in a frame that fills the fragment's container.
     */
    protected View wrapInLayout(View content) {
        FrameLayout layout = new FrameLayout(content.getContext());
        layout.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }
}
