package envvariables

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Lifecycle
import app.di.ServiceLocator
import app.history.PairListJsonConverter
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ProxyEditorView
import com.server.auditor.ssh.client.presenters.CreateVariablePresenter
import contracts.ProxyEditorContract
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Adds or edits one environment variable of a host's SSH settings: a name and a value, both
 * required. Save hands the variable to the listener and goes back to the settings.
 */
class EnvironmentVariableFragment : MvpAppCompatFragment(), ProxyEditorView, ProxyEditorContract {

    private val presenter by moxyPresenter {
        val variable = PairListJsonConverter(ServiceLocator.jsonConfig)
            .fromJson(arguments?.getString(KEY_VARIABLE)).firstOrNull()
        CreateVariablePresenter(variable?.first.orEmpty(), variable?.second.orEmpty())
    }
    private var onVariableSaved: ((Pair<String, String>) -> Unit)? = null
    private var saveEnabled = true

    companion object {
        private const val KEY_VARIABLE = "variable"
    }

    /**
     * The variable to edit as the SSH settings keep it: a JSON object with its one name and value.
     */
    fun setVariable(variable: String) {
        arguments = bundleOf(KEY_VARIABLE to variable)
    }

    fun setOnVariableSavedListener(listener: (Pair<String, String>) -> Unit) {
        onVariableSaved = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.environment_variable, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun getTitleResId() = R.string.env_variable_title

    /** Sets the fields up (the presenter's first command). */
    override fun close() {
        nameLayout().editText!!.doAfterTextChanged { presenter.onNameChanged(it.toString()) }
        valueLayout().editText!!.doAfterTextChanged { presenter.onValueChanged(it.toString()) }
    }

    /** Shows the name. */
    override fun showError(errorMessage: String) {
        nameLayout().editText!!.setText(errorMessage)
    }

    /** Shows the value. */
    override fun showMessage(message: String) {
        valueLayout().editText!!.setText(message)
    }

    /** Marks the name as required, or clears the mark. */
    override fun setProgressVisible(visible: Boolean) {
        nameLayout().error = if (visible) getString(R.string.required_field) else null
    }

    /** Marks the value as required, or clears the mark. */
    override fun setSaveEnabled(enabled: Boolean) {
        valueLayout().error = if (enabled) getString(R.string.required_field) else null
    }

    /** Turns the save action on or off. */
    override fun setFormEnabled(enabled: Boolean) {
        saveEnabled = enabled
        requireActivity().invalidateOptionsMenu()
    }

    /** The variable passed the checks: hand it over and go back. */
    override fun showData(data: Pair<String, String>) {
        onVariableSaved?.invoke(data)
        parentFragmentManager.popBackStack()
    }

    private fun nameLayout() = ViewCompat.requireViewById<TextInputLayout>(requireView(), R.id.env_variable_name_layout)

    private fun valueLayout() = ViewCompat.requireViewById<TextInputLayout>(requireView(), R.id.env_variable_value_layout)

    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.editor_menu, menu)
        }

        override fun onPrepareMenu(menu: Menu) {
            menu.findItem(R.id.save)?.isEnabled = saveEnabled
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            if (menuItem.itemId != R.id.save) {
                return false
            }
            presenter.validateFields()
            return true
        }
    }
}
