/*
 * Shows a bottom sheet with three options and reports the tapped one to the callback given at
 * construction, as a zero-based index from 0 to 2. The sheet then closes itself. Layout inflation
 * goes through a generated binding. Each option's click listener forwards to a static handler that
 * calls the callback first and then dismisses.
 */
package app.terminals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import binding.ChoiceBottomSheetBinding;

public final class ChoiceBottomSheetDialog extends BottomSheetDialog {

    private final Callback callback;

    public interface Callback {

        void onOptionSelected(int index);
    }

    public ChoiceBottomSheetDialog(Context context, Callback callback) {
        super(context);
        this.callback = callback;

        ChoiceBottomSheetBinding binding = ChoiceBottomSheetBinding.inflate(LayoutInflater.from(context));
        setContentView(binding.getRoot());

        binding.firstOption.setOnClickListener(view -> onFirstItemClicked(this, view));
        binding.secondOption.setOnClickListener(view -> onSecondItemClicked(this, view));
        binding.thirdOption.setOnClickListener(view -> onThirdItemClicked(this, view));
    }

    /**
     * The callback runs before dismiss, so the receiver gets the choice while the dialog is still
     * showing.
     */
    private static final void onFirstItemClicked(ChoiceBottomSheetDialog it, View view) {
        it.callback.onOptionSelected(0);
        it.dismiss();
    }

    private static final void onSecondItemClicked(ChoiceBottomSheetDialog it, View view) {
        it.callback.onOptionSelected(1);
        it.dismiss();
    }

    private static final void onThirdItemClicked(ChoiceBottomSheetDialog it, View view) {
        it.callback.onOptionSelected(2);
        it.dismiss();
    }
}
