package editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.di.DependencyContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel
import com.server.auditor.ssh.client.models.connections.Connection
import contracts.ProxyEditorContract

/**
 * A form of a local terminal's alias. Saving renames the stored local host set through
 * setConnection, or adds a local host (in the group of the "group_id" argument) when there is none.
 */
abstract class LocalConnectionEditorFragment : Fragment(), ProxyEditorContract {

    private var editedConnection: Connection? = null
    private var aliasInput: EditText? = null

    fun setConnection(connection: Connection) {
        editedConnection = connection
        aliasInput?.setText(connection.alias)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.local_connection_editor, container, false)
        val input = view.findViewById<EditText>(R.id.local_alias_input)!!
        aliasInput = input
        if (savedInstanceState == null) {
            input.setText(editedConnection?.alias)
        }
        view.findViewById<View>(R.id.local_save_button)!!.setOnClickListener { save() }
        return view
    }

    override fun onDestroyView() {
        aliasInput = null
        super.onDestroyView()
    }

    private fun save() {
        val alias = aliasInput?.text?.toString()?.trim().orEmpty()
            .ifEmpty { getString(R.string.local_alias_hint) }
        val container = DependencyContainer.getInstance()
        val hostsDbAdapter = container.hostsDbAdapter
        val stored = editedConnection?.takeIf { it.id > 0 }?.let { hostsDbAdapter.getItemByLocalId(it.id) }
        if (stored != null) {
            stored.title = alias
            hostsDbAdapter.editByLocalId(stored.idInDatabase, stored)
        } else {
            val host = HostDBModel(alias, null)
            host.localConfigId = container.localConfigDbAdapter.add(LocalConfigDBModel(editedConnection?.localProperties?.localPath))
            arguments?.takeIf { it.containsKey(KEY_GROUP_ID) }?.let { host.groupId = it.getLong(KEY_GROUP_ID) }
            hostsDbAdapter.add(host)
        }
        parentFragmentManager.popBackStack()
    }

    companion object {
        private const val KEY_CONNECTION = "connection_bundle"
        private const val KEY_GROUP_ID = "group_id"

        fun withConnection(fragment: Fragment, connection: Connection): Fragment {
            val args = fragment.arguments ?: Bundle()
            args.putParcelable(KEY_CONNECTION, connection)
            fragment.arguments = args
            return fragment
        }
    }
}
