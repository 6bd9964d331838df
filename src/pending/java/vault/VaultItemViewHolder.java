/*
 * Binds one selectable vault row. It sets the title, shows the indicator and upgrade icon
 * according to the item, and then either enables the row so a click forwards the item to
 * VaultActionCallback or disables it. bind is the untyped entry point used by the base class and
 * casts to SelectableVaultItem.
 */
package vault;

import android.view.View;

import callbacks.VaultActionCallback;

import databinding.SelectableVaultItemBinding;

import kotlin.jvm.internal.Intrinsics;

public final class VaultItemViewHolder extends BaseViewHolder {

    private final SelectableVaultItemBinding binding;

    private final VaultActionCallback actionCallback;

    public VaultItemViewHolder(SelectableVaultItemBinding binding, VaultActionCallback actionCallback) {
        super(binding.getRoot());
        this.binding = binding;
        this.actionCallback = actionCallback;
    }

    private final void disableActions() {
        binding.icon.setEnabled(false);
        binding.title.setEnabled(false);
        binding.indicator.setEnabled(false);

        // Replacing the listener with a no-op matters because holders are recycled. Without it, a
        // row last bound as enabled would still forward clicks.
        binding.getRoot().setOnClickListener(view -> noOp(view));
    }

    private static final void noOp(View v) {}

    private final void setUpgradeVisible(boolean visible) {
        // INVISIBLE keeps the indicator's layout space, unlike the GONE used for the upgrade icon.
        binding.indicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void bindItem(final SelectableVaultItem item) {
        binding.title.setText(item.getTitle());
        setUpgradeVisible(item.isIndicatorVisible());

        View upgradeIcon = binding.upgradeIcon;
        // The upgrade icon appears only when the access type equals UpgradeRequired, and is GONE
        // otherwise.
        upgradeIcon.setVisibility(
                Intrinsics.areEqual(item.getAccessType(), VaultAccessType.UpgradeRequired.INSTANCE) ? View.VISIBLE : View.GONE
        );

        // Both branches set every enabled state and the click listener, so nothing carries over
        // from the row's previous binding.
        if (item.isEnabled()) {
            binding.icon.setEnabled(true);
            binding.title.setEnabled(true);
            binding.indicator.setEnabled(true);
            binding.getRoot().setOnClickListener(view -> onItemClicked(this, item, view));
        } else {
            disableActions();
        }
    }

    private static final void onItemClicked(VaultItemViewHolder this$0, SelectableVaultItem item, View v) {
        this$0.actionCallback.onVaultClicked(item);
    }

    @Override
    public void bind(Object obj) {
        // Throws ClassCastException if handed anything other than a SelectableVaultItem.
        bindItem((SelectableVaultItem) obj);
    }
}
