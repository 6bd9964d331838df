package lannovio;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Holds the builder of a dialog that a screen sets up before showing it.
 */
public class DialogWrapper {

    private final MaterialAlertDialogBuilder builder;

    public DialogWrapper(MaterialAlertDialogBuilder builder) {
        this.builder = builder;
    }

    public MaterialAlertDialogBuilder getBuilder() {
        return builder;
    }
}
