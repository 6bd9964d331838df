/*
 * Screen that shows a snippet preview and one edit field used to fill the snippet's variables one
 * at a time, driven by SnippetVariableSetupPresenter through the SnippetVariableSetupView
 * callbacks. The presenter is built from navigation arguments (snippet, session id,
 * execute-immediately flag, source) and calls back into the view methods, each of which does its
 * UI work inside repeatOnCreated or repeatOnStarted. Every UI step goes through the binding, which
 * exists only between onCreateView and onDestroyView. Typing flows back through a TextWatcher into
 * the current VariableInfo and then to presenter.onVariableValueChanged. The flow ends by setting
 * an activity result and finishing the host activity.
 */
package com.server.auditor.ssh.client.fragments.snippets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.navigation.NavArgsLazy
import app.binding.SnippetVariableSetupBinding
import app.util.KeyboardUtils
import app.util.ThemeUtils
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.snippets.SnippetVariableSetupView
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.snippet.SnippetSourceOrigin
import com.server.auditor.ssh.client.presenters.snippets.SnippetVariableSetupPresenter
import com.server.auditor.ssh.client.widget.textview.TextRoundedBgAnnotation
import kotlin.math.roundToInt
import lifecycle.repeatOnCreated
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.MoxyKtxDelegate
import terminalsettings.FontProvider
import app.snippet.picker.SnippetVariableSetupArgs

class SnippetVariableSetup : MvpAppCompatFragment(), SnippetVariableSetupView {
    companion object

    /**
     * Lazy because requireContext only works once the fragment is attached; it reads the font
     * choice from the app's stored preferences.
     */
    private val typefaceProvider: FontProvider by lazy {
        FontProvider(requireContext(), TermiusStorage.getInstance().getPreferences())
    }

    // Accent color at 25% alpha
    private val accentColor by lazy {
        // 255 × 0.25 = 63.75, which roundToInt turns into an alpha of 64.
        ColorUtils.setAlphaComponent(
            ThemeUtils.resolveThemeColor(requireContext(), R.attr.colorAccent),
            63.75.roundToInt()
        )
    }

    /**
     * mutate() gives this fragment its own drawable state, so changes to the drawable don't leak
     * into other users of the same resource; the result is null if the resource can't be loaded.
     */
    private val unfilledBackground by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.snippet_variable_unfilled_bg)
            ?.mutate()
    }

    /**
     * The left, mid and right pieces are applied together with unfilledBackground in
     * setAnnotationStyle.
     */
    private val unfilledLeftBackground by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.snippet_variable_unfilled_left_bg)
            ?.mutate()
    }

    private val unfilledMidBackground by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.snippet_variable_unfilled_mid_bg)
            ?.mutate()
    }

    private val unfilledRightBackground by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.snippet_variable_unfilled_right_bg)
            ?.mutate()
    }

    /**
     * Holds the watcher from the last bindVariable call so the next call can detach it before
     * loading another variable.
     */
    private var variableTextWatcher: TextWatcher? = null
    private var binding: SnippetVariableSetupBinding? = null
    /**
     * Reads the fragment's arguments on first access to value, which throws if the fragment has no
     * arguments.
     */
    private val argsLazy: NavArgsLazy<SnippetVariableSetupArgs> =
        NavArgsLazy(SnippetVariableSetupArgs::class, ArgumentsBundleProvider(this))
    /**
     * The factory reads the navigation args, so the presenter cannot be created before the
     * fragment's arguments are set.
     */
    private val presenterDelegate =
        MoxyKtxDelegate(
            mvpDelegate,
            SnippetVariableSetupPresenter::class.java.name + ".presenter",
            {
                val args = this.getArgsInstance()
                SnippetVariableSetupPresenter(
                    args.snippet,
                    args.sessionId,
                    args.executeImmediately,
                    args.snippetSource
                )
            })
    private val presenter: SnippetVariableSetupPresenter by presenterDelegate

    /**
     * Uses the edit field's window token, so it needs a live binding.
     */
    private fun hideKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(getBinding().snippetVariableEditText.getWindowToken(), 0)
    }

    override fun setupView() {
        repeatOnCreated {
            setupTitleAndRunButton()
            setupOutputView()
            setupClickListeners()
        }
    }

    private fun setupTitleAndRunButton() {
        getBinding().toolbarLayout.title.setText(this.getString(R.string.snippet_variable_setup_title))
        getBinding().toolbarLayout.moreButton.visibility = View.GONE
        getBinding().toolbarLayout.saveButton.visibility = View.GONE
        // The continue variant removes every compound drawable; the other branch puts the play
        // icon on the left with the run label.
        if (getArgsInstance().showContinueTitle) {
            getBinding().runButton.setCompoundDrawablesWithIntrinsicBounds(
                null as Drawable?,
                null as Drawable?,
                null as Drawable?,
                null as Drawable?
            )
            getBinding().runButton.setText(this.getString(R.string.continue_title))
        } else {
            getBinding().runButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_play,
                0,
                0,
                0
            )
            getBinding().runButton.setText(this.getString(R.string.run))
        }

        getBinding().toolbarLayout.backButton.setOnClickListener { presenter.onBackPressed() }
    }

    private fun setupClickListeners() {
        getBinding().runButton.setOnClickListener { presenter.onRunClicked() }
        getBinding().actionButton.setOnClickListener { presenter.onNextClicked() }
    }

    private fun setupOutputView() {
        // A transparent highlight stops clicked spans from being tinted, and LinkMovementMethod
        // lets clickable spans in the preview get touch events.
        getBinding().snippetPreviewText.highlightColor = Color.TRANSPARENT
        getBinding().snippetPreviewText.movementMethod = LinkMovementMethod.getInstance()
        typefaceProvider.getTypeface()?.let {
            getBinding().snippetPreviewText.setTypeface(it)
        }
    }

    private fun getArgsInstance(): SnippetVariableSetupArgs {
        return argsLazy.value
    }

    /**
     * Throws when called before onCreateView or after onDestroyView, so view callbacks must only
     * touch the UI while the view exists.
     */
    private fun getBinding(): SnippetVariableSetupBinding {
        val current = this.binding
        if (current == null) {
            throw IllegalStateException()
        } else {
            return current
        }
    }

    override fun setDoneButtonLabel(isDone: Boolean) {
        repeatOnStarted {
            getBinding().actionButton.setText(if (isDone) R.string.done else R.string.next)
        }
    }

    override fun invalidateOutput() {
        repeatOnStarted {
            getBinding().snippetPreviewText.postInvalidate()
        }
    }

    /**
     * A selected span gets the translucent accent background, and a filled or selected one gets no
     * drawables. Only an unfilled, unselected span shows the four unfilled drawables; for example
     * isSelected=false and isFilled=false gives a null background color plus all four drawables.
     */
    override fun setAnnotationStyle(span: TextRoundedBgAnnotation, isSelected: Boolean, isFilled: Boolean) {
        repeatOnStarted {
            span.setBackgroundColor(
                if (isSelected) accentColor else null
            )
            if (isFilled || isSelected) {
                span.setDrawable(null)
                span.setDrawableLeft(null)
                span.setDrawableMid(null)
                span.setDrawableRight(null)
            } else {
                span.setDrawable(unfilledBackground)
                span.setDrawableLeft(unfilledLeftBackground)
                span.setDrawableMid(unfilledMidBackground)
                span.setDrawableRight(unfilledRightBackground)
            }
        }
    }

    /**
     * Sets RESULT_CANCELED on the host activity and finishes it.
     */
    override fun closeWithoutResult() {
        repeatOnCreated {
            val activity = requireActivity()
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }

    /**
     * When hiding, the presenter is told first and the keyboard is dismissed before the layout
     * goes to GONE.
     */
    override fun setEditLayoutVisible(isVisible: Boolean) {
        repeatOnStarted {
            if (!isVisible) {
                presenter.onEditLayoutHidden()
                hideKeyboard()
            }
            getBinding().snippetVariableEditTextLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun setOutputText(editableText: Editable) {
        repeatOnStarted {
            // SPANNABLE keeps the annotation spans in the text so setAnnotationStyle and
            // invalidateOutput can restyle them in place.
            getBinding().snippetPreviewText.setText(editableText, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * The caller reads the result back under these exact extra keys, so renaming a key breaks the
     * handoff.
     */
    override fun finishWithResult(snippet: SnippetItem, sessionId: Int, executeImmediately: Boolean, snippetSourceOrigin: SnippetSourceOrigin) {
        repeatOnStarted {
            val activity = requireActivity()
            val intent = Intent()
            intent.putExtra("snippetItemExtraKey", snippet)
            intent.putExtra("sessionIdExtraKey", sessionId)
            intent.putExtra("executeSnippetImmediatelyExtraKey", executeImmediately)
            intent.putExtra("snippetSourceOriginExtraKey", snippetSourceOrigin)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    override fun cancelAndClose() {
        repeatOnStarted {
            val activity = requireActivity()
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }

    override fun setActionButtonVisible(isVisible: Boolean) {
        repeatOnStarted {
            getBinding().actionButton.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun setContinueEnabled(isEnabled: Boolean) {
        repeatOnStarted {
            getBinding().runButton.setEnabled(isEnabled)
        }
    }

    override fun bindVariable(variableInfo: SnippetVariableSetupPresenter.VariableInfo) {
        repeatOnStarted {
            // Detaching the old watcher before setText stops the new text from being written into
            // the previous VariableInfo and from calling onVariableValueChanged for it.
            getBinding().snippetVariableEditText.removeTextChangedListener(variableTextWatcher)
            getBinding().snippetVariableEditTextLayout.hint = variableInfo.getHint()
            getBinding().snippetVariableEditText.setText(variableInfo.getValue())
            // Puts the cursor at the end of the loaded value, or at 0 when the text is null.
            getBinding().snippetVariableEditText.setSelection(getBinding().snippetVariableEditText.getText()?.length ?: 0)

            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    // Each edit is stored on this VariableInfo right away, before the presenter is
                    // told.
                    variableInfo.setValue(editable.toString())
                    presenter.onVariableValueChanged()
                }
            }
            getBinding().snippetVariableEditText.addTextChangedListener(watcher)
            variableTextWatcher = watcher
            // The IME Next action or an Enter key-down counts as pressing Next and consumes the
            // event; any other action or key event is left to the default handling.
            getBinding().snippetVariableEditText.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                    (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    presenter.onNextClicked()
                    true
                } else {
                    false
                }
            }

            // Shows the keyboard again for each newly bound variable.
            KeyboardUtils.showKeyboard(getBinding().snippetVariableEditText)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        this.binding = SnippetVariableSetupBinding.inflate(inflater, container, false)
        val root: ConstraintLayout = getBinding().root
        return root
    }

    override fun onDestroyView() {
        // Dropping the binding releases the views after destruction, so any later getBinding call
        // throws instead of touching dead views.
        this.binding = null as SnippetVariableSetupBinding?
        super.onDestroyView()
    }
}
