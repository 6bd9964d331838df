package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import contracts.ProxyEditorContract
import editing.SaveActionListener
import ui.EditorScreen

/**
 * Frame of the editor screens: puts the form in a scrolling container, offers the save action in
 * the options menu while the form allows saving, and checks edit permissions once the view exists.
 */
abstract class BaseEditorFragment : Fragment(), ProxyEditorContract, EditorScreen, SaveActionListener {

    /**
     * Called once the view exists; the editor watches its fields from here.
     */
    abstract fun setupTextWatchers()

    abstract fun isSaveDisabled(): Boolean

    abstract fun checkEditPermissions()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTextWatchers()
        checkEditPermissions()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.editor_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Runs again on every invalidateOptionsMenu, so the editor refreshes the save action that way.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.save)?.isEnabled = !isSaveDisabled()
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) {
            hideKeyboard()
            onSaveClicked()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    protected fun wrapInEditorLayout(content: View): View {
        val container = LayoutInflater.from(content.context).inflate(R.layout.editor_layout, null) as ViewGroup
        container.addView(content)
        return container
    }
}
