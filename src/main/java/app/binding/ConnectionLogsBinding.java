/*
 * Binds a connection log screen to typed fields: the root ConstraintLayout, a button Flow, the log
 * text and its ScrollView, a status message, edit-host and start-over buttons, and three
 * guidelines. No inflate method is offered, so callers pass an already-inflated root to bind. bind
 * checks nine child IDs one after another before it builds the object. If a child is missing, the
 * chain stops at the first gap and raises NullPointerException naming that ID. A root of another
 * type passes every lookup and then fails at the ConstraintLayout cast.
 */
package app.binding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import views.ViewBindingHelper;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

/**
 * @noinspection unused
 */
public final class ConnectionLogsBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Flow bottomButtons;

    @NonNull
    public final AppCompatTextView connectionLogsOutput;

    @NonNull
    public final ScrollView connectionLogsScrollView;

    @NonNull
    public final MaterialButton editHostButton;

    @NonNull
    public final Guideline endGuide;

    @NonNull
    public final Guideline startGuide;

    @NonNull
    public final MaterialButton startOverButton;

    @NonNull
    public final AppCompatTextView statusMessage;

    @NonNull
    public final Guideline topGuide;

    private ConnectionLogsBinding(@NonNull ConstraintLayout rootView, @NonNull Flow bottomButtons,
                                  @NonNull AppCompatTextView connectionLogsOutput,
                                  @NonNull ScrollView connectionLogsScrollView,
                                  @NonNull MaterialButton editHostButton, @NonNull Guideline endGuide,
                                  @NonNull Guideline startGuide, @NonNull MaterialButton startOverButton,
                                  @NonNull AppCompatTextView statusMessage, @NonNull Guideline topGuide) {
        this.rootView = rootView;
        this.bottomButtons = bottomButtons;
        this.connectionLogsOutput = connectionLogsOutput;
        this.connectionLogsScrollView = connectionLogsScrollView;
        this.editHostButton = editHostButton;
        this.endGuide = endGuide;
        this.startGuide = startGuide;
        this.startOverButton = startOverButton;
        this.statusMessage = statusMessage;
        this.topGuide = topGuide;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConnectionLogsBinding bind(@NonNull View rootView) {
        // id holds the first required view that was not found
        int id;
        // The labeled block is what lets a failed check at any depth fall through to the single
        // throw below.
        missingId: {
            id = R.id.bottom_buttons;
            Flow bottomButtons = ViewBindingHelper.findChildViewById(rootView, id);
            if (bottomButtons != null) {
                id = R.id.connection_logs_output;
                AppCompatTextView connectionLogsOutput = ViewBindingHelper.findChildViewById(rootView, id);
                if (connectionLogsOutput != null) {
                    id = R.id.connection_logs_scroll_view;
                    ScrollView connectionLogsScrollView = ViewBindingHelper.findChildViewById(rootView, id);
                    if (connectionLogsScrollView != null) {
                        id = R.id.edit_host_button;
                        MaterialButton editHostButton = ViewBindingHelper.findChildViewById(rootView, id);
                        if (editHostButton != null) {
                            id = R.id.end_guide;
                            Guideline endGuide = ViewBindingHelper.findChildViewById(rootView, id);
                            if (endGuide != null) {
                                id = R.id.start_guide;
                                Guideline startGuide = ViewBindingHelper.findChildViewById(rootView, id);
                                if (startGuide != null) {
                                    id = R.id.start_over_button;
                                    MaterialButton startOverButton = ViewBindingHelper.findChildViewById(rootView, id);
                                    if (startOverButton != null) {
                                        id = R.id.status_message;
                                        AppCompatTextView statusMessage = ViewBindingHelper.findChildViewById(rootView, id);
                                        if (statusMessage != null) {
                                            id = R.id.top_guide;
                                            Guideline topGuide = ViewBindingHelper.findChildViewById(rootView, id);
                                            if (topGuide != null) {
                                                // The cast happens only here, after all nine
                                                // children were found.
                                                return new ConnectionLogsBinding((ConstraintLayout) rootView,
                                                        bottomButtons, connectionLogsOutput, connectionLogsScrollView,
                                                        editHostButton, endGuide, startGuide, startOverButton,
                                                        statusMessage, topGuide);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when one of the nine searches returned null.
            break missingId;
        }
        // Builds the message from the resource name of whatever id was last assigned.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
