package editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.LocalConnectionEditorBinding
import app.di.DependencyContainer
import app.hosts.GroupSelectorFragment
import app.onboarding.screens.ToolbarController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.fragments.TagsManagerFragment
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.properties.LocalProperties
import contracts.ProxyEditorContract
import repositories.TagRepository

/**
 * A form of a local terminal: alias, group and tags. Saving writes the stored local host set
 * through setConnection, or adds a local host (in the group of the "group_id" argument) when there
 * is none.
 */
abstract class LocalConnectionEditorFragment : Fragment(), ProxyEditorContract {

    /**
     * The host the form saves to, and the local settings it keeps.
     */
    class HostModel {
        @JvmField
        var hostId: Long? = null
        @JvmField
        var localProperties: LocalProperties? = null
        @JvmField
        var isShared: Boolean = false
    }

    private var editedConnection: Connection? = null
    private var _binding: LocalConnectionEditorBinding? = null
    private val hostModel = HostModel()
    private var aliasText: String = ""
    private var group: GroupDBModel? = null
    private var tags: List<TagDBModel> = emptyList()
    private var loaded = false

    fun getBinding(): LocalConnectionEditorBinding = _binding ?: throw IllegalStateException()

    fun getHostModel(): HostModel = hostModel

    fun getAliasText(): String = aliasText

    fun getGroup(): GroupDBModel? = group

    fun setConnection(connection: Connection) {
        editedConnection = connection
        _binding?.localAliasInput?.setText(connection.alias)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (!loaded) {
            load()
        }
        val binding = LocalConnectionEditorBinding.inflate(inflater, container, false)
        _binding = binding
        binding.localAliasInput.setText(aliasText)
        binding.localGroup.text = group?.title ?: getString(R.string.host_form_no_group)
        binding.localGroup.setOnClickListener { openGroupSelector() }
        binding.tagsView.setTagsList(tags)
        binding.tagsView.setOnClickListener { openTagsManager() }
        binding.localSaveButton.setOnClickListener { saveConnection() }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Takes the hub's bottom bar over with nothing to show, so it hides on the form.
        ToolbarController().attach(requireActivity())
    }

    override fun onDestroyView() {
        readAlias()
        _binding = null
        super.onDestroyView()
    }

    /**
     * Reads the form into the host model and the alias, group and tags that saving uses.
     */
    fun prepareForSave() {
        readAlias()
        if (hostModel.localProperties == null) {
            hostModel.localProperties = LocalProperties(null)
        }
    }

    open fun saveConnection() {
        prepareForSave()
        val alias = aliasText.ifEmpty { getString(R.string.local_alias_hint) }
        val host = Host(null, alias, null, null, hostModel.localProperties, group, hostModel.isShared)
        val container = DependencyContainer.getInstance()
        container.getHostsApiAdapter(container.syncServiceHelper).saveHost(host, hostModel.hostId, getBinding().tagsView.tagsList)
        parentFragmentManager.popBackStack()
    }

    /**
     * The stored host of the connection, else the group of the arguments, fills the form once.
     */
    private fun load() {
        loaded = true
        val container = DependencyContainer.getInstance()
        val connection = editedConnection
        val stored = connection?.takeIf { it.id > 0 }?.let { container.hostsRepository.getHostById(it.id) }
        aliasText = connection?.alias.orEmpty()
        hostModel.localProperties = connection?.localProperties
        if (stored != null) {
            hostModel.hostId = stored.id
            hostModel.isShared = stored.isShared
            group = stored.group
            tags = TagRepository(container.tagHostDbAdapter, container.tagDbAdapter,
                container.tagHostApiAdapter, container.tagApiAdapter).getHostTags(stored.id)
        } else {
            arguments?.takeIf { it.containsKey(KEY_GROUP_ID) }?.let {
                group = container.groupDbAdapter.getItemByLocalId(it.getLong(KEY_GROUP_ID))
            }
        }
    }

    private fun readAlias() {
        _binding?.let { aliasText = it.localAliasInput.text.toString().trim() }
    }

    private fun openGroupSelector() {
        val fragment = GroupSelectorFragment.newInstance(null, group?.idInDatabase, group?.encryptedWith, false)
        fragment.setGroupSelectedListener { selected ->
            group = selected
            parentFragmentManager.popBackStack()
        }
        openPicker(fragment)
    }

    private fun openTagsManager() {
        val fragment = TagsManagerFragment.newInstance(tags.map { it.idInDatabase }.toLongArray())
        fragment.setOnTagsSelectedListener { selected -> tags = selected }
        openPicker(fragment)
    }

    private fun openPicker(fragment: Fragment) {
        readAlias()
        parentFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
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
