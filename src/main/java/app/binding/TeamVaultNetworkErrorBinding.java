/*
 * Binds a network-error screen to typed fields: a title, a description, an image, a divider, back
 * and retry buttons, and four guidelines, all under a root ConstraintLayout. inflate builds the
 * view from the setup_team_vault_network_error_screen layout, attaches it if asked, and hands it
 * to bind. bind searches for ten children in a fixed order. It builds the object only after every
 * child is found and casts the root last. Any gap raises NullPointerException that names the first
 * missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import views.ViewBindingHelper;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

/**
 * @noinspection unused
 */
public final class TeamVaultNetworkErrorBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton backButton;

    @NonNull
    public final View bottomDivider;

    @NonNull
    public final Guideline bottomGuide;

    @NonNull
    public final TextView description;

    @NonNull
    public final Guideline endGuide;

    @NonNull
    public final MaterialButton retryButton;

    @NonNull
    public final Guideline startGuide;

    @NonNull
    public final AppCompatImageView successImage;

    @NonNull
    public final TextView title;

    @NonNull
    public final Guideline topGuide;

    private TeamVaultNetworkErrorBinding(@NonNull ConstraintLayout rootView,
                                         @NonNull MaterialButton backButton,
                                         @NonNull View bottomDivider,
                                         @NonNull Guideline bottomGuide,
                                         @NonNull TextView description,
                                         @NonNull Guideline endGuide,
                                         @NonNull MaterialButton retryButton,
                                         @NonNull Guideline startGuide,
                                         @NonNull AppCompatImageView successImage,
                                         @NonNull TextView title,
                                         @NonNull Guideline topGuide) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.bottomDivider = bottomDivider;
        this.bottomGuide = bottomGuide;
        this.description = description;
        this.endGuide = endGuide;
        this.retryButton = retryButton;
        this.startGuide = startGuide;
        this.successImage = successImage;
        this.title = title;
        this.topGuide = topGuide;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TeamVaultNetworkErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        View root = inflater.inflate(R.layout.setup_team_vault_network_error_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a layout missing a required child still throws, but only
        // once the view is already in parent.
        return bind(root);
    }

    @NonNull
    public static TeamVaultNetworkErrorBinding bind(@NonNull View rootView) {
        // id holds the first required view that was not found
        int id;
        // Every found child nests one level deeper, so falling out of the innermost check lands on
        // the break with id still set to the failed search.
        missingId: {
            id = R.id.back_button;
            MaterialButton backButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (backButton != null) {
                id = R.id.bottom_divider;
                View bottomDivider = ViewBindingHelper.findChildViewById(rootView, id);
                if (bottomDivider != null) {
                    id = R.id.bottom_guide;
                    Guideline bottomGuide = ViewBindingHelper.findChildViewById(rootView, id);
                    if (bottomGuide != null) {
                        id = R.id.description;
                        TextView description = ViewBindingHelper.findChildViewById(rootView, id);
                        if (description != null) {
                            id = R.id.end_guide;
                            Guideline endGuide = ViewBindingHelper.findChildViewById(rootView, id);
                            if (endGuide != null) {
                                id = R.id.retry_button;
                                MaterialButton retryButton = ViewBindingHelper.findChildViewById(rootView, id);
                                if (retryButton != null) {
                                    id = R.id.start_guide;
                                    Guideline startGuide = ViewBindingHelper.findChildViewById(rootView, id);
                                    if (startGuide != null) {
                                        id = R.id.success_image;
                                        AppCompatImageView successImage = ViewBindingHelper.findChildViewById(rootView, id);
                                        if (successImage != null) {
                                            // Written with the fully qualified R, which is the
                                            // same class as the imported R, so it reads the same
                                            // ID table as the other lookups.
                                            id = com.server.auditor.ssh.client.R.id.title;
                                            TextView title = ViewBindingHelper.findChildViewById(rootView, id);
                                            if (title != null) {
                                                id = R.id.top_guide;
                                                Guideline topGuide = ViewBindingHelper.findChildViewById(rootView, id);
                                                if (topGuide != null) {
                                                    // A root of another type gets this far and then
                                                    // throws ClassCastException here, not the
                                                    // missing-view exception.
                                                    return new TeamVaultNetworkErrorBinding((ConstraintLayout) rootView,
                                                            backButton, bottomDivider, bottomGuide, description,
                                                            endGuide, retryButton, startGuide, successImage, title,
                                                            topGuide);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only after a null lookup; no partial binding is returned.
            break missingId;
        }
        // Resolves id to its resource name so the message reads as package:id/name rather than a
        // raw integer.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
