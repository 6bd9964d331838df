/*
 * Binds a premium-features screen to typed fields under a root ConstraintLayout. The bound parts
 * are an included app toolbar, a features RecyclerView, create-account and upgrade sections with
 * their buttons and texts, a bottom panel and image, a toolbar frame, and eight guidelines. Two
 * inflate overloads create the view from the termius_premium_features_layout resource and both end
 * in bind. bind checks nineteen children in a fixed order, wrapping the toolbar view in its own
 * AppToolbarBinding first. It constructs the object only when every check passes; otherwise it
 * throws NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import views.ViewBindingHelper;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

public final class TermiusPremiumFeaturesBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppToolbarBinding appToolbar;

    @NonNull
    public final ImageView bottomCenterImage;

    @NonNull
    public final Guideline bottomGuide;

    @NonNull
    public final ConstraintLayout bottomPanel;

    @NonNull
    public final Guideline createAccountBottomGuide;

    @NonNull
    public final MaterialButton createAccountButton;

    @NonNull
    public final Guideline createAccountEndGuide;

    @NonNull
    public final ConstraintLayout createAccountSectionLayout;

    @NonNull
    public final Guideline createAccountStartGuide;

    @NonNull
    public final Guideline createAccountTopGuide;

    @NonNull
    public final Guideline endGuide;

    @NonNull
    public final RecyclerView featuresRecyclerView;

    @NonNull
    public final TextView startFreeTrialText;

    @NonNull
    public final Guideline startGuide;

    @NonNull
    public final TextView titleTryForFree;

    @NonNull
    public final FrameLayout toolbarFrame;

    @NonNull
    public final Guideline topGuide;

    @NonNull
    public final MaterialButton upgradeNowButton;

    @NonNull
    public final ConstraintLayout upgradeSectionLayout;

    private TermiusPremiumFeaturesBinding(@NonNull ConstraintLayout rootView,
                                          @NonNull AppToolbarBinding appToolbar,
                                          @NonNull ImageView bottomCenterImage,
                                          @NonNull Guideline bottomGuide,
                                          @NonNull ConstraintLayout bottomPanel,
                                          @NonNull Guideline createAccountBottomGuide,
                                          @NonNull MaterialButton createAccountButton,
                                          @NonNull Guideline createAccountEndGuide,
                                          @NonNull ConstraintLayout createAccountSectionLayout,
                                          @NonNull Guideline createAccountStartGuide,
                                          @NonNull Guideline createAccountTopGuide, @NonNull Guideline endGuide,
                                          @NonNull RecyclerView featuresRecyclerView,
                                          @NonNull TextView startFreeTrialText, @NonNull Guideline startGuide,
                                          @NonNull TextView titleTryForFree, @NonNull FrameLayout toolbarFrame,
                                          @NonNull Guideline topGuide, @NonNull MaterialButton upgradeNowButton,
                                          @NonNull ConstraintLayout upgradeSectionLayout) {
        this.rootView = rootView;
        this.appToolbar = appToolbar;
        this.bottomCenterImage = bottomCenterImage;
        this.bottomGuide = bottomGuide;
        this.bottomPanel = bottomPanel;
        this.createAccountBottomGuide = createAccountBottomGuide;
        this.createAccountButton = createAccountButton;
        this.createAccountEndGuide = createAccountEndGuide;
        this.createAccountSectionLayout = createAccountSectionLayout;
        this.createAccountStartGuide = createAccountStartGuide;
        this.createAccountTopGuide = createAccountTopGuide;
        this.endGuide = endGuide;
        this.featuresRecyclerView = featuresRecyclerView;
        this.startFreeTrialText = startFreeTrialText;
        this.startGuide = startGuide;
        this.titleTryForFree = titleTryForFree;
        this.toolbarFrame = toolbarFrame;
        this.topGuide = topGuide;
        this.upgradeNowButton = upgradeNowButton;
        this.upgradeSectionLayout = upgradeSectionLayout;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TermiusPremiumFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TermiusPremiumFeaturesBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.termius_premium_features_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Runs after any attach, so a missing child throws only once the view is already in
        // parent.
        return bind(root);
    }

    @NonNull
    public static TermiusPremiumFeaturesBinding bind(@NonNull View rootView) {
        // id holds the first required view that was not found
        int id;
        // Nineteen nested checks share this one label. Any of them failing skips to the break with
        // id left at the failed search.
        missingId: {
            id = R.id.app_toolbar_layout;
            // Fetched as a plain View because AppToolbarBinding.bind, not this method, decides how
            // the toolbar root is typed.
            View appToolbar = ViewBindingHelper.findChildViewById(rootView, id);
            if (appToolbar != null) {
                // Called before the remaining lookups. Any exception it throws propagates
                // unchanged, and the other eighteen children are never checked.
                AppToolbarBinding binding_appToolbar = AppToolbarBinding.bind(appToolbar);
                id = R.id.bottom_center_image;
                ImageView bottomCenterImage = ViewBindingHelper.findChildViewById(rootView, id);
                if (bottomCenterImage != null) {
                    id = R.id.bottom_guide;
                    Guideline bottomGuide = ViewBindingHelper.findChildViewById(rootView, id);
                    if (bottomGuide != null) {
                        id = R.id.bottom_panel;
                        ConstraintLayout bottomPanel = ViewBindingHelper.findChildViewById(rootView, id);
                        if (bottomPanel != null) {
                            id = R.id.create_account_bottom_guide;
                            Guideline createAccountBottomGuide = ViewBindingHelper.findChildViewById(rootView, id);
                            if (createAccountBottomGuide != null) {
                                id = R.id.create_account_button;
                                MaterialButton createAccountButton = ViewBindingHelper.findChildViewById(rootView, id);
                                if (createAccountButton != null) {
                                    id = R.id.create_account_end_guide;
                                    Guideline createAccountEndGuide = ViewBindingHelper.findChildViewById(rootView, id);
                                    if (createAccountEndGuide != null) {
                                        id = R.id.create_account_section_layout;
                                        ConstraintLayout createAccountSectionLayout = ViewBindingHelper.findChildViewById(rootView, id);
                                        if (createAccountSectionLayout != null) {
                                            id = R.id.create_account_start_guide;
                                            Guideline createAccountStartGuide = ViewBindingHelper.findChildViewById(rootView, id);
                                            if (createAccountStartGuide != null) {
                                                id = R.id.create_account_top_guide;
                                                Guideline createAccountTopGuide = ViewBindingHelper.findChildViewById(rootView, id);
                                                if (createAccountTopGuide != null) {
                                                    id = R.id.end_guide;
                                                    Guideline endGuide = ViewBindingHelper.findChildViewById(rootView, id);
                                                    if (endGuide != null) {
                                                        id = R.id.features_recycler_view;
                                                        RecyclerView featuresRecyclerView = ViewBindingHelper.findChildViewById(rootView, id);
                                                        if (featuresRecyclerView != null) {
                                                            id = R.id.start_a_free_trial_text;
                                                            TextView startFreeTrialText = ViewBindingHelper.findChildViewById(rootView, id);
                                                            if (startFreeTrialText != null) {
                                                                id = R.id.start_guide;
                                                                Guideline startGuide = ViewBindingHelper.findChildViewById(rootView, id);
                                                                if (startGuide != null) {
                                                                    id = R.id.title_try_for_free;
                                                                    TextView titleTryForFree = ViewBindingHelper.findChildViewById(rootView, id);
                                                                    if (titleTryForFree != null) {
                                                                        id = R.id.toolbar_frame;
                                                                        FrameLayout toolbarFrame = ViewBindingHelper.findChildViewById(rootView, id);
                                                                        if (toolbarFrame != null) {
                                                                            id = R.id.top_guide;
                                                                            Guideline topGuide = ViewBindingHelper.findChildViewById(rootView, id);
                                                                            if (topGuide != null) {
                                                                                id = R.id.upgrade_now_button;
                                                                                MaterialButton upgradeNowButton = ViewBindingHelper.findChildViewById(rootView, id);
                                                                                if (upgradeNowButton != null) {
                                                                                    id = R.id.upgrade_section_layout;
                                                                                    ConstraintLayout upgradeSectionLayout = ViewBindingHelper.findChildViewById(rootView, id);
                                                                                    if (upgradeSectionLayout != null) {
                                                                                        // The root is cast only here, after all nineteen
                                                                                        // lookups passed; a root that is not a
                                                                                        // ConstraintLayout throws ClassCastException at this
                                                                                        // point.
                                                                                        return new TermiusPremiumFeaturesBinding((ConstraintLayout) rootView, binding_appToolbar, bottomCenterImage, bottomGuide, bottomPanel, createAccountBottomGuide, createAccountButton, createAccountEndGuide, createAccountSectionLayout, createAccountStartGuide, createAccountTopGuide, endGuide, featuresRecyclerView, startFreeTrialText, startGuide, titleTryForFree, toolbarFrame, topGuide, upgradeNowButton, upgradeSectionLayout);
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
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when a lookup at this level returned null.
            break missingId;
        }
        // Uses the resource name of the last assigned id, so the message points at the exact
        // missing child.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
