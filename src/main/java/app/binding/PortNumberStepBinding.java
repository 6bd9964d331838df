/*
 * Holds the views of a port-number entry step: a ConstraintLayout root with a text field and its
 * TextInputLayout, a description, two buttons, a Flow helper and three Guidelines. Only bind is
 * provided, so the caller must already have the inflated root. bind looks up all nine children by
 * ID in a fixed order and either returns a fully populated binding or throws NullPointerException
 * naming the first absent ID. getRoot returns the same root that was passed to bind.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import views.ViewBindingHelper;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;

public final class PortNumberStepBinding {
    private final ConstraintLayout rootView;
    
    /**
     * Flow and Guideline are ConstraintLayout helper views. They are looked up and required like
     * visible widgets, so removing one from the layout makes bind throw.
     */
    public final Flow buttonsFlow;
    
    public final MaterialButton continueButton;
    
    public final Guideline endGuide;
    
    public final TextInputEditText portInputField;
    
    public final TextInputLayout portInputLayout;
    
    public final AppCompatTextView portNumberDescription;
    
    public final MaterialButton saveAndContinueButton;
    
    public final Guideline startGuide;
    
    public final Guideline topGuide;
    
    private PortNumberStepBinding(
        final ConstraintLayout rootView,
        final Flow buttonsFlow,
        final MaterialButton continueButton,
        final Guideline endGuide,
        final TextInputEditText portInputField,
        final TextInputLayout portInputLayout,
        final AppCompatTextView portNumberDescription,
        final MaterialButton saveAndContinueButton,
        final Guideline startGuide,
        final Guideline topGuide) {
        this.rootView = rootView;
        this.buttonsFlow = buttonsFlow;
        this.continueButton = continueButton;
        this.endGuide = endGuide;
        this.portInputField = portInputField;
        this.portInputLayout = portInputLayout;
        this.portNumberDescription = portNumberDescription;
        this.saveAndContinueButton = saveAndContinueButton;
        this.startGuide = startGuide;
        this.topGuide = topGuide;
    }
    
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
    
    
    public static PortNumberStepBinding bind(@NonNull final View rootView) {
        // Assigned before each lookup so the throw at the end reports the ID of whichever view
        // broke out of the block.
        int id;
        missingId: {
            id = R.id.buttons_flow;
            // The compiler does not check these casts. If a view with this ID exists but has
            // another type, a ClassCastException is raised here rather than the missing-view
            // error.
            final Flow buttonsFlow = (Flow) ViewBindingHelper.findChildViewById(rootView, id);
            if (buttonsFlow == null) {
                break missingId;
            }
            
            id = R.id.continue_button;
            final MaterialButton continueButton = (MaterialButton) ViewBindingHelper.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }
            
            id = R.id.end_guide;
            final Guideline endGuide = (Guideline) ViewBindingHelper.findChildViewById(rootView, id);
            if (endGuide == null) {
                break missingId;
            }
            
            // The field and its TextInputLayout are each looked up from rootView by their own IDs;
            // bind does not check that port_input_field sits inside port_input_layout.
            id = R.id.port_input_field;
            final TextInputEditText portInputField = (TextInputEditText) ViewBindingHelper.findChildViewById(rootView, id);
            if (portInputField == null) {
                break missingId;
            }
            
            id = R.id.port_input_layout;
            final TextInputLayout portInputLayout = (TextInputLayout) ViewBindingHelper.findChildViewById(rootView, id);
            if (portInputLayout == null) {
                break missingId;
            }
            
            id = R.id.port_number_description;
            final AppCompatTextView portNumberDescription =
                    (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
            if (portNumberDescription == null) {
                break missingId;
            }
            
            id = R.id.save_and_continue_button;
            final MaterialButton saveAndContinueButton = (MaterialButton) ViewBindingHelper.findChildViewById(rootView, id);
            if (saveAndContinueButton == null) {
                break missingId;
            }
            
            id = R.id.start_guide;
            final Guideline startGuide = (Guideline) ViewBindingHelper.findChildViewById(rootView, id);
            if (startGuide == null) {
                break missingId;
            }
            
            id = R.id.top_guide;
            final Guideline topGuide = (Guideline) ViewBindingHelper.findChildViewById(rootView, id);
            if (topGuide == null) {
                break missingId;
            }
            
            // Casting rootView to ConstraintLayout means a root of another type fails with
            // ClassCastException, but only after all nine lookups have passed.
            return new PortNumberStepBinding((ConstraintLayout) rootView, buttonsFlow, continueButton,
                    endGuide, portInputField, portInputLayout, portNumberDescription,
                    saveAndContinueButton, startGuide, topGuide);
        }
        // Example: if start_guide and top_guide were both absent, the lookup sequence breaks at
        // start_guide first, so the message ends with ":id/start_guide".
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(
                id)));
    }
}
