package com.server.auditor.ssh.client.fragments.connection;

/**
 * UI adapter for one binding that draws a connection flow step.
 */
public abstract interface ConnectionStepView {
    
    /**
     * Called once per view to attach click and editor handlers to the binding.
     */
    public abstract void bindListeners();
    
    /**
     * Draws the given connection flow step.
     */
    public abstract void showStep(NewConnectionFlowDialog.ConnectionFlowStep step);
    
    /**
     * Enables the step's input controls.
     */
    public abstract void enableInput();
    
    /**
     * Disables the step's input controls.
     */
    public abstract void disableInput();
    
    /**
     * Passes the step's interactive input field to the callback.
     */
    public abstract void withInteractiveField(kotlin.jvm.functions.Function1<? super android.widget.EditText, kotlin.Unit> callback);
    
    /**
     * Shows or hides the edit host action.
     */
    public abstract void setEditHostVisible(boolean visible);
    
    /**
     * Runs the callback if the step supports it.
     */
    public abstract void runAction(kotlin.jvm.functions.Function0<kotlin.Unit> callback);
    
    /**
     * Default no-op implementations.
     */
    public static abstract class Defaults {
        
        /**
         * Each default ignores its arguments, so a step that delegates here has no input to
         * toggle, no field to offer and no edit host action.
         */
        public static void enableInput(ConnectionStepView $this) {
        }
        
        public static void disableInput(ConnectionStepView $this) {
        }
        
        public static void withInteractiveField(ConnectionStepView $this,
                kotlin.jvm.functions.Function1<? super android.widget.EditText, kotlin.Unit> callback) {
        }
        
        public static void setEditHostVisible(ConnectionStepView $this, boolean visible) {
        }
        
        /**
         * The default drops the callback without running it. Steps that support actions override
         * this to invoke it.
         */
        public static void runAction(ConnectionStepView $this,
                kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        }
    }
}
