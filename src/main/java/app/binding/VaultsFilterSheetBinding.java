/*
 * Binds a bottom sheet whose root is a LinearLayoutCompat containing an included top layout and a
 * RecyclerView. inflate builds the sheet from its layout resource and passes the root to bind.
 * bind wraps the top-layout child in a TopLayoutBinding and requires the RecyclerView, throwing
 * NullPointerException with the first missing ID otherwise.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import views.ViewBindingHelper;

import com.server.auditor.ssh.client.R;

public final class VaultsFilterSheetBinding {
    private final LinearLayoutCompat rootView;
    
    /**
     * Refers to the same object as rootView; bind passes the root view for both.
     */
    public final LinearLayoutCompat bottomSheetLayout;
    
    @NonNull
    public final TopLayoutBinding topLayout;
    
    public final RecyclerView vaultsRecyclerView;
    
    private VaultsFilterSheetBinding(
        final LinearLayoutCompat rootView,
        final LinearLayoutCompat bottomSheetLayout,
        @NonNull final TopLayoutBinding topLayout,
        final RecyclerView vaultsRecyclerView) {
        this.rootView = rootView;
        this.bottomSheetLayout = bottomSheetLayout;
        this.topLayout = topLayout;
        this.vaultsRecyclerView = vaultsRecyclerView;
    }
    
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }
    
    @NonNull
    public static VaultsFilterSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.vaults_filter_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    public static VaultsFilterSheetBinding bind(@NonNull final View rootView) {
        int id;
        // This cast runs before any lookup, so a root that is not a LinearLayoutCompat fails with
        // ClassCastException even when both children exist.
        final LinearLayoutCompat bottomSheetLayout = (LinearLayoutCompat) rootView;
        
        missingId: {
            id = R.id.top_layout;
            final View topLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (topLayout == null) {
                break missingId;
            }
            // The nested binding is built before the RecyclerView check, so an exception from
            // TopLayoutBinding.bind surfaces ahead of a missing vaults_recycler_view.
            final TopLayoutBinding topLayoutBinding = TopLayoutBinding.bind(topLayout);
            
            id = R.id.vaults_recycler_view;
            final RecyclerView vaultsRecyclerView = (RecyclerView) ViewBindingHelper.findChildViewById(rootView, id);
            if (vaultsRecyclerView == null) {
                break missingId;
            }
            
            return new VaultsFilterSheetBinding((LinearLayoutCompat) rootView, bottomSheetLayout,
                    topLayoutBinding, vaultsRecyclerView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(
                id)));
    }
}
