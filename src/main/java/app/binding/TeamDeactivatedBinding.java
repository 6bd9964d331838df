/*
 * Binds the views of the team_successfully_deactivated_screen layout. The root is a
 * ConstraintLayout with a title, a done button, four SimpleDraweeView images, a bottom panel, a
 * divider and four Guidelines. inflate builds the screen from its layout resource and passes the
 * root to bind, which looks up all twelve children by ID in a fixed order. The result is either a
 * binding whose fields are all non-null or a NullPointerException naming the first ID not found.
 * Callers reach the children through the public final fields and the root through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import views.ViewBindingHelper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

public final class TeamDeactivatedBinding {
    private final ConstraintLayout rootView;
    
    /**
     * Kept as a plain View: bind stores whatever view carries bottom_divider without casting, so
     * any view type is accepted there.
     */
    public final View bottomDivider;
    
    public final Guideline bottomGuide;
    
    /**
     * Found by searching from rootView, like every other child; bind does not check what the panel
     * contains.
     */
    public final ConstraintLayout bottomPanel;
    
    public final SimpleDraweeView cloudImageLarge;
    
    public final SimpleDraweeView cloudImageSmall;
    
    public final MaterialButton doneButton;
    
    public final Guideline endGuide;
    
    public final SimpleDraweeView phoneImage;
    
    public final Guideline startGuide;
    
    public final SimpleDraweeView successImage;
    
    public final TextView title;
    
    public final Guideline topGuide;
    
    private TeamDeactivatedBinding(
        final ConstraintLayout rootView,
        final View bottomDivider,
        final Guideline bottomGuide,
        final ConstraintLayout bottomPanel,
        final SimpleDraweeView cloudImageLarge,
        final SimpleDraweeView cloudImageSmall,
        final MaterialButton doneButton,
        final Guideline endGuide,
        final SimpleDraweeView phoneImage,
        final Guideline startGuide,
        final SimpleDraweeView successImage,
        final TextView title,
        final Guideline topGuide) {
        this.rootView = rootView;
        this.bottomDivider = bottomDivider;
        this.bottomGuide = bottomGuide;
        this.bottomPanel = bottomPanel;
        this.cloudImageLarge = cloudImageLarge;
        this.cloudImageSmall = cloudImageSmall;
        this.doneButton = doneButton;
        this.endGuide = endGuide;
        this.phoneImage = phoneImage;
        this.startGuide = startGuide;
        this.successImage = successImage;
        this.title = title;
        this.topGuide = topGuide;
    }
    
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
    
    /**
     * Passing false to inflate and adding the view afterwards keeps the inflated root itself as
     * bind's argument. attachToParent true with a null parent throws NullPointerException at
     * addView.
     */
    @NonNull
    public static TeamDeactivatedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.team_successfully_deactivated_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    public static TeamDeactivatedBinding bind(@NonNull final View rootView) {
        // id is set before each lookup, so on any break it still holds the ID that just returned
        // null.
        int id;
        missingId: {
            id = R.id.bottom_divider;
            // The null check is the only validation for this view; unlike the lookups that follow,
            // there is no cast.
            final View bottomDivider = ViewBindingHelper.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }
            
            id = R.id.bottom_guide;
            final Guideline bottomGuide = (Guideline) ViewBindingHelper.findChildViewById(rootView, id);
            if (bottomGuide == null) {
                break missingId;
            }
            
            id = R.id.bottom_panel;
            final ConstraintLayout bottomPanel = (ConstraintLayout) ViewBindingHelper.findChildViewById(rootView, id);
            if (bottomPanel == null) {
                break missingId;
            }
            
            id = R.id.cloud_image_large;
            // Each SimpleDraweeView lookup requires that exact type; a plain ImageView under the
            // same ID would fail the cast with ClassCastException.
            final SimpleDraweeView cloudImageLarge = (SimpleDraweeView) ViewBindingHelper.findChildViewById(rootView, id);
            if (cloudImageLarge == null) {
                break missingId;
            }
            
            id = R.id.cloud_image_small;
            final SimpleDraweeView cloudImageSmall = (SimpleDraweeView) ViewBindingHelper.findChildViewById(rootView, id);
            if (cloudImageSmall == null) {
                break missingId;
            }
            
            id = R.id.done_button;
            final MaterialButton doneButton = (MaterialButton) ViewBindingHelper.findChildViewById(rootView, id);
            if (doneButton == null) {
                break missingId;
            }
            
            id = R.id.end_guide;
            final Guideline endGuide = (Guideline) ViewBindingHelper.findChildViewById(rootView, id);
            if (endGuide == null) {
                break missingId;
            }
            
            id = R.id.phone_image;
            final SimpleDraweeView phoneImage = (SimpleDraweeView) ViewBindingHelper.findChildViewById(rootView, id);
            if (phoneImage == null) {
                break missingId;
            }
            
            id = R.id.start_guide;
            final Guideline startGuide = (Guideline) ViewBindingHelper.findChildViewById(rootView, id);
            if (startGuide == null) {
                break missingId;
            }
            
            id = R.id.success_image;
            final SimpleDraweeView successImage = (SimpleDraweeView) ViewBindingHelper.findChildViewById(rootView, id);
            if (successImage == null) {
                break missingId;
            }
            
            // com.server.auditor.ssh.client.R is the imported R, so this is the same as
            // R.id.title.
            id = com.server.auditor.ssh.client.R.id.title;
            final TextView title = (TextView) ViewBindingHelper.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            
            id = R.id.top_guide;
            final Guideline topGuide = (Guideline) ViewBindingHelper.findChildViewById(rootView, id);
            if (topGuide == null) {
                break missingId;
            }
            
            // The ConstraintLayout cast on the root runs only after all twelve lookups, so a
            // missing child is always reported before a wrong root type.
            return new TeamDeactivatedBinding((ConstraintLayout) rootView, bottomDivider, bottomGuide,
                    bottomPanel, cloudImageLarge, cloudImageSmall, doneButton, endGuide, phoneImage,
                    startGuide, successImage, title, topGuide);
        }
        // Example: if the layout had no phone_image, the checks through end_guide pass and the
        // break leaves id equal to R.id.phone_image, so the message ends in ":id/phone_image".
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(
                id)));
    }
}
