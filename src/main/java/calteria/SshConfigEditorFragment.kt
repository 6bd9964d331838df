/*
 * Edits the SSH settings of a host or group by binding a set of editor widgets to one
 * `SshProperties` object held as `config`, and keeps them in step with the group that settings are
 * inherited from. User actions on the widgets go to `SshConfigEditorPresenter` through
 * `configEditorPresenter`. The presenter answers through the `HostEditView` methods here, which
 * update the identity layout or open a picker that replaces `content_frame` on the back stack.
 * `attachEditors` wires the listeners. `onFragmentCreated` makes sure `config` exists and pushes
 * it to the widgets and the presenter. `onGroupChanged` and `resetTeamRestrictedFields` re-resolve
 * group settings and refresh the affected editors, and `getValidatedProperties` copies port and
 * mosh values back from the views before handing `config` out.
 */
package calteria

import android.animation.LayoutTransition
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.CompoundButton
import androidx.activity.result.ActivityResultLauncher
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.HostEditView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.NavigationLong
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.models.proxy.Proxy
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity as EntityEditor
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.presenters.SshConfigEditorPresenter
import com.server.auditor.ssh.client.widget.editors.AgentForwardingEditorLayout
import com.server.auditor.ssh.client.widget.editors.ConfigPortEditorLayout
import com.server.auditor.ssh.client.widget.editors.EnvironmentVariablesEditorLayout
import com.server.auditor.ssh.client.widget.editors.HostChainEditorLayout
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout
import com.server.auditor.ssh.client.widget.editors.MoshEditorLayout
import com.server.auditor.ssh.client.widget.editors.ProxyEditorLayout
import com.server.auditor.ssh.client.widget.editors.SnippetEditorLayout
import com.server.auditor.ssh.client.widget.sharingmodeselector.CredentialsModeSelectorView
import databinding.FragmentSshConfigEditorBinding
import editorstate.EditorState
import editorui.CharsetActionsListener
import editorui.ColorSchemeActionsListener
import envvariables.EnvironmentVariableFragment
import app.sync3.GroupSettingsResolver as GroupSshConfigResolver
import hostchain.HostChainArgs
import java.util.Optional
import app.identity.editor.IdentitySelectFragment
import app.identity.editor.KeySelectFragment
import app.identity.editor.KeychainFragment
import lifecycle.repeatOnStarted
import logging.ExceptionLogger
import moxy.ktx.moxyPresenter
import app.proxy.ui.EditProxyFragment
import root.RootFragment
import app.snippet.picker.SnippetsFragment
import com.server.auditor.ssh.client.fragments.snippets.SnippetEditorScreen
import snippets.SnippetClickListener
import app.terminal.scheme.TerminalSchemeRegistry
import app.charset.CharsetFragment
import app.charset.ColorSchemeSettingsFragment
import app.util.CoroutineUtils
import selection.ConflictItem as VaultFlowData

/**
 * Takes its collaborators from the caller. `activityLauncher` is used only to start the host chain
 * flow. A non-null `initialDestinationType` replaces the default `"host"` destination type.
 * `binding` supplies the editor views this class reads and writes.
 */
open class SshConfigEditorFragment(
    context: Context,
    rootFragment: RootFragment,
    fragmentManager: FragmentManager,
    private val activityLauncher: ActivityResultLauncher<Intent>,
    initialDestinationType: String?,
    model: GroupDBModel?,
    private val binding: FragmentSshConfigEditorBinding
) : BaseConfigEditorFragment(context, rootFragment, fragmentManager, model, binding),
    HostEditView {

    /**
     * Set by `initHostChain`. When there is no group, its header fills the host chain editor, and
     * when non-null it is passed into the host chain flow.
     */
    private var chainingHost: ChainingHost? = null
    /**
     * Set by `setHost`. It reaches the host chain flow only when `destinationType` is `"host"`.
     */
    private var hostId: Long? = null
    /**
     * Title of the current group, or empty when there is none. It is passed to the editors as the
     * name of the source of inherited values.
     */
    private var groupTitle: String = ""
    /**
     * A supplier rather than a stored string, so `openHostChainEditor` reads the name as it is at
     * the moment the screen opens.
     */
    private var destinationName: () -> String = { "" }
    /**
     * Compared with `"host"` in `openHostChainEditor` to decide whether the host id is sent. The
     * constructor may replace it.
     */
    private var destinationType: String = "host"
    /**
     * Both labels are resolved once at construction and swapped by `onToggleChecked` as the switch
     * changes.
     */
    private val sshLabel: String = context.getString(R.string.ssh)
    private val sshMoshLabel: String = context.getString(R.string.ssh_mosh)
    /**
     * Created through the moxy delegate and exposed to the base class only via
     * `configEditorPresenter`.
     */
    private val presenter by moxyPresenter { SshConfigEditorPresenter() }
    /**
     * Held as fields so that one listener instance is registered. Each only forwards to a private
     * handler, passing along this `binding`.
     */
    private val sshModeCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { button, isChecked -> onToggleChecked(binding, button, isChecked) }
    private val toggleRowClickListener = View.OnClickListener { view -> onToggleClicked(binding, view) }
    /**
     * Given to the identity and key pickers. They report the picked item, which is forwarded to
     * the presenter before the picker is popped.
     */
    private val identitySelectedListener =
        KeychainFragment.ItemCallback { item -> onIdentitySelected(item) }
    private val keySelectedListener =
        KeychainFragment.ItemCallback { item -> onKeySelected(item) }

    /**
     * A null argument keeps the `"host"` default.
     */
    init {
        if (initialDestinationType != null) {
            destinationType = initialDestinationType
        }
    }

    /**
     * Checks first that some activity can handle the `VIEW` intent. It still catches
     * `ActivityNotFoundException`, because starting the activity can fail anyway. Either failure
     * shows the link in a dialog instead of crashing.
     */
    private fun openMoshWebsite() {
        val openLinkIntent = Intent(Intent.ACTION_VIEW)
        val link = context.getString(R.string.mosh_website_link)
        openLinkIntent.data = Uri.parse(link)
        if (openLinkIntent.resolveActivity(context.packageManager) != null) {
            try {
                context.startActivity(openLinkIntent)
            } catch (e: ActivityNotFoundException) {
                showOpenBrowserError(link)
                ExceptionLogger.e(e)
            }
        } else {
            showOpenBrowserError(link)
        }
    }

    /**
     * Shows the unopened link as the dialog message. The OK button has a null listener, so it only
     * dismisses the dialog.
     */
    private fun showOpenBrowserError(link: String) {
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.message_could_not_open_browser)
            .setMessage(link)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * Edits to the startup snippet are written straight into `config`. With a null `config` the
     * safe call writes nothing. The upgrade path passes the same request code as
     * `onSnippetEditorClicked`.
     */
    private fun createSnippetEditorCallback(): SnippetEditorLayout.Callback {
        return object : SnippetEditorLayout.Callback {
            override fun onUpgradeRequired() {
                OnboardingActivity.start(context as Activity, 100)
            }

            override fun onPropertiesChanged(snippetEditorProperties: SnippetEditorLayout.Properties) {
                val sshProperties = config as SshProperties?
                sshProperties?.startupSnippet = snippetEditorProperties.startupSnippet
            }

            override fun onEditClicked() {
                configEditorPresenter.showSnippetEditor()
            }
        }
    }

    /**
     * Builds the inherited state only when group properties are given, the group enables agent
     * forwarding and the user is pro. Otherwise there is no inherited state. The toggle itself
     * shows on only when `config` enables forwarding and the user is pro. For example, a non-pro
     * user whose config has forwarding on sees the toggle off with no inherited state.
     */
    private fun updateAgentForwardingEditor(
        currentProperties: SshProperties?,
        originalProperties: SshProperties?,
        inheritedValue: String?
    ) {
        val isPremium = TermiusStorage.getInstance().isProUser()
        val agentForwardingEditorLayoutState: AgentForwardingEditorLayout.State?
        if (originalProperties != null) {
            val useAgentForwarding = originalProperties.isUseAgentForwarding()
            agentForwardingEditorLayoutState = if (useAgentForwarding && isPremium) {
                // Within this branch the flag was just read as true, so the state always carries
                // `true`.
                val inheritedUseAgentForwarding: Boolean = originalProperties.isUseAgentForwarding()
                AgentForwardingEditorLayout.State(inheritedUseAgentForwarding, inheritedValue)
            } else {
                null
            }
        } else {
            agentForwardingEditorLayoutState = null
        }
        val useAgentForwarding =
            currentProperties != null && currentProperties.isUseAgentForwarding() == true && isPremium
        binding.agentForwardingEditor.setAgentForwardingEditorLayoutProperties(
            AgentForwardingEditorLayout.Properties(useAgentForwarding, agentForwardingEditorLayoutState)
        )
    }

    private fun onDetachIdentityClicked(view: View) {
        configEditorPresenter.detachIdentity()
    }

    private fun onIdentityContainerClicked(view: View) {
        configEditorPresenter.showIdentityContainer()
    }

    /**
     * Added to `editors` so that `updateEditorsState` reaches it. Only non-pro users get a click
     * listener, and it sends them to onboarding.
     */
    private fun attachSnippetEditor() {
        val snippetEditor = binding.snippetEditor
        snippetEditor.setOnSnippetEditorCallback(createSnippetEditorCallback())
        editors.add(snippetEditor)
        if (!TermiusStorage.getInstance().isProUser()) {
            snippetEditor.setOnClickListener { view -> onSnippetEditorClicked(view) }
        }
    }

    /**
     * Does nothing unless there are unsaved changes. If there are changes and `config` is still
     * null, a fresh `SshProperties` is loaded first so that the port and mosh values have
     * somewhere to go.
     */
    private fun syncPropertiesFromViews() {
        if (config == null) {
            if (!shouldUpdateConfig()) {
                return
            }
            loadProperties(SshProperties())
        } else if (!shouldUpdateConfig()) {
            return
        }
        // `portText` only decides whether the port is cleared. The number that is parsed comes
        // from `getDefaultPort`.
        val portText = enteredPort
        val port = getDefaultPort()
        // An empty port field leaves the port unset
        if (TextUtils.isEmpty(portText)) {
            (config as SshProperties?)?.port = null
        } else {
            // Text that does not parse as an `Int`, such as `"abc"`, clears the port instead of
            // throwing out of the sync.
            try {
                (config as SshProperties?)?.port = port.toInt()
            } catch (e: NumberFormatException) {
                (config as SshProperties?)?.port = null
            }
        }
        // Mosh values are copied from the mosh editor on every sync that gets this far, whatever
        // they were before.
        val moshProperties = binding.moshEditor.getMoshProperties()
        (config as SshProperties?)?.setUseMosh(moshProperties.useMosh)
        (config as SshProperties?)?.moshServerCommand = moshProperties.serverCommand
    }

    /**
     * Returns the port editor's value, passed through `CoroutineUtils.orDefault` with the
     * `ssh_port_default_value` string as the fallback.
     */
    private fun getDefaultPort(): String {
        val defaultPort = context.getString(R.string.ssh_port_default_value)
        return CoroutineUtils.orDefault(configPortEditorLayout.getPort(), defaultPort)
    }

    private fun onSnippetEditorClicked(view: View) {
        OnboardingActivity.start(view.context as Activity, 100)
    }

    private fun createMoshCallback(): MoshEditorLayout.Callback {
        return object : MoshEditorLayout.Callback {
            override fun onLearnMoreClicked() {
                openMoshWebsite()
            }
        }
    }

    /**
     * Null when no group model is set. Otherwise it is the group's charset, looked up by the
     * group's database id.
     */
    private val dbCharset: String?
        get() = model?.let { groupSettingsResolver.getCharset(it.idInDatabase) }

    private fun onRevealPasswordChecked(buttonView: CompoundButton, isChecked: Boolean) {
        configEditorPresenter.setPasswordRevealed(isChecked)
    }

    /**
     * The upgrade path first forces the toggle off with no inherited state, then opens onboarding.
     * Property changes reach `config` only for pro users, so a locked toggle never changes the
     * saved flag.
     */
    private fun createAgentForwardingCallback(): AgentForwardingEditorLayout.Callback {
        return object : AgentForwardingEditorLayout.Callback {
            override fun onUpgradeRequired() {
                binding.agentForwardingEditor.setAgentForwardingEditorLayoutProperties(
                    AgentForwardingEditorLayout.Properties(false, null)
                )
                OnboardingActivity.start(context as Activity, 101)
            }

            override fun onPropertiesChanged(properties: AgentForwardingEditorLayout.Properties) {
                if (TermiusStorage.getInstance().isProUser()) {
                    (config as SshProperties?)?.setUseAgentForwarding(properties.enabled)
                }
            }
        }
    }

    /**
     * Follows the same pattern as the snippet editor. It is registered in `editors`, and non-pro
     * users get a click listener that opens onboarding with the same request code as the upgrade
     * callback.
     */
    private fun attachAgentForwardingEditor() {
        val agentForwardingEditor = binding.agentForwardingEditor
        agentForwardingEditor.setAgentForwardingEditorLayoutCallback(createAgentForwardingCallback())
        editors.add(agentForwardingEditor)
        if (!TermiusStorage.getInstance().isProUser()) {
            agentForwardingEditor.setOnClickListener { view -> onAgentForwardingClicked(view) }
        }
    }

    /**
     * Null without a group model. Otherwise it is the group's color scheme, looked up by group id.
     */
    private val dbColorScheme: String?
        get() = model?.let { groupSettingsResolver.getColorScheme(it.idInDatabase) }

    /**
     * Registered in `editors`. Non-pro users get a click listener that opens onboarding with the
     * same request code as `onLockedFeatureClick`.
     */
    private fun attachEnvironmentVariablesEditor() {
        val environmentVariablesEditor = binding.environmentVariablesEditor
        environmentVariablesEditor.setEnvironmentVariablesEditorCallback(createEnvironmentVariablesCallback())
        editors.add(environmentVariablesEditor)
        if (!TermiusStorage.getInstance().isProUser()) {
            environmentVariablesEditor.setOnClickListener { view -> onEnvironmentVariablesClicked(view) }
        }
    }

    /**
     * True only when the host sets no charset of its own and the group provides one. The result
     * decides whether the editor shows an inherited title.
     */
    private fun getInheritCharset(): Boolean {
        return (config as SshProperties?)?.charset == null && dbCharset != null
    }

    private fun onAttachKeyClicked(view: View) {
        configEditorPresenter.attachKey()
    }

    /**
     * The inherited state comes from the group properties, while the shown snippet comes from the
     * current config.
     */
    private fun updateSnippetEditor(
        currentProperties: SshProperties?,
        originalProperties: SshProperties?,
        inheritedValue: String?
    ) {
        val state = buildSnippetEditorState(originalProperties, inheritedValue)
        val startupSnippet = currentProperties?.startupSnippet
        binding.snippetEditor.setSnippetEditorProperties(SnippetEditorLayout.Properties(startupSnippet, state))
    }

    private fun onDetachKeyClicked(view: View) {
        configEditorPresenter.detachKey()
    }

    /**
     * True only when the host has no color scheme of its own and the group supplies one.
     */
    private fun getInheritColorScheme(): Boolean {
        return (config as SshProperties?)?.colorScheme == null && dbColorScheme != null
    }

    private fun onAgentForwardingClicked(view: View) {
        OnboardingActivity.start(view.context as Activity, 101)
    }

    /**
     * Not added to `editors`, so `updateEditorsState` does not change its state.
     */
    private fun attachCharsetEditor() {
        binding.charsetEditor.setCharsetActionsListener(object : CharsetActionsListener {
            override fun onCharsetClicked() {
                configEditorPresenter.showCharsetPicker()
            }
        })
    }

    private fun onEnvironmentVariablesClicked(view: View) {
        OnboardingActivity.start(view.context as Activity, 107)
    }

    /**
     * The host chain editor gets no click listener for non-pro users. Its upgrade path opens
     * onboarding directly from this callback.
     */
    private fun createHostChainCallback(): HostChainEditorLayout.Callback {
        return object : HostChainEditorLayout.Callback {
            override fun onUpgradeRequired() {
                OnboardingActivity.start(context as Activity, 102)
            }

            override fun onEditClicked() {
                configEditorPresenter.showHostChainPicker()
            }
        }
    }

    private fun onKeySection(view: View) {
        configEditorPresenter.showKeySection()
    }

    /**
     * Passes `isGroupEditor`, which is false here unless a subclass overrides it. This editor is
     * not added to `editors`.
     */
    private fun attachColorSchemeEditor() {
        val colorSchemeEditor = binding.colorSchemeEditor
        colorSchemeEditor.setIsGroupEditor(isGroupEditor)
        colorSchemeEditor.setColorSchemeActionsListener(object : ColorSchemeActionsListener {
            override fun onColorSchemeClicked() {
                configEditorPresenter.showColorSchemePicker()
            }
        })
    }

    /**
     * Returns null when the group properties have no proxy, so the proxy editor shows no inherited
     * value.
     */
    private fun buildProxyEditorState(
        originalProperties: SshProperties?,
        inheritedValue: String?
    ): ProxyEditorLayout.State? {
        val proxy = originalProperties?.proxy
        return if (proxy != null) {
            ProxyEditorLayout.State(proxy.host, proxy.port, inheritedValue)
        } else {
            null
        }
    }

    private fun attachHostChainEditor() {
        val hostChainEditor = binding.hostChainEditor
        hostChainEditor.setOnHostChainEditorCallback(createHostChainCallback())
        editors.add(hostChainEditor)
    }

    private fun attachMoshEditor() {
        binding.moshEditor.setOnMoshEditorCallback(createMoshCallback())
    }

    /**
     * Gates `syncPropertiesFromViews`. It is purely the base class's `hasUnsavedChanges`.
     */
    private fun shouldUpdateConfig(): Boolean {
        return hasUnsavedChanges()
    }

    /**
     * Unlike agent forwarding, an inherited state is built whenever group properties are given,
     * even if the group has mosh off. With no config, mosh shows as off and the server command as
     * null.
     */
    private fun updateMoshEditor(
        currentProperties: SshProperties?,
        originalProperties: SshProperties?,
        inheritedValue: String?
    ) {
        val state = if (originalProperties != null) {
            MoshEditorLayout.State(
                originalProperties.isUseMosh(),
                originalProperties.moshServerCommand,
                inheritedValue
            )
        } else {
            null
        }
        val useMosh = currentProperties != null && currentProperties.isUseMosh()
        val moshServerCommand = currentProperties?.moshServerCommand
        binding.moshEditor.setMoshEditorProperties(MoshEditorLayout.Properties(useMosh, moshServerCommand, state))
    }

    /**
     * Username and password edits go to the presenter as text on every change. Every button and
     * section click is forwarded to a presenter method, and the presenter then decides what the
     * layout shows.
     */
    private fun attachIdentityEditor() {
        val layout = identityEditorLayout
        layout.setOnCredentialsModeSelectorCallback(createCredentialsModeCallback())
        layout.setOnMultikeyClickListener { view -> onIdentityMultikeyClicked(view) }
        layout.setOnAttachIdentityButtonClickListener { view -> onIdentityAttachClicked(view) }
        layout.setOnDetachIdentityButtonClickListener { view -> onDetachIdentityClicked(view) }
        layout.setOnIdentityContainerClickListener { view -> onIdentityContainerClicked(view) }
        layout.addUsernameTextChangedListener { text ->
            configEditorPresenter.updateUsername(CoroutineUtils.getText(text))
        }
        layout.addPasswordTextChangedListener { text ->
            configEditorPresenter.updatePassword(CoroutineUtils.getText(text))
        }
        layout.setOnRevealPasswordButtonClickListener { button, isChecked ->
            onRevealPasswordChecked(button, isChecked)
        }
        layout.setOnAttachKeyButtonClickListener { view -> onAttachKeyClicked(view) }
        layout.setOnDetachKeyButtonClickListener { view -> onDetachKeyClicked(view) }
        layout.setOnKeySectionClickListener { view -> onKeySection(view) }
    }

    /**
     * Yields a state only when the group has a startup snippet. A null snippet means nothing is
     * shown as inherited.
     */
    private fun buildSnippetEditorState(
        originalProperties: SshProperties?,
        inheritedValue: String?
    ): SnippetEditorLayout.State? {
        val startupSnippet = originalProperties?.startupSnippet
        return if (startupSnippet != null) SnippetEditorLayout.State(startupSnippet, inheritedValue) else null
    }

    // Picked items are handed to the presenter and the picker screen is closed
    private fun onIdentitySelected(item: Any?) {
        configEditorPresenter.onIdentitySelected(item)
        fragmentManager.popBackStack()
    }

    /**
     * Sets the label, the edit text id and a generic hint. `setInheritedPort` later replaces the
     * hint with a port number.
     */
    private fun configurePortEditor() {
        val layout = configPortEditorLayout
        layout.setPortLabel(R.string.ssh_default_port_edit_hint)
        layout.setupEditText(true, R.id.ssh_port_edit_text)
        val hint = layout.context.getString(R.string.port_edit_hint)
        layout.setHint(hint)
    }

    private fun createCredentialsModeCallback(): CredentialsModeSelectorView.Callback {
        return object : CredentialsModeSelectorView.Callback {
            override fun onModeClicked() {
                configEditorPresenter.showCredentialsMode()
            }
        }
    }

    /**
     * Host and port come from the config's own proxy. A missing proxy shows both as null, and the
     * group proxy is shown only as inherited state.
     */
    private fun updateProxyEditor(
        currentProperties: SshProperties?,
        originalProperties: SshProperties?,
        inheritedValue: String?
    ) {
        val state = buildProxyEditorState(originalProperties, inheritedValue)
        val proxy = currentProperties?.proxy
        val host = proxy?.host
        val port: Int? = if (proxy != null) proxy.port else null
        binding.proxyEditor.setProxyEditorProperties(ProxyEditorLayout.Properties(host, port, state))
    }

    /**
     * Property changes are ignored while `config` is null. The existing proxy object is kept and
     * updated only when `config` already has one and the editor reports a host, and its port is
     * overwritten only when the editor gives one. In every other case the config's proxy becomes
     * null. For example, with no current proxy and host `"h"`, the proxy stays null.
     */
    private fun createProxyCallback(): ProxyEditorLayout.Callback {
        return object : ProxyEditorLayout.Callback {
            override fun onUpgradeRequired() {
                OnboardingActivity.start(context as Activity, 103)
            }

            override fun onPropertiesChanged(proxyEditorProperties: ProxyEditorLayout.Properties) {
                if (config == null) {
                    return
                }
                val sshProperties = config as SshProperties?
                var proxy: Proxy? = null
                val currentProxy = sshProperties?.proxy
                val host = proxyEditorProperties.host
                val port = proxyEditorProperties.port
                if (currentProxy != null && host != null) {
                    currentProxy.host = proxyEditorProperties.host
                    if (port != null) {
                        currentProxy.port = port
                    }
                    proxy = currentProxy
                }
                (config as SshProperties?)?.proxy = proxy
            }

            override fun onEditClicked() {
                configEditorPresenter.showProxyPicker()
            }
        }
    }

    /**
     * Hands the picked key to the presenter and pops the picker off the back stack.
     */
    private fun onKeySelected(item: Any?) {
        configEditorPresenter.onKeySelected(item)
        fragmentManager.popBackStack()
    }

    private fun onIdentityMultikeyClicked(view: View) {
        configEditorPresenter.showMultikey()
    }

    /**
     * Remove, add and edit are all routed to the presenter. Edits are identified by index, and a
     * locked click opens onboarding.
     */
    private fun createEnvironmentVariablesCallback(): EnvironmentVariablesEditorLayout.EnvironmentVariablesEditorCallback {
        return object : EnvironmentVariablesEditorLayout.EnvironmentVariablesEditorCallback {
            override fun onLockedFeatureClick() {
                OnboardingActivity.start(context as Activity, 107)
            }

            override fun onRemoveVariable(index: Int) {
                configEditorPresenter.removeEnvironmentVariable(index)
            }

            override fun onAddVariableClick() {
                configEditorPresenter.addEnvironmentVariable()
            }

            override fun onEditVariable(variable: Pair<*, *>, index: Int) {
                configEditorPresenter.loadEnvironmentVariable(index)
            }
        }
    }

    private fun onIdentityAttachClicked(view: View) {
        configEditorPresenter.attachIdentity()
    }

    /**
     * Flipping the switch fires its checked listener, so the label and hint update as if the
     * switch itself was tapped.
     */
    private fun onToggleClicked(binding: FragmentSshConfigEditorBinding, view: View) {
        binding.revealPasswordSwitch.toggle()
    }

    private fun attachProxyEditor() {
        val proxyEditor = binding.proxyEditor
        proxyEditor.setOnProxyEditorCallback(createProxyCallback())
        editors.add(proxyEditor)
    }

    private fun updateGroupState() {
        configEditorPresenter.updateGroupState()
    }

    /**
     * Animates size changes in the container with a 200 ms linear transition, so showing or hiding
     * the hint view animates.
     */
    private fun onViewCreatedFragment() {
        binding.revealPasswordSwitch.setOnCheckedChangeListener(sshModeCheckedChangeListener)
        binding.toggleRow.setOnClickListener(toggleRowClickListener)
        binding.layoutContainer.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        binding.layoutContainer.layoutTransition.setDuration(200L)
        binding.layoutContainer.layoutTransition.setInterpolator(LayoutTransition.CHANGING, LinearInterpolator())
    }

    /**
     * Checked shows the SSH label with the hint view. Unchecked shows the SSH-with-mosh label and
     * removes the hint from layout. Either way, the base class's password option follows the
     * switch.
     */
    private fun onToggleChecked(
        binding: FragmentSshConfigEditorBinding,
        compoundButton: CompoundButton,
        isChecked: Boolean
    ) {
        if (isChecked) {
            binding.labelText.text = sshLabel
            binding.hintView.visibility = View.VISIBLE
        } else {
            binding.labelText.text = sshMoshLabel
            binding.hintView.visibility = View.GONE
        }
        setPasswordOption(isChecked)
    }

    /**
     * The hint always shows the port that was passed in. The group title is shown only when the
     * port is really inherited.
     */
    private fun setInheritedPort(port: Int, title: String, isInherited: Boolean) {
        groupTitle = title
        configPortEditorLayout.setHint(port.toString())
        if (isInherited) {
            configPortEditorLayout.setInheritGroupTitle(title)
        }
    }

    /**
     * Like the other presenter-facing view methods here, the layout update is wrapped in
     * `repeatOnStarted` with `rootFragment` instead of touching the view directly.
     */
    override fun showUsername(username: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setUsername(username)
        }
    }

    /**
     * The picker replaces `content_frame` and is added to the back stack. `onIdentitySelected`
     * pops it once an item is picked.
     */
    override fun openIdentityPicker(identityId: Long?, isSharedVault: Boolean) {
        repeatOnStarted(rootFragment) {
            val fragment = IdentitySelectFragment().apply {
                setItemCallback(identitySelectedListener)
                // Shared credentials are picked from the item's vault.
                if (isSharedVault) arguments = bundleOf("current_encrypted_with" to this@SshConfigEditorFragment.vaultId)
            }
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    /**
     * Resolution order is the host's own charset, then the group's, then `"UTF-8"`. For example,
     * if the host has none and the group has `"KOI8-R"`, the result is `"KOI8-R"`.
     */
    protected open fun getCharset(): String {
        val charset = (config as SshProperties?)?.charset
        if (charset != null) {
            return charset
        }
        return dbCharset ?: "UTF-8"
    }

    override fun updateUsernameFieldVisibility(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setUsernameFieldVisible(visible)
        }
    }

    override fun showKeyIcon(iconState: IdentityEditorLayout.PasswordOption, isActive: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setKeyIcon(iconState, isActive)
        }
    }

    override fun showTeamName(teamName: String) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setTeamName(teamName)
        }
    }

    /**
     * Backed by the SSH identity layout in this binding. The base class reaches it through this
     * override.
     */
    override val identityEditorLayout: IdentityEditorLayout
        get() = binding.sshIdentityEditorLayout

    /**
     * Applied directly, without going through `repeatOnStarted`.
     */
    fun setHostChainEditorState(stateByHostName: EditorState) {
        binding.hostChainEditor.setState(stateByHostName)
    }

    /**
     * Resolves one state for the vault and applies it to each registered editor: snippet, agent
     * forwarding, host chain, proxy, environment variables, plus any the base class adds.
     */
    override fun updateEditorsState(vaultId: Long?) {
        repeatOnStarted(rootFragment) {
            val state = editorStateProvider.getState(vaultId)
            for (editor in editors) {
                editor.setState(state)
            }
        }
    }

    override fun showPassword(password: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setPassword(password)
        }
    }

    override fun updatePasswordFieldVisibility(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setPasswordFieldVisible(visible)
        }
    }

    /**
     * Resolution order is the host's scheme, then the group's, then the stored
     * `color_scheme_settings` preference, then the registry default. A null preference also falls
     * back to the registry default. The preference is read even when an earlier source wins.
     */
    protected open fun getColorScheme(): String {
        val inheritedColorScheme = dbColorScheme
        val preferences = TermiusStorage.getInstance().getPreferences()
        var defaultColorSchemeName = preferences.getString(
            "color_scheme_settings",
            TerminalSchemeRegistry.getDefaultScheme().name
        )
        if (defaultColorSchemeName == null) {
            defaultColorSchemeName = TerminalSchemeRegistry.getDefaultScheme().name
        }
        val colorScheme = (config as SshProperties?)?.colorScheme
        if (colorScheme != null) {
            return colorScheme
        }
        return inheritedColorScheme ?: defaultColorSchemeName
    }

    override fun updateKeySectionVisibility(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setKeySectionVisible(visible)
        }
    }

    /**
     * Lets the base class and the callbacks here share the single moxy presenter.
     */
    override val configEditorPresenter: SshConfigEditorPresenter
        get() = presenter

    fun showMoveDialog() = presenter.showMoveDialog()

    override fun showIdentityIcon(iconState: IdentityEditorLayout.FieldMode, isActive: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setFieldMode(iconState, isActive)
        }
    }

    /**
     * Replaces the whole list shown by the editor with the presenter's list.
     */
    override fun showEnvironmentVariables(variables: List<Pair<String, String>>) {
        repeatOnStarted(rootFragment) {
            binding.environmentVariablesEditor.setProperties(
                EnvironmentVariablesEditorLayout.EnvironmentVariablesProperties(variables)
            )
        }
    }

    override fun showKeyTitle(keyTitle: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setKeyTitle(keyTitle)
        }
    }

    override fun showUsernameInheritance(inheritanceName: String) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setUsernameInheritanceName(inheritanceName)
        }
    }

    override fun showPasswordInheritance(inheritanceName: String) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setPasswordInheritanceName(inheritanceName)
        }
    }

    override fun showIdentityTitle(identityTitle: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setIdentityTitle(identityTitle)
        }
    }

    /**
     * After the base class takes the new group, its settings are resolved. A missing group or a
     * failed resolve becomes an empty `SshProperties`, so the reads below need no null checks.
     * With a group, each editor gets the group's values as inherited state labelled by its title.
     * Without one, inherited state is cleared and the host chain, charset and color scheme editors
     * fall back to the config's own values or defaults.
     */
    fun onGroupChanged(groupModel: GroupDBModel?) {
        updateGroupModel(groupModel)
        val title = model?.title
        groupTitle = title ?: ""
        val currentModel = model
        var properties: SshProperties? = if (currentModel != null) {
            GroupSshConfigResolver.resolve(currentModel.idInDatabase)
        } else {
            null
        }
        if (properties == null) {
            properties = SshProperties()
        }
        val port = properties.port
        // A group port of 2222 puts `"2222"` in the hint and shows the group title. With no group,
        // or a group without a port, the hint is `"22"` and no title is shown.
        setInheritedPort(port ?: 22, groupTitle, model != null && properties.port != null)
        if (model != null) {
            updateSnippetEditor(config as SshProperties?, properties, groupTitle)
            updateMoshEditor(config as SshProperties?, properties, groupTitle)
            updateProxyEditor(config as SshProperties?, properties, groupTitle)
            updateAgentForwardingEditor(config as SshProperties?, properties, groupTitle)
        } else {
            updateSnippetEditor(config as SshProperties?, null, null)
            updateMoshEditor(config as SshProperties?, null, null)
            updateProxyEditor(config as SshProperties?, null, null)
            updateAgentForwardingEditor(config as SshProperties?, null, null)
            configPortEditorLayout.setInheritGroupTitle(null)
            val hostChainEditor = binding.hostChainEditor
            val header = chainingHost?.header
            hostChainEditor.setHeader(header ?: "")
            val charsetEditor = binding.charsetEditor
            val charset = (config as SshProperties?)?.charset
            charsetEditor.setCharsetForUI(charset ?: "UTF-8", null)
            val colorSchemeEditor = binding.colorSchemeEditor
            val colorScheme = (config as SshProperties?)?.colorScheme
            colorSchemeEditor.setColorSchemeName(colorScheme ?: defaultColorScheme, null)
        }
        // The resolved identity, if any, is told which group it comes from before the presenter
        // receives both property sets.
        val identity = properties.identity
        identity?.setGroupTitle(groupTitle)
        val sshProperties = config as SshProperties?
        if (sshProperties != null) {
            configEditorPresenter.updateProperties(sshProperties, properties, model)
        }
    }

    /**
     * Uses the same flow as the identity picker. For shared vaults the picker receives the current
     * vault id, and `onKeySelected` pops it.
     */
    override fun openKeyPicker(keyId: Long?, isSharedVault: Boolean) {
        repeatOnStarted(rootFragment) {
            val fragment = KeySelectFragment().apply {
                setItemCallback(keySelectedListener)
                if (isSharedVault) arguments = bundleOf("current_encrypted_with" to this@SshConfigEditorFragment.vaultId)
            }
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    override fun updateIdentitySectionVisibility(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setIdentitySectionVisible(visible)
        }
    }

    /**
     * Disables the port, snippet, agent forwarding, mosh, environment variable, color scheme and
     * charset editors. The host chain and proxy editors are left as they are. The presenter then
     * refreshes the group state.
     */
    fun disableEditors() {
        configPortEditorLayout.isEnabled = false
        binding.snippetEditor.isEnabled = false
        binding.agentForwardingEditor.isEnabled = false
        binding.moshEditor.isEnabled = false
        binding.environmentVariablesEditor.isEnabled = false
        binding.colorSchemeEditor.isEnabled = false
        binding.charsetEditor.isEnabled = false
        configEditorPresenter.updateGroupState()
    }

    override fun updateAttachIdentityButtonVisibility(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setAttachIdentityButtonVisible(visible)
        }
    }

    override fun showKeyInheritance(inheritanceName: String) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setKeyInheritanceName(inheritanceName)
        }
    }

    /**
     * Posted so that it runs on the switch's message queue. Setting `isChecked` fires
     * `onToggleChecked` only when the state really changes, so `setPasswordOption` is also called
     * directly.
     */
    fun postToggleChecked() {
        binding.revealPasswordSwitch.post {
            binding.revealPasswordSwitch.isChecked = true
            setPasswordOption(true)
        }
    }

    fun onLoadingStateChanged(loading: Boolean, saving: Boolean) {
        configEditorPresenter.setLoading(loading, saving)
    }

    override fun showMultikeyTitle(multikeyTitle: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setMultikeyTitle(multikeyTitle)
        }
    }

    /**
     * The username hint can be expanded only when there is no hint. The same rule applies to the
     * password hint.
     */
    override fun showUsernameHint(usernameHint: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setUsernameHint(usernameHint)
            identityEditorLayout.setUsernameHintExpandable(usernameHint == null)
        }
    }

    /**
     * Throws `IllegalStateException` when `config` is still null, which happens when it was never
     * set and there are no unsaved changes to create it from.
     */
    fun getValidatedProperties(): SshProperties {
        syncPropertiesFromViews()
        return config as SshProperties? ?: throw IllegalStateException()
    }

    /**
     * An identity that `CoroutineUtils.isEmpty` judges empty is dropped, so the saved properties
     * carry null instead.
     */
    fun getPropertiesForSave(): SshProperties {
        val properties = getValidatedProperties()
        if (CoroutineUtils.isEmpty(properties.identity)) {
            properties.identity = null
        }
        return properties
    }

    /**
     * Ensures `config` exists, writes any non-zero port into the field, then fills each editor
     * from `config` with no group state. Color scheme and charset get an inherited title only when
     * the group alone supplies the value. These steps run before `super.onFragmentCreated`, and
     * the presenter is updated last.
     */
    override fun onFragmentCreated() {
        if (config == null) {
            config = SshProperties()
        }
        if ((config as SshProperties?)?.port != null) {
            val port = (config as SshProperties?)?.port
            if (port == null || port != 0) {
                // A port of 2222 becomes the text `"2222"`. A port of 0 never reaches here, so the
                // field keeps its current text.
                val portText = String.format("%s", (config as SshProperties?)?.port)
                setPortText(portText)
            }
        }
        updateSnippetEditor(config as SshProperties?, null, null)
        updateProxyEditor(config as SshProperties?, null, null)
        updateMoshEditor(config as SshProperties?, null, null)
        updateAgentForwardingEditor(config as SshProperties?, null, null)
        binding.colorSchemeEditor.setColorSchemeName(getColorScheme(), getInheritedTitle(getInheritColorScheme()))
        binding.charsetEditor.setCharsetForUI(getCharset(), getInheritedTitle(getInheritCharset()))
        super.onFragmentCreated()
        val sshProperties = config as SshProperties?
        if (sshProperties != null) {
            configEditorPresenter.updateProperties(sshProperties, null, null)
        }
    }

    override fun showKeyType(keyType: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setKeyType(keyType)
        }
    }

    override fun updateDetachIdentityButtonVisibility(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setDetachIdentityButtonVisible(visible)
        }
    }

    /**
     * Picking a snippet sends it to the presenter and pops the picker. Choosing a new snippet
     * opens the snippet editor on top of the picker in `content_frame`. Running a snippet is not
     * offered here.
     */
    override fun openSnippetPicker(snippetId: Long?) {
        repeatOnStarted(rootFragment) {
            val fragment = SnippetsFragment()
            fragment.setSnippetClickListener(object : SnippetClickListener {
                override fun onSnippetClicked(localId: Long) {
                    configEditorPresenter.onStartupSnippetSelected(localId)
                    fragmentManager.popBackStack()
                }

                override fun onNewSnippetClicked(packageId: Long?) {
                    val editor = SnippetEditorScreen.newInstance(null, packageId, null, false, false)
                    fragmentManager.beginTransaction().replace(R.id.content_frame, editor).addToBackStack(null).commit()
                }
            })
            fragment.setRunOffered(false)
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    /**
     * The name the host chain screen shows, read when it opens: the form's fields as typed.
     */
    fun setDestinationName(destinationName: () -> String) {
        this.destinationName = destinationName
    }

    /**
     * False here. Subclasses that edit a group override it, which changes the color scheme editor
     * and the color scheme screen.
     */
    protected open val isGroupEditor: Boolean
        get() = false

    override fun updateAttachKeyButtonVisibility(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setAttachKeyButtonVisible(visible)
        }
    }

    /**
     * The edited proxy goes to the presenter. This callback does not pop the back stack itself.
     */
    override fun openProxyEditor(proxy: Proxy?, proxyHostId: Long?) {
        repeatOnStarted(rootFragment) {
            val fragment = EditProxyFragment.newInstance(proxy, proxyHostId)
            fragment.setOnEditProxyScreenCallback(object : EditProxyFragment.OnEditProxyScreenCallback {
                override fun onProxySelected(proxy: Proxy?) {
                    configEditorPresenter.onProxyEdited(proxy)
                }
            })
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    /**
     * Sets up the views and the port field, then every editor. `updateGroupState` runs last, after
     * all listeners are in place.
     */
    override fun attachEditors() {
        onViewCreatedFragment()
        configurePortEditor()
        attachIdentityEditor()
        attachSnippetEditor()
        attachAgentForwardingEditor()
        attachHostChainEditor()
        attachProxyEditor()
        attachEnvironmentVariablesEditor()
        attachColorSchemeEditor()
        attachCharsetEditor()
        attachMoshEditor()
        configEditorPresenter.updateGroupState()
    }

    override fun updateDetachKeyButtonVisibility(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setDetachKeyButtonVisible(visible)
        }
    }

    /**
     * Refreshes only for a logged-in, pro, unexpired account. In any other case nothing changes,
     * and the onboarding listeners added for non-pro users stay attached.
     */
    fun onSubscriptionChanged() {
        if (TermiusStorage.getInstance().isLoggedIn() && TermiusStorage.getInstance().isProUser()
            && !TermiusStorage.getInstance().isExpired()
        ) {
            updateGroupState()
            rootFragment.refreshEditors()
        }
    }

    override fun showPasswordHint(passwordHint: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setPasswordHint(passwordHint)
            identityEditorLayout.setPasswordHintExpandable(passwordHint == null)
        }
    }

    fun onSaveActionFragment() {
        configEditorPresenter.save()
    }

    override fun updateMultikeyButtonVisibility(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setMultikeyButtonVisible(visible)
        }
    }

    /**
     * The default offered is the config's charset merged with the group's, or `"UTF-8"` when there
     * is no group. The current selection comes from `getCharset`.
     */
    override fun openCharsetScreen() {
        repeatOnStarted(rootFragment) {
            val currentModel = model
            val mergedCharset: String = if (currentModel != null) {
                val idInDatabase = currentModel.idInDatabase
                val properties = config as SshProperties?
                properties?.getMergedCharset(idInDatabase) ?: "UTF-8"
            } else {
                "UTF-8"
            }
            val defaultCharset = Optional.ofNullable(mergedCharset).orElse("UTF-8")
            val currentCharset = getCharset()
            val fragment = CharsetFragment()
            fragment.initCharsets(currentCharset) { selectedCharset ->
                // A cancelled pick hands over null and keeps the charset.
                if (selectedCharset != null) {
                    configEditorPresenter.onCharsetSelected(selectedCharset)
                }
                fragmentManager.popBackStack()
            }
            fragment.setDefaultCharset(defaultCharset)
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    /**
     * If the config's own chain is empty and the other chain has hosts, the editor shows that
     * chain's header as inherited from `parentGroupTitle` and stops there. Otherwise it shows the
     * config's own header. The config's chain is stored in either case.
     */
    fun initHostChain(
        chainingHostFromSshConfig: ChainingHost,
        host: ChainingHost?,
        parentGroupTitle: String
    ) {
        chainingHost = chainingHostFromSshConfig
        if (chainingHostFromSshConfig.hostList.isEmpty() && host != null) {
            val hostList: Collection<*> = host.hostList
            if (!hostList.isEmpty()) {
                val header = host.header
                binding.hostChainEditor.setInheritedHeader(header, parentGroupTitle)
                return
            }
        }
        val hostChainEditor = binding.hostChainEditor
        val header = chainingHostFromSshConfig.header
        hostChainEditor.setHeader(header)
    }

    override fun showIdentityInheritance(inheritanceName: String) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setIdentityInheritanceName(inheritanceName)
        }
    }

    /**
     * Replaces the `config` reference that the other methods read and write.
     */
    fun loadProperties(config: SshProperties) {
        this.config = config
    }

    /**
     * Resets team-restricted fields in the presenter and clears the host chain header. It drops a
     * visible proxy identity and refreshes the proxy editor. It clears any startup snippet and
     * refreshes the snippet editor. Each editor refresh uses the group's resolved properties and
     * title.
     */
    fun resetTeamRestrictedFields() {
        configEditorPresenter.onFieldsReset()
        val proxy = (config as SshProperties?)?.proxy
        val hostChainEditor = binding.hostChainEditor
        hostChainEditor.setHeader("")
        if (proxy != null) {
            val title = model?.title ?: ""
            val groupProperties = if (model != null) {
                GroupSshConfigResolver.resolve(model?.idInDatabase)
            } else {
                null
            }
            val identity = proxy.identity
            if (identity != null && identity.isVisible) {
                proxy.identity = null
                updateProxyEditor(config as SshProperties?, groupProperties, title)
            }
        }
        if ((config as SshProperties?)?.startupSnippet != null) {
            (config as SshProperties?)?.startupSnippet = null
            val title = model?.title ?: ""
            val currentModel = model
            val groupProperties = if (currentModel != null) {
                GroupSshConfigResolver.resolve(currentModel.idInDatabase)
            } else {
                null
            }
            updateSnippetEditor(config as SshProperties?, groupProperties, title)
        }
    }

    override fun showCredentialsMode(credentialsMode: String) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setCredentialsMode(credentialsMode)
        }
    }

    /**
     * `index` is captured so that the saved variable replaces the same slot it was opened from.
     */
    override fun openEnvironmentVariable(variable: String, index: Int) {
        repeatOnStarted(rootFragment) {
            val fragment = EnvironmentVariableFragment()
            fragment.setVariable(variable)
            fragment.setOnVariableSavedListener { savedVariable ->
                configEditorPresenter.onEnvironmentVariableEdited(savedVariable, index)
            }
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    override val configPortEditorLayout: ConfigPortEditorLayout
        get() = binding.sshConfigPortEditorLayout

    /**
     * Asks the presenter to load the SSH properties again when the fragment is restored.
     */
    fun onFragmentRestored() {
        configEditorPresenter.preloadSshProperties()
    }

    /**
     * Unlike editing, no variable or index is set, so a saved result is added as a new entry.
     */
    override fun openNewEnvironmentVariable() {
        repeatOnStarted(rootFragment) {
            val fragment = EnvironmentVariableFragment()
            fragment.setOnVariableSavedListener { savedVariable ->
                configEditorPresenter.onEnvironmentVariableAdded(savedVariable)
            }
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    fun onCredentialsModeCall(credentialsMode: String) {
        configEditorPresenter.updateCredentialsMode(credentialsMode)
    }

    /**
     * Mirrors `postToggleChecked` for the unchecked state. `setPasswordOption` is called directly
     * because setting `isChecked` to its current value fires no listener.
     */
    fun postToggleUnchecked() {
        binding.revealPasswordSwitch.post {
            binding.revealPasswordSwitch.isChecked = false
            setPasswordOption(false)
        }
    }

    /**
     * A null host clears the stored id, so the host chain flow then gets no host id.
     */
    fun setHost(host: Host?) {
        hostId = host?.id
    }

    override fun updateCredentialsModeSelectorVisibility(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setCredentialsModeSelectorVisible(visible)
        }
    }

    /**
     * Opens the group variant when editing a group. The current scheme is the config's own or
     * `defaultColorScheme`, and only the selected scheme from the settings callback reaches the
     * presenter.
     */
    override fun openColorSchemeScreen() {
        repeatOnStarted(rootFragment) {
            val fragment = if (isGroupEditor) {
                ColorSchemeSettingsFragment.newInstanceForGroupEditor()
            } else {
                ColorSchemeSettingsFragment()
            }
            fragment.onFontSettingsChanged { _, selectedScheme, _ ->
                configEditorPresenter.onColorSchemeSelected(selectedScheme)
            }
            val colorScheme = (config as SshProperties?)?.colorScheme
            fragment.onCurrentColorSchemeChanged(colorScheme ?: defaultColorScheme)
            fragment.onDefaultColorSchemeChanged(defaultColorScheme)
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    /**
     * Enables or disables the row, the label and the switch together, so none stays clickable on
     * its own.
     */
    fun setToggleEnabled(enabled: Boolean) {
        binding.toggleRow.isEnabled = enabled
        binding.labelText.isEnabled = enabled
        binding.revealPasswordSwitch.isEnabled = enabled
    }

    override fun openUpgradeScreen() {
        repeatOnStarted(rootFragment) {
            rootFragment.openUpgradeScreen()
        }
    }

    override fun updateRevealPasswordButtonVisibility(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setRevealPasswordButtonVisible(visible)
        }
    }

    override fun updateTeamBadgeVisibility(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setTeamBadgeVisible(visible)
        }
    }

    override fun showIdentityMode(mode: IdentityEditorLayout.EditMode) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setMode(mode)
        }
    }

    /**
     * Starts the `"hostChainFlow"` action through `activityLauncher`. The host id is added only
     * for a known host with destination type `"host"`, and the destination name is read from the
     * supplier at this moment. The chaining host is added only when one has been set.
     */
    override fun openHostChainEditor(hostChainId: Long?) {
        repeatOnStarted(rootFragment) {
            val intent = Intent(context, EntityEditor::class.java).setAction("hostChainFlow")
            val builder = HostChainArgs.Builder(NavigationLong(hostChainId))
            val currentHostId = hostId
            if (currentHostId != null) {
                if ("host" == destinationType) {
                    builder.setHostId(currentHostId)
                }
            }
            builder.setDestinationName(destinationName())
            val host = chainingHost
            if (host != null) {
                builder.setChainingHost(host)
            }
            builder.setDestinationType(destinationType)
            val bundle = builder.build().toBundle()
            intent.putExtras(bundle)
            activityLauncher.launch(intent)
        }
    }

    /**
     * The base class handles the id first, then the presenter refreshes the group state.
     */
    override fun onGroupIdChanged(groupId: Long?) {
        super.onGroupIdChanged(groupId)
        configEditorPresenter.updateGroupState()
    }

    /**
     * Hands the conflict data and the enabled flag to the root fragment's vault flow.
     */
    override fun showVaultFlow(vaultFlowData: VaultFlowData, isEnabled: Boolean) {
        repeatOnStarted(rootFragment) {
            rootFragment.startVaultFlow(isEnabled, vaultFlowData)
        }
    }
}
