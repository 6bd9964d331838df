package hostgroups;

import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import app.hostgroups.ui.ItemViewHolder;

/**
 * Section header row; its header_text view shows the section title.
 */
public abstract class TitleViewHolder extends ItemViewHolder {

    private final TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.header_text);
    }

    public TextView getTitleView() {
        return titleView;
    }
}
