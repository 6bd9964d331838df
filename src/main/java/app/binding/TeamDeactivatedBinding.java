package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.R;

/**
 * Binds team_deactivated: the plan message, and the done button in its bottom panel.
 */
public final class TeamDeactivatedBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final FrameLayout bottomPanel;

    @NonNull
    public final Button doneButton;

    private TeamDeactivatedBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
                                   @NonNull FrameLayout bottomPanel, @NonNull Button doneButton) {
        this.rootView = rootView;
        this.title = title;
        this.bottomPanel = bottomPanel;
        this.doneButton = doneButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TeamDeactivatedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        View root = inflater.inflate(R.layout.team_deactivated, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new TeamDeactivatedBinding((LinearLayout) root, root.findViewById(R.id.team_deactivated_title),
                root.findViewById(R.id.team_deactivated_bottom_panel), root.findViewById(R.id.team_deactivated_done_button));
    }
}
