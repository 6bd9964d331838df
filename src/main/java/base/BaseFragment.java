package base;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's own screens that live in a fragment.
 */
public abstract class BaseFragment extends Fragment {
}
