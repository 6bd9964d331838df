/*
 * Looks up the three option text views of the choice_bottom_sheet layout once and keeps them in
 * public fields, so callers reach them without searching the view tree again. Both inflate
 * overloads end in bind, which checks first_option, second_option and third_option in that order
 * and stops at the first one missing. An instance exists only when all three were found and the
 * root is a LinearLayout.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.R;

public final class ChoiceBottomSheetBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView firstOption;

    @NonNull
    public final TextView secondOption;

    @NonNull
    public final TextView thirdOption;

    private ChoiceBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull TextView firstOption,
                                     @NonNull TextView secondOption, @NonNull TextView thirdOption) {
        this.rootView = rootView;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.thirdOption = thirdOption;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChoiceBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a parent and is never
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChoiceBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation always passes false, so the addView below is the only attach. With
        // attachToParent true the parent must be non-null, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.choice_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChoiceBottomSheetBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so when the nested checks fall through it still names the
        // view that was missing. For example, if first_option is found but second_option is not,
        // the message names second_option.
        int id = R.id.first_option;
        TextView firstOption = rootView.findViewById(id);
        if (firstOption != null) {
            id = R.id.second_option;
            TextView secondOption = rootView.findViewById(id);
            if (secondOption != null) {
                id = R.id.third_option;
                TextView thirdOption = rootView.findViewById(id);
                if (thirdOption != null) {
                    // rootView must be a LinearLayout, or this cast throws ClassCastException.
                    return new ChoiceBottomSheetBinding((LinearLayout) rootView, firstOption, secondOption, thirdOption);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
