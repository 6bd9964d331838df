/*
 * Controls a small host-picker view. inflate attaches the sftp_host_picker layout to a parent and
 * caches its icon and name views, after which setIconDrawable and setHostName update them. The
 * constructor prepares a HostSelectionFragment whose picks go to onHostPicked, which pops the
 * picker, notifies the optional outer listener, remembers the host and refreshes the icon. inflate
 * must run before any method that touches the views, since each throws
 * UninitializedPropertyAccessException while hostIcon or sftpHostName is unset.
 */
package dalvorio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;

import connection.ConnectionType;
import hosts.HostsListFragment;
import icons.HostOsIcon;

import kotlin.jvm.internal.Intrinsics;

public final class HostViewHolder {
    private final Context context;
    private final FragmentManager fragmentManager;
    private final int selectedIndex;
    private final HostsListFragment.SelectionMode selectionMode;
    /**
     * May be null; onHostPicked checks it before calling.
     */
    private final HostSelectionFragment.HostSelectListener hostSelectListener;
    /**
     * Created once per holder and reused for every pick.
     */
    private final HostSelectionFragment hostPicker;
    private View mainView;
    private ImageView hostIcon;
    private AppCompatTextView sftpHostName;
    private Host host;

    /**
     * context, fragmentManager and selectionMode must be non-null or the Kotlin checks throw;
     * hostSelectListener is not checked.
     */
    public HostViewHolder(Context context, FragmentManager fragmentManager, int selectedIndex, HostsListFragment.SelectionMode selectionMode, HostSelectionFragment.HostSelectListener hostSelectListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        Intrinsics.checkNotNullParameter(selectionMode, "selectionMode");
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.selectedIndex = selectedIndex;
        this.selectionMode = selectionMode;
        this.hostSelectListener = hostSelectListener;
        this.hostPicker = new HostSelectionFragment();
        this.hostPicker.setSelectionMode(selectionMode);
        this.hostPicker.openGroup(null);
        // The lambda forwards each pick to onHostPicked with this holder as the receiver.
        this.hostPicker.setListener(host -> onHostPicked(this, host));
    }

    /**
     * Order matters: the picker is popped before the outer listener runs, and the host is stored
     * before updateIcon reads it.
     */
    private static final void onHostPicked(HostViewHolder hostViewHolder, Host host) {
        Intrinsics.checkNotNullParameter(hostViewHolder, "this$0");
        hostViewHolder.popHostPicker();
        HostSelectionFragment.HostSelectListener hostSelectListener = hostViewHolder.hostSelectListener;
        if (hostSelectListener != null) {
            hostSelectListener.onHostSelected(host);
        }
        hostViewHolder.host = host;
        hostViewHolder.updateIcon();
    }

    private final boolean isHostPickerShown() {
        // selectedIndex is passed to fragmentManager.findFragmentById; the picker counts as shown only when that
        // returns a HostSelectionFragment.
        return (fragmentManager.findFragmentById(this.selectedIndex) instanceof HostSelectionFragment);
    }

    /**
     * A non-zero id shows the OS icon for the host's model type and forces the view visible; id 0
     * with type none uses ic_host_active, and any other id-0 host uses the circled android icon,
     * neither touching visibility. A null host leaves the icon unchanged.
     */
    private final void updateIcon() {
        Host host = this.host;
        ImageView imageView = null;
        if (host != null) {
            ImageView imageView2 = null;
            if (host.getId() != 0) {
                ImageView imageView3 = this.hostIcon;
                if (imageView3 == null) {
                    // This intrinsic always throws, so the assignment after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("hostIcon");
                    imageView3 = null;
                }
                imageView3.setVisibility(View.VISIBLE);
                ImageView imageView4 = this.hostIcon;
                if (imageView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hostIcon");
                } else {
                    imageView2 = imageView4;
                }
                imageView2.setImageDrawable(HostOsIcon.fromOsModelType(host.getOsModelType()).getDrawable(this.context));
            } else if (host.getType() == ConnectionType.none) {
                ImageView imageView5 = this.hostIcon;
                if (imageView5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hostIcon");
                } else {
                    imageView = imageView5;
                }
                imageView.setImageResource(R.drawable.ic_host_active);
            } else {
                ImageView imageView6 = this.hostIcon;
                if (imageView6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hostIcon");
                } else {
                    imageView = imageView6;
                }
                imageView.setImageResource(R.drawable.ic_new_circled_android_active);
            }
        }
    }

    public final void inflate(ViewGroup viewGroup) {
        // With a non-null parent, LayoutInflater attaches the layout and returns the parent
        // itself, so mainView is viewGroup and the lookups below search the whole parent.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.sftp_host_picker, viewGroup);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        this.mainView = inflate;
        View view = null;
        // checkNotNullExpressionValue has already thrown on null, so this branch cannot run.
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mainView");
            inflate = null;
        }
        View findViewById = inflate.findViewById(R.id.host_icon);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.hostIcon = (ImageView) findViewById;
        View view2 = this.mainView;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mainView");
        } else {
            view = view2;
        }
        View findViewById2 = view.findViewById(R.id.sftp_host_name);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.sftpHostName = (AppCompatTextView) findViewById2;
    }

    public final void setIconDrawable(Drawable drawable) {
        ImageView imageView = this.hostIcon;
        ImageView imageView2 = null;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hostIcon");
            imageView = null;
        }
        // Unlike updateIcon's id-0 branches, this always makes the icon visible.
        imageView.setVisibility(View.VISIBLE);
        ImageView imageView3 = this.hostIcon;
        if (imageView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hostIcon");
        } else {
            imageView2 = imageView3;
        }
        imageView2.setImageDrawable(drawable);
    }

    public final void setHostName(String str) {
        TextView textView = this.sftpHostName;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sftpHostName");
            textView = null;
        }
        textView.setText(str);
    }

    /**
     * Pops only when the picker is the fragment in the selectedIndex container, returning whether
     * it did; popBackStack is asynchronous, so the picker can still be attached right after this
     * returns.
     */
    public final boolean popHostPicker() {
        if (!isHostPickerShown()) {
            return false;
        }
        this.fragmentManager.popBackStack();
        return true;
    }
}
