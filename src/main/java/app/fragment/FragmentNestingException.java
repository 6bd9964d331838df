/*
 * Reports a Fragment strict-mode violation in which a fragment is placed into a container inside
 * another fragment's view without going through that parent's child fragment manager.
 */
package app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.Violation;

public final class FragmentNestingException extends Violation {
    private final Fragment expectedParentFragment;
    private final int containerId;

    public FragmentNestingException(
            final Fragment fragment,
            final Fragment expectedParentFragment,
            final int containerId
    ) {
        super(
                fragment,
                "Attempting to nest fragment " + fragment + " within the view of parent fragment "
                        + expectedParentFragment + " via container with ID " + containerId
                        + " without using parent's childFragmentManager"
        );
        // The expected parent and the container ID are stored on the violation, as well as being
        // written into the message built above.
        this.expectedParentFragment = expectedParentFragment;
        this.containerId = containerId;
    }
}
