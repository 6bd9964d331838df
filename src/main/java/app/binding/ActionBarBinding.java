/*
 * Wraps an already-inflated action bar view and gives callers typed references to its back, more
 * and save buttons, its content layout and its title text. The constructor is private, so the
 * static bind method is the only way to get an instance. bind searches the given root for each
 * child in a fixed order and stores them in final fields only once all five are found. Other
 * bindings in this package call bind on a nested action bar view and keep the result as a field.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import views.ViewBindingHelper;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.ToolbarImageButtonWithOvalRipple;

public final class ActionBarBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ToolbarImageButtonWithOvalRipple backButton;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ToolbarImageButtonWithOvalRipple moreButton;

    @NonNull
    public final ToolbarImageButtonWithOvalRipple saveButton;

    @NonNull
    public final AppCompatTextView title;

    private ActionBarBinding(@NonNull ConstraintLayout rootView,
                             @NonNull ToolbarImageButtonWithOvalRipple backButton,
                             @NonNull ConstraintLayout contentLayout,
                             @NonNull ToolbarImageButtonWithOvalRipple moreButton,
                             @NonNull ToolbarImageButtonWithOvalRipple saveButton,
                             @NonNull AppCompatTextView title) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.contentLayout = contentLayout;
        this.moreButton = moreButton;
        this.saveButton = saveButton;
        this.title = title;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActionBarBinding bind(@NonNull View rootView) {
        // id holds the first required view that was not found
        int id;
        // Each found child leads one level deeper, and id is set before each search. Leaving the
        // block therefore means the search for the current id came back null. For example, if the
        // back button and content layout are found but the more button is absent, id is still
        // R.id.action_bar_more_button.
        missingId: {
            id = R.id.action_bar_back_button;
            ToolbarImageButtonWithOvalRipple backButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (backButton != null) {
                id = R.id.action_bar_content_layout;
                ConstraintLayout contentLayout = ViewBindingHelper.findChildViewById(rootView, id);
                if (contentLayout != null) {
                    id = R.id.action_bar_more_button;
                    ToolbarImageButtonWithOvalRipple moreButton = ViewBindingHelper.findChildViewById(rootView, id);
                    if (moreButton != null) {
                        id = R.id.action_bar_save_button;
                        ToolbarImageButtonWithOvalRipple saveButton = ViewBindingHelper.findChildViewById(rootView, id);
                        if (saveButton != null) {
                            id = com.server.auditor.ssh.client.R.id.action_bar_title;
                            AppCompatTextView title = ViewBindingHelper.findChildViewById(rootView, id);
                            if (title != null) {
                                return new ActionBarBinding((ConstraintLayout) rootView, backButton,
                                        contentLayout, moreButton, saveButton, title);
                            }
                        }
                    }
                }
            }
            // Reached only after a null lookup, and no binding object exists yet, so nothing
            // half-built escapes.
            break missingId;
        }
        // getResourceName turns the numeric id into its package:type/name form for the message; id
        // always comes from R here, so it resolves.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
