/*
 * Binds a list item whose root is a CardView to typed fields: an icon, a title, a description, an
 * optional barrier and four guidelines. inflate builds the item from the
 * back_up_and_sync_secure_sync_item_holder layout and passes it to bind. bind requires every child
 * except the barrier, which it stores as found, possibly null. A missing required child raises
 * NullPointerException naming the first absent ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;

import app.viewbinding.ViewBindingHelper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.R;

/**
 * @noinspection unused
 */
public final class BackUpSyncItemBinding {
    @NonNull
    private final CardView rootView;

    @Nullable
    public final Barrier barrier;

    @NonNull
    public final Guideline bottomGuide;

    @NonNull
    public final TextView description;

    @NonNull
    public final Guideline endGuide;

    @NonNull
    public final SimpleDraweeView icon;

    @NonNull
    public final Guideline startGuide;

    @NonNull
    public final TextView title;

    @NonNull
    public final Guideline topGuide;

    private BackUpSyncItemBinding(@NonNull CardView rootView, @Nullable Barrier barrier,
                                  @NonNull Guideline bottomGuide, @NonNull TextView description,
                                  @NonNull Guideline endGuide, @NonNull SimpleDraweeView icon,
                                  @NonNull Guideline startGuide, @NonNull TextView title,
                                  @NonNull Guideline topGuide) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.bottomGuide = bottomGuide;
        this.description = description;
        this.endGuide = endGuide;
        this.icon = icon;
        this.startGuide = startGuide;
        this.title = title;
        this.topGuide = topGuide;
    }

    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static BackUpSyncItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        View root = inflater.inflate(R.layout.back_up_and_sync_secure_sync_item_holder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BackUpSyncItemBinding bind(@NonNull View rootView) {
        // id holds the first required view that was not found
        int id;
        missingId: {
            // the barrier is optional and may be absent from the layout
            Barrier barrier = ViewBindingHelper.findChildViewById(rootView, R.id.barrier);
            // id is first set here, after the barrier search, so the barrier can never be the ID
            // named in the exception.
            id = R.id.bottom_guide;
            Guideline bottomGuide = ViewBindingHelper.findChildViewById(rootView, id);
            if (bottomGuide != null) {
                id = R.id.description;
                TextView description = ViewBindingHelper.findChildViewById(rootView, id);
                if (description != null) {
                    id = R.id.end_guide;
                    Guideline endGuide = ViewBindingHelper.findChildViewById(rootView, id);
                    if (endGuide != null) {
                        // Written with the fully qualified R, the same class as the imported one,
                        // so the ID table is unchanged.
                        id = com.server.auditor.ssh.client.R.id.icon;
                        SimpleDraweeView icon = ViewBindingHelper.findChildViewById(rootView, id);
                        if (icon != null) {
                            id = R.id.start_guide;
                            Guideline startGuide = ViewBindingHelper.findChildViewById(rootView, id);
                            if (startGuide != null) {
                                id = com.server.auditor.ssh.client.R.id.title;
                                TextView title = ViewBindingHelper.findChildViewById(rootView, id);
                                if (title != null) {
                                    id = R.id.top_guide;
                                    Guideline topGuide = ViewBindingHelper.findChildViewById(rootView, id);
                                    if (topGuide != null) {
                                        // The CardView cast comes only after all seven required
                                        // children were found; any other root type throws
                                        // ClassCastException here.
                                        return new BackUpSyncItemBinding((CardView) rootView, barrier,
                                                bottomGuide, description, endGuide, icon, startGuide, title,
                                                topGuide);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when a required lookup returned null; a missing barrier never leads
            // here.
            break missingId;
        }
        // Reports the resource name of the required child whose search failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
