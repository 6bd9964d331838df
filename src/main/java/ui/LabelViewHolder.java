package ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

import app.hostgroups.ui.ItemViewHolder;

/**
 * Row holder of a list's header layout: one label, the header_text view.
 */
public abstract class LabelViewHolder extends ItemViewHolder {

    private final TextView labelView;

    public LabelViewHolder(@NonNull View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.header_text);
    }

    public TextView getLabelView() {
        return labelView;
    }
}
