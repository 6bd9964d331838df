/*
 * Binds the key_share layout. inflate creates the tree, optionally attaches it and passes it to
 * bind, which resolves the six TextViews with findViewById and hands them with the root to the
 * private constructor. A lookup that returns null sends control out of the labeled block, and the
 * id still held names the missing view in the exception. Callers keep the instance and use its
 * fields, and getRoot gives the view to put on screen.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the key share sheet; each field is looked up once in bind and is never null
 * afterwards.
 */
public final class KeyShareBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView attachToAction;

    @NonNull
    public final TextView copyAction;

    @NonNull
    public final TextView exportToHostAction;

    @NonNull
    public final TextView saveAction;

    @NonNull
    public final TextView shareAction;

    @NonNull
    public final TextView shareDescription;

    private KeyShareBinding(@NonNull LinearLayout rootView, @NonNull TextView attachToAction,
                            @NonNull TextView copyAction, @NonNull TextView exportToHostAction,
                            @NonNull TextView saveAction, @NonNull TextView shareAction,
                            @NonNull TextView shareDescription) {
        this.rootView = rootView;
        this.attachToAction = attachToAction;
        this.copyAction = copyAction;
        this.exportToHostAction = exportToHostAction;
        this.saveAction = saveAction;
        this.shareAction = shareAction;
        this.shareDescription = shareDescription;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates key_share. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static KeyShareBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                          boolean attachToParent) {
        // Inflating against parent with false still gives the root parent's layout params;
        // attaching is left to addView, so it happens once and only on request.
        View root = inflater.inflate(R.layout.key_share, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the children up in field order and throws for the first one missing.
     */
    @NonNull
    public static KeyShareBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup. It is kept outside the block so the code after it
        // can name the view that failed, for example share_description when the first five are
        // found.
        int id;
        missingId: {
            id = R.id.attach_to_action;
            // findViewById also checks the root itself and returns null when no view in the tree
            // has the id.
            TextView attachToAction = rootView.findViewById(id);
            if (attachToAction == null) {
                break missingId;
            }

            id = R.id.copy_action;
            TextView copyAction = rootView.findViewById(id);
            if (copyAction == null) {
                break missingId;
            }

            id = R.id.export_to_host_action;
            TextView exportToHostAction = rootView.findViewById(id);
            if (exportToHostAction == null) {
                break missingId;
            }

            id = R.id.save_action;
            TextView saveAction = rootView.findViewById(id);
            if (saveAction == null) {
                break missingId;
            }

            id = R.id.share_action;
            TextView shareAction = rootView.findViewById(id);
            if (shareAction == null) {
                break missingId;
            }

            id = R.id.share_description;
            TextView shareDescription = rootView.findViewById(id);
            if (shareDescription == null) {
                break missingId;
            }

            // Reached only when all six lookups succeed; the cast throws ClassCastException if the
            // layout's root is not a LinearLayout.
            return new KeyShareBinding((LinearLayout) rootView, attachToAction, copyAction,
                    exportToHostAction, saveAction, shareAction, shareDescription);
        }
        // getResourceName turns the id into its full package:type/entry name, so the message shows
        // which entry the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
