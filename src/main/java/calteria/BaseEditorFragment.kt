package calteria

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.di.DependencyContainer
import app.sync3.GroupSettingsResolver
import app.terminal.scheme.TerminalSchemeRegistry
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.presenters.BaseConfigEditorPresenter
import com.server.auditor.ssh.client.widget.editors.ConfigPortEditorLayout
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout
import editorstate.EditorStateProvider
import moxy.MvpDelegate
import moxy.MvpDelegateHolder
import moxy.MvpView
import root.RootFragment
import xk.EditorStateListener

typealias BaseConfigEditorFragment = BaseEditorFragment<SshProperties>

/**
 * A section of a host or group editor (SSH or Telnet) on views that the root screen inflates: it
 * keeps the config it edits, the group it inherits from, and the editors that follow the plan and
 * vault. It is not a Fragment: the root creates one on each of its views and calls [onCreate];
 * [onDestroyView] detaches it with that view, while its presenter lives on to take what a picker
 * opened from it hands back, until the root calls [onDestroy]. The section is on when its switch
 * is; only then are its settings saved.
 */
abstract class BaseEditorFragment<T : ConnectionRemoteProperties>(
    protected val context: Context,
    protected val rootFragment: RootFragment,
    protected val fragmentManager: FragmentManager,
    protected var model: GroupDBModel?,
    @Suppress("UNUSED_PARAMETER") binding: Any
) : MvpDelegateHolder, MvpView {

    private val delegate = MvpDelegate<BaseEditorFragment<T>>(this)
    private var sectionEnabled = false

    var config: T? = null
    protected val editors = mutableListOf<EditorStateListener>()
    protected val editorStateProvider = EditorStateProvider()
    protected val groupSettingsResolver = GroupSettingsResolver

    protected abstract val configEditorPresenter: BaseConfigEditorPresenter<*>
    abstract val identityEditorLayout: IdentityEditorLayout
    abstract val configPortEditorLayout: ConfigPortEditorLayout

    protected val defaultColorScheme: String
        get() = TermiusStorage.getInstance().preferences.getString("color_scheme_settings", null)
            ?: TerminalSchemeRegistry.getDefaultScheme().name

    protected val enteredPort: String?
        get() = configPortEditorLayout.getPort()

    override fun getMvpDelegate(): MvpDelegate<*> = delegate

    /**
     * Creates the presenter and shows the config: first the editors are wired, then filled.
     */
    fun onCreate() {
        delegate.onCreate()
        delegate.onAttach()
        attachEditors()
        onFragmentCreated()
    }

    fun onDestroyView() {
        delegate.onDetach()
        delegate.onDestroyView()
    }

    fun onDestroy() {
        delegate.onDestroy()
    }

    protected abstract fun attachEditors()

    /**
     * Puts every paid editor in the state of the vault the item is in.
     */
    protected open fun onFragmentCreated() {
        val state = editorStateProvider.getState(model?.encryptedWith)
        for (editor in editors) {
            editor.setState(state)
        }
    }

    /**
     * The vault the item is in; null for the personal vault.
     */
    protected var vaultId: Long? = null

    fun storeId(vaultId: Long?) {
        this.vaultId = vaultId
        configEditorPresenter.storeId(vaultId)
    }

    open fun onGroupIdChanged(groupId: Long?) {
        model = groupId?.let { DependencyContainer.getInstance().groupDbAdapter.getItemByLocalId(it) }
    }

    /**
     * Progress and empty states are the root screen's; a section shows none.
     */
    open fun showLoading() {
    }

    open fun hideLoading() {
    }

    open fun showEmptyView() {
    }

    open fun hideEmptyView() {
    }

    open fun finishView() {
    }

    fun isSectionEnabled(): Boolean = sectionEnabled

    /**
     * The config as edited so far; null while none was loaded.
     */
    fun getCachedProperties(): T? = config

    protected fun setPasswordOption(enabled: Boolean) {
        sectionEnabled = enabled
    }

    protected fun hasUnsavedChanges(): Boolean = sectionEnabled

    protected fun setPortText(text: String) {
        configPortEditorLayout.setPort(text)
    }

    protected fun updateGroupModel(groupModel: GroupDBModel?) {
        model = groupModel
    }

    /**
     * The group's title when the value shown comes from the group; null otherwise.
     */
    protected fun getInheritedTitle(isInherited: Boolean): String? = if (isInherited) model?.title else null
}
