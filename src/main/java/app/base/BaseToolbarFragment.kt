package app.base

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

/**
 * Frame of a screen of the hub's content area that edits one item: the hub's toolbar shows its
 * title and a save action, and the content sits in the editor's scrolling container.
 */
abstract class BaseToolbarFragment : Fragment(), ProxyEditorContract {

    /**
     * The save action of the toolbar was tapped.
     */
    abstract fun saveMultiKey()

    /**
     * Whether the items the screen lists can be selected.
     */
    abstract fun isSelectionEnabled(): Boolean

    /**
     * The selection of the screen's items was cleared.
     */
    abstract fun onSelectionCleared()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.editor_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) {
            saveMultiKey()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    protected fun wrapContentView(content: View): View {
        val container = LayoutInflater.from(content.context).inflate(R.layout.editor_layout, null) as ViewGroup
        container.addView(content)
        return container
    }
}
