/*
 * Binds a package row through its generated binding. bindItemContent casts the row's item to
 * PackageContainer, so any other item throws ClassCastException.
 */
package app.listitems;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.PackageItem;

import app.binding.PackageBinding;
import app.hostgroups.ui.SelectableItemViewHolder;
import app.hosts.DragCallbacks;

/**
 * Package row: the package's name over the number of snippets it holds.
 */
public class PackageViewHolder extends SelectableItemViewHolder {
    private final PackageBinding binding;

    public PackageViewHolder(PackageBinding binding, DragCallbacks interactListener) {
        super(binding.getRoot(), interactListener);
        this.binding = binding;
    }

    @Override
    protected void bindItemContent(@NonNull Object item, boolean isSelected) {
        bindPackage((PackageContainer) item, isSelected);
    }

    public void bindPackage(PackageContainer container, boolean isSelected) {
        PackageItem packageItem = container.getPackageItem();
        binding.headerText.setText(packageItem.getLabel());
        // The snippet count both picks the plural form and fills in the number. For example, 1 and
        // 5 use different quantity strings of packages_footer_plurals.
        binding.footerText.setText(itemView.getResources().getQuantityString(
                R.plurals.packages_footer_plurals, packageItem.getSnippetsCount(), packageItem.getSnippetsCount()));
        // Selection is shown through the activated state of the clickable layout.
        binding.clickableLayout.setActivated(isSelected);
    }
}
