/*
 * Moxy drives this dialog fragment through the view interface. showState redraws the state line
 * and the Retry button, showStep fills the step container, and the Close, Retry, Edit host and
 * Start over taps go back to the presenter. The step container holds one child at a time. stepView
 * and stepType remember the view built for the last step, so a later step of the same class
 * updates that view in place instead of inflating a new one. A failure swaps in a log layout that
 * no step view owns. Every view call goes through binding, so it works only between onCreateView
 * and onDestroyView.
 */
package com.server.auditor.ssh.client.fragments.connection

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import app.binding.BiometricBinding
import app.binding.ConnectionFlowStepBinding
import app.binding.ConnectionLogsBinding
import app.binding.FingerprintBinding
import app.binding.HostInfoBinding
import app.binding.NewConnectionFlowDialogBinding
import app.binding.PasswordBinding
import com.google.android.material.textfield.TextInputEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.connection.NewConnectionFlowDialogView
import com.server.auditor.ssh.client.models.connections.Connection
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowQueue
import com.valmenex.termius.libtermius.wrappers.TypeOfCurrentConnection
import moxy.MvpAppCompatDialogFragment
import moxy.ktx.moxyPresenter

/**
 * The connection flow: the state of the connection that waits and the step it waits for (the host
 * key, a password or passphrase, a keyboard-interactive answer, the startup snippet, a biometric
 * approval), its log while it connects, and on failure the log with Retry, Edit host and Start
 * over. NewConnectionFlowActivity hosts it; closing it finishes the activity.
 */
class NewConnectionFlowDialog : MvpAppCompatDialogFragment(), NewConnectionFlowDialogView {

    /**
     * What the connection waits for, as the step below the state line shows it.
     */
    sealed class ConnectionFlowStep {
        /**
         * Carries the host, key type and fingerprint of the key being asked about, for the step
         * view built from FingerprintBinding.
         */
        class FingerprintState(val host: String, val keyType: String, val fingerprint: String) : ConnectionFlowStep()

        /** echo false: the text is a secret and is hidden while typed. */
        class InteractiveState(val prompt: String, val echo: Boolean) : ConnectionFlowStep()

        /** The connection's log, with Continue once it is connected. */
        class ConnectedState(
            val isContinueEnabled: Boolean,
            val logs: String,
            val isEditHostFocused: Boolean
        ) : ConnectionFlowStep()

        /**
         * Carries the snippet's variable name, its raw and resolved text, and an optional
         * highlighted form of it.
         */
        class HostSnippetStep(
            val variableName: String,
            val snippetText: String,
            val resolvedText: String,
            val highlightedText: CharSequence?
        ) : ConnectionFlowStep()

        /**
         * A singleton with no data; showStep compares step classes, so back-to-back biometric
         * steps reuse the same BiometricStepView.
         */
        object BiometricApprovalState : ConnectionFlowStep()

        /**
         * Never gets a step view: showStep sends it to showFailure, and createStepView throws for
         * it.
         */
        class FailedState(val log: String) : ConnectionFlowStep()
    }

    /**
     * The connection's state, as the state line's icon shows it.
     */
    sealed class ConnectionFlowCallback {
        /**
         * The states carry no data, and reinitialize tells them apart with is checks. Four of them
         * show progress, ErrorState alone shows Retry, and FingerprintState alone is passed as
         * true to FingerprintModeCoroutine.
         */
        object InitialState : ConnectionFlowCallback()
        object IdleState : ConnectionFlowCallback()
        object ConnectingState : ConnectionFlowCallback()
        object AuthenticatingState : ConnectionFlowCallback()
        object PendingApprovalState : ConnectionFlowCallback()
        object ProcessingState : ConnectionFlowCallback()
        object ConnectedState : ConnectionFlowCallback()
        object FingerprintState : ConnectionFlowCallback()
        object InteractiveState : ConnectionFlowCallback()
        object PasswordState : ConnectionFlowCallback()
        object KeyState : ConnectionFlowCallback()
        object KeyPassphraseState : ConnectionFlowCallback()
        object IdentityState : ConnectionFlowCallback()
        object SnippetState : ConnectionFlowCallback()
        object ErrorState : ConnectionFlowCallback()
        object BiometricApprovalState : ConnectionFlowCallback()
        object BiometricPendingState : ConnectionFlowCallback()
    }

    /**
     * moxyPresenter creates it lazily from PresenterFactory and Moxy keeps it while the dialog
     * fragment is recreated.
     */
    val presenter by moxyPresenter { PresenterFactory() }

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no destroyed views.
     */
    private var viewBinding: NewConnectionFlowDialogBinding? = null

    /**
     * Throws when called before onCreateView or after onDestroyView.
     */
    val binding: NewConnectionFlowDialogBinding
        get() = viewBinding ?: throw IllegalStateException()

    /**
     * The reuse path relies on an invariant: when stepType matches a non-failure step, stepView is
     * non-null. showFailure breaks the pair by setting a FailedState class with a null view, but
     * that class never matches, because showStep routes every FailedState away before the
     * comparison.
     */
    private var stepView: ConnectionStepView? = null
    private var stepType: Class<*>? = null
    /**
     * Set by showConnection. It decides whether Edit host shows, and showStep applies it again to
     * each step, so a step view built later still gets it.
     */
    private var isSavedHost = false

    /**
     * Touches outside the dialog do not cancel it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { setCanceledOnTouchOutside(false) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = NewConnectionFlowDialogBinding.inflate(inflater, container, false)
        viewBinding = binding
        binding.closeButton.setOnClickListener { presenter.onCloseClicked() }
        // Retry is always wired, but reinitialize shows it only for ErrorState.
        binding.retryButton.setOnClickListener { presenter.onRetryClicked() }
        return binding.root
    }

    /**
     * The dialog takes the screen's width, so a step that changes does not change it.
     */
    override fun onStart() {
        super.onStart()
        // DialogFragment shows its dialog in onStart, so the window is there to resize at this
        // point.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        // Both step fields are cleared along with the binding. If stepType were kept, a same-class
        // step after the view is recreated would hit stepView!! on null. Clearing it makes that
        // step inflate a fresh view in the new container instead.
        viewBinding = null
        stepView = null
        stepType = null
        super.onDestroyView()
    }

    /**
     * Back closes the dialog as Close does.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back ends the flow through the same presenter call as the Close button.
        presenter.onCloseClicked()
    }

    override fun showConnection(connectionType: TypeOfCurrentConnection, title: String) {
        isSavedHost = connectionType is TypeOfCurrentConnection.SavedHost
        binding.stateView.setTitle(title)
        // Updates only a step view that is currently shown; a failure log already on screen keeps
        // its Edit host visibility.
        stepView?.setEditHostVisible(isSavedHost)
    }

    override fun showState(state: ConnectionFlowCallback) {
        // view is the fragment's root, which is null before onCreateView and after onDestroyView;
        // it is handed on together with the state.
        NonNullViewReinitAction(view, this, state).invoke()
    }

    /**
     * Draws the state: its icon, the fingerprint mode while a host key is asked, the progress while
     * the connection is under way, and Retry once it failed.
     */
    fun reinitialize(state: ConnectionFlowCallback) {
        IconStateUpdater(state, this).update()
        FingerprintModeCoroutine(state is ConnectionFlowCallback.FingerprintState, this).run()
        // setProgressVisible also checks isCollapsed, so a ConnectingState that arrives after
        // collapse leaves the progress hidden.
        binding.stateView.setProgressVisible(
            state is ConnectionFlowCallback.ConnectingState
                    || state is ConnectionFlowCallback.AuthenticatingState
                    || state is ConnectionFlowCallback.ProcessingState
                    || state is ConnectionFlowCallback.BiometricPendingState
        )
        // Every state other than ErrorState hides Retry, so Retry disappears as soon as a new
        // attempt reports a state.
        binding.retryButton.visibility = if (state is ConnectionFlowCallback.ErrorState) View.VISIBLE else View.GONE
    }

    fun setIcon(icon: Drawable) {
        binding.stateView.setIcon(icon)
    }

    override fun showStep(step: ConnectionFlowStep) {
        if (step is ConnectionFlowStep.FailedState) {
            showFailure(step)
        } else {
            // Example: two InteractiveState prompts in a row. The first inflates a
            // PasswordStepView; the second finds stepType equal to its class and reuses that view.
            // A following ConnectedState has a different class, so createStepView clears the
            // container and builds a new view.
            val view = if (stepType == step.javaClass) stepView!! else createStepView(step)
            view.showStep(step)
            view.setEditHostVisible(isSavedHost)
            // The masking is set on every interactive step, because a reused field may move from a
            // hidden prompt (echo false) to a visible one (echo true); null shows the text
            // plainly.
            if (step is ConnectionFlowStep.InteractiveState) {
                view.withInteractiveField { field ->
                    field.transformationMethod = if (step.echo) null else PasswordTransformationMethod.getInstance()
                }
            }
        }
        RootLayoutRefresher(this).invoke()
    }

    private fun createStepView(step: ConnectionFlowStep): ConnectionStepView {
        val container = binding.stepContainer
        // Drops the previous step's views before the new binding inflates and attaches itself to
        // the container.
        container.removeAllViews()
        val view = when (step) {
            is ConnectionFlowStep.FingerprintState ->
                FingerprintStepView(FingerprintBinding.inflate(layoutInflater, container, true), presenter)
            is ConnectionFlowStep.InteractiveState -> {
                val passwordBinding = PasswordBinding.inflate(layoutInflater, container, true)
                TextFieldInitializer(passwordBinding.interactiveInputField)
                PasswordStepView(passwordBinding, presenter)
            }
            is ConnectionFlowStep.ConnectedState ->
                HostInfoStepView(HostInfoBinding.inflate(layoutInflater, container, true), presenter)
            is ConnectionFlowStep.HostSnippetStep ->
                HostSnippetStepView(ConnectionFlowStepBinding.inflate(layoutInflater, container, true), presenter)
            is ConnectionFlowStep.BiometricApprovalState ->
                BiometricStepView(BiometricBinding.inflate(layoutInflater, container, true), presenter)
            is ConnectionFlowStep.FailedState -> throw IllegalArgumentException()
        }
        // Listeners are bound once per new view; a reused view keeps the ones it already has.
        view.bindListeners()
        stepView = view
        stepType = step.javaClass
        return view
    }

    private fun showFailure(step: ConnectionFlowStep.FailedState) {
        val container = binding.stepContainer
        container.removeAllViews()
        // With stepView null, later showConnection calls leave this log alone; stepType keeps the
        // FailedState class, which never matches the reuse check.
        stepView = null
        stepType = step.javaClass
        val logsBinding = ConnectionLogsBinding.bind(layoutInflater.inflate(R.layout.connection_logs, container, false))
        container.addView(logsBinding.root)
        logsBinding.statusMessage.setText(R.string.connection_flow_failed)
        logsBinding.connectionLogsOutput.text = step.log
        // Posted so the scroll runs after the new log text is laid out; scrolling right away would
        // use the old height and stop short of the last lines.
        logsBinding.connectionLogsScrollView.post { logsBinding.connectionLogsScrollView.fullScroll(View.FOCUS_DOWN) }
        // Only a saved host has an editor to open.
        logsBinding.editHostButton.visibility = if (isSavedHost) View.VISIBLE else View.GONE
        logsBinding.editHostButton.setOnClickListener { presenter.onEditHostClicked() }
        logsBinding.startOverButton.setOnClickListener { presenter.onStartOverClicked() }
    }

    override fun showConnected(keepOpen: Boolean) {
        ConnectionOptionsCoroutine(binding.stateView.isCollapsed, this, keepOpen, true).run()
    }

    /**
     * The main screen opens the host's editor once this closes.
     */
    override fun openHostEditor(connection: Connection) {
        NewConnectionFlowQueue.setHostToEdit(connection)
        activity?.finish()
    }

    override fun closeAndStartOver(connectionType: TypeOfCurrentConnection) {
        StartOverCoroutine(connectionType, this).run()
    }

    override fun closeDialog(animate: Boolean) {
        // overridePendingTransition right after finish sets the activity's exit animation: no
        // enter animation and a fade-out for the closing screen.
        activity?.finish()
        if (animate) {
            activity?.overridePendingTransition(0, R.anim.fadeout)
        }
    }

    companion object {
        /**
         * Measures the dialog again after its step changed.
         */
        @JvmStatic
        fun refreshLayout(root: View) {
            root.requestLayout()
        }

        /**
         * One line of text without suggestions, sent with the keyboard's Done action.
         */
        @JvmStatic
        fun configureTextField(textInputField: TextInputEditText) {
            // The flags are OR-ed: the text class plus the no-suggestions flag, so the keyboard
            // offers no words for a prompt's answer.
            textInputField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            textInputField.imeOptions = EditorInfo.IME_ACTION_DONE
            // Takes focus so the user can type the answer at once.
            textInputField.requestFocus()
        }
    }
}
