/*
 * Shows one HostContainer row. SelectableItemViewHolder.bind calls bindItemContent, which casts
 * the item and hands it to bindHost, and then syncs the check itself. bindHost fills the header,
 * OS icon and details line from the Host and points the menu button at that host. One text
 * formatter is created per holder and reused on every bind.
 */
package app.hostgroups.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.models.Host;

import app.binding.HostItemBinding;

import app.hosts.DragCallbacks;
import app.hosts.HostContainer;
import app.hosts.HostMenuClickListener;

import icons.HostOsIcon;

import app.formatters.HostTextFormatter;

public final class HostItemHolder extends SelectableItemViewHolder {

    private final HostItemBinding binding;

    private HostTextFormatter hostTextFormatter;

    public HostItemHolder(HostItemBinding binding, DragCallbacks interactListener) {
        super(binding.getRoot(), interactListener);
        this.binding = binding;
        hostTextFormatter = new HostTextFormatter();
    }

    @Override
    public void bindItemContent(@NonNull Object item, boolean isSelected) {
        // The adapter must supply a HostContainer here; any other type throws ClassCastException.
        bindHost((HostContainer) item, isSelected);
    }

    protected void bindHost(@NonNull HostContainer item, boolean isSelected) {
        Context context = itemView.getContext();
        Host host = item.getHost();
        SpannableStringBuilder headerText = new SpannableStringBuilder(host.getHeaderText());
        binding.headerText.setText(headerText);
        // The listener is replaced on each bind, so a recycled row opens the menu for the host it
        // shows now, not the previous one.
        binding.hostMenu.setOnClickListener(new HostMenuClickListener(host));
        binding.osIcon.getRoot().setImageDrawable(
                HostOsIcon.fromOsModelType(host.getOsModelType()).getDrawable(context));
        SpannableStringBuilder hostDetails = hostTextFormatter.format(host, "");
        binding.hostDetails.setText(hostDetails);
        // Both branches are needed: a recycled holder may have been hidden for an earlier host
        // with empty details and must be shown again.
        if (TextUtils.isEmpty(hostDetails)) {
            binding.hostDetails.setVisibility(View.GONE);
        } else {
            binding.hostDetails.setVisibility(View.VISIBLE);
        }
    }
}
