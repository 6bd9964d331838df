/*
 * Drives the telnet section of a host or group editor. It wires the view binding's switch, port
 * field, identity editor, color-scheme picker and charset picker to a TelnetConfigEditorPresenter,
 * and applies that presenter's IdentityEditView callbacks to the identity layout, deferring them
 * through repeatOnStarted on the root fragment. The state these paths share is `config`, a
 * TelnetProperties held by the base class. The port field, both pickers and the getters read and
 * write it, and onFragmentCreated creates it when absent before handing it to the presenter.
 * attachEditors installs the listeners, and getValidatedProperties copies the port input into
 * config before returning it.
 */
package calteria

import android.animation.LayoutTransition
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.CompoundButton
import androidx.fragment.app.FragmentManager
import binding.TelnetEditorBinding
import app.charset.CharsetFragment
import app.charset.ColorSchemeSettingsFragment
import app.charset.TypefaceModel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.IdentityEditView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.properties.TelnetProperties
import com.server.auditor.ssh.client.presenters.TelnetConfigEditorPresenter
import com.server.auditor.ssh.client.widget.editors.ConfigPortEditorLayout
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout
import com.server.auditor.ssh.client.widget.sharingmodeselector.CredentialsModeSelectorView
import app.identity.editor.IdentitySelectFragment
import app.identity.editor.KeychainFragment
import lifecycle.repeatOnStarted
import editorui.CharsetActionsListener
import editorui.ColorSchemeActionsListener
import listeners.ColorSchemeListener
import listeners.SelectionItem
import app.sync3.GroupSettingsResolver as ConnectionPropertiesLoader
import moxy.ktx.moxyPresenter
import root.RootFragment
import app.terminal.scheme.TerminalSchemeRegistry
import app.util.CoroutineUtils
import selection.ConflictItem

/**
 * Open so that subclasses can override getColorSchemeOrDefault, getCharsetOrDefault and
 * isGroupEditor; this class answers false to isGroupEditor, so its pickers run in host mode.
 */
open class TelnetEditorFragment(
    context: Context,
    rootFragment: RootFragment,
    fragmentManager: FragmentManager,
    groupDBModel: GroupDBModel?,
    private val binding: TelnetEditorBinding
) : BaseEditorFragment<TelnetProperties>(context, rootFragment, fragmentManager, groupDBModel, binding), IdentityEditView {

    /**
     * The moxy delegate creates the presenter lazily, and configEditorPresenter hands this same
     * instance to the base class.
     */
    val presenter: TelnetConfigEditorPresenter by moxyPresenter { TelnetConfigEditorPresenter() }

    override val configEditorPresenter: TelnetConfigEditorPresenter
        get() = presenter

    // Stores the entered port, or clears it when the field is empty or not a number.
    private fun applyPortFromInput() {
        // With no config yet, one is created only when the section is editable; otherwise the
        // method returns and config keeps its current value, which may be null.
        if (config == null) {
            if (!canEdit()) return
            setConfig(TelnetProperties())
        } else if (!canEdit()) return

        // Only enteredPort decides between clearing and storing, while the stored number is parsed
        // from getPortOrDefault: the field's port or the telnet default string resource. An empty
        // entry, for example, sets port to null.
        val portValue = enteredPort
        val portFallback = getPortOrDefault()

        try {
            if (TextUtils.isEmpty(portValue)) {
                config?.port = null
            } else {
                val parsed = Integer.parseInt(portFallback)
                config?.port = parsed
            }
        } catch (e: NumberFormatException) {
            config?.port = null
        }
    }

    /**
     * Tapping anywhere on the row toggles the switch, which in turn fires telnetToggleListener, so
     * both paths share one show/hide routine.
     */
    private fun setupListeners() {
        binding.telnetSwitch.setOnCheckedChangeListener(telnetToggleListener)

        binding.telnetSwitchRow.setOnClickListener(revealPasswordListener)
        // Enabling CHANGING animates the container's resize when the expandable block appears or
        // disappears, using ANIMATION_DURATION_MS with a linear interpolator.
        binding.telnetContent.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        binding.telnetContent.layoutTransition.setDuration(ANIMATION_DURATION_MS)
        binding.telnetContent.layoutTransition.setInterpolator(LayoutTransition.CHANGING, LinearInterpolator())
    }

    /**
     * The label reuses the default-port string while the hint is replaced by the telnet port hint;
     * bindGroupModel later overwrites that hint with a number.
     */
    private fun initPortEditor() {
        val layout = configPortEditorLayout
        layout.setPortLabel(R.string.ssh_default_port_edit_hint)
        layout.setupEditText(true, R.id.telnet_port_edit_text)
        layout.hint = layout.context.getString(R.string.telnet_port_edit_hint)
    }

    /**
     * Loads the group's telnet properties, or empty ones when there is no group, and refreshes the
     * port hint from them. With no group it also clears the inherit title and shows charset and
     * color scheme from config or fallbacks. It then gives the identity the group title and passes
     * config plus the group properties to the presenter.
     */
    fun bindGroupModel(model: GroupDBModel?) {
        this.model = model
        var title = model?.title ?: ""

        val telnetProps = if (model != null) {
            ConnectionPropertiesLoader.load(model.idInDatabase)
        } else {
            TelnetProperties()
        }

        // Example: a group port of 2323 gives hint "2323" and shows the group title as the source;
        // no group port gives hint "23" and leaves the inherit title untouched.
        val portHint = telnetProps.port ?: 23
        updatePortHint(portHint, title, model != null && telnetProps.port != null)

        if (model == null) {
            configPortEditorLayout.setInheritGroupTitle(null)
            binding.charsetEditorLayout.setCharsetForUI(config?.charset ?: "UTF-8", null)
            binding.colorSchemeEditorLayout.setColorSchemeName(config?.colorScheme ?: defaultColorScheme, null)
        }

        telnetProps.identity?.setGroupTitle(title)
        config?.let { presenter.onDataBound(it, telnetProps, model) }
    }

    private fun getPortOrDefault(): String {
        val defaultPort = context.getString(R.string.telnet_port_default_value)
        return CoroutineUtils.orDefault(configPortEditorLayout.port, defaultPort)
    }

    /**
     * The presenter's view callbacks below defer their layout calls with
     * repeatOnStarted(rootFragment), so they take effect while the root fragment is started.
     */
    override fun setVisible(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setIdentitySectionVisible(visible)
        }
    }

    override fun showComment(comment: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setUsername(comment)
        }
    }

    fun setConfig(config: TelnetProperties) {
        this.config = config
    }

    /**
     * Because this mirrors isSectionEnabled, applyPortFromInput ignores the port input while the
     * section is disabled.
     */
    private fun canEdit(): Boolean {
        return isSectionEnabled()
    }

    override fun setEnabledIdentityFields(enabled: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setUsernameFieldVisible(enabled)
        }
    }

    /**
     * The password hint can be expanded only when no title is given.
     */
    override fun showTitle(title: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setPasswordHint(title)
            identityEditorLayout.setPasswordHintExpandable(title == null)
        }
    }

    /**
     * Only the port, color scheme and charset editors are disabled; the switch row is handled
     * separately by setFieldsEnabled.
     */
    fun disableFields() {
        configPortEditorLayout.isEnabled = false
        binding.colorSchemeEditorLayout.isEnabled = false
        binding.charsetEditorLayout.isEnabled = false
    }

    /**
     * Opens the color-scheme picker, in its group-editor variant when isGroupEditor is true. A
     * choice is written into config and reported to the presenter. The picker is seeded with the
     * current scheme and the default, and added to the back stack so that Back returns to this
     * editor.
     */
    override fun hideEmptyView() {
        repeatOnStarted(rootFragment) {
            val editor = if (isGroupEditor()) {
                ColorSchemeSettingsFragment.newInstanceForGroupEditor()
            } else {
                ColorSchemeSettingsFragment()
            }
            editor.onFontSettingsChanged(object : ColorSchemeListener {
                override fun onColorSchemeChanged(index: Int?, colorScheme: String?, font: TypefaceModel?) {
                    config?.colorScheme = colorScheme
                    presenter.onColorSchemeSelected(colorScheme)
                }
            })
            editor.onCurrentColorSchemeChanged(config?.colorScheme ?: defaultColorScheme)
            editor.onDefaultColorSchemeChanged(defaultColorScheme)
            fragmentManager.beginTransaction()
                .replace(R.id.content_frame, editor)
                .addToBackStack(null)
                .commit()
        }
    }

    override fun setPasswordEnabled(enabled: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setPasswordFieldVisible(enabled)
        }
    }

    override fun showError(error: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setTeamName(error)
        }
    }

    override fun onFragmentCreated() {
        // Config must exist before the fields below read it and before the presenter is bound.
        if (config == null) config = TelnetProperties()

        // A port of 0 is left out of the port field
        if (config?.port != null && config?.port != 0) {
            val portText = String.format("%s", config?.port)
            setPortText(portText)
        }

        // An inherited title is passed only when config has no value of its own but the group has
        // a saved one.
        binding.colorSchemeEditorLayout.setColorSchemeName(
            getColorSchemeOrDefault(),
            getInheritedTitle(isColorSchemeInherited())
        )
        binding.charsetEditorLayout.setCharsetForUI(
            getCharsetOrDefault(),
            getInheritedTitle(isCharsetInherited())
        )

        // The base class runs after the fields are filled. Then the presenter is bound with config
        // and no group properties.
        super.onFragmentCreated()
        config?.let { presenter.onDataBound(it, null, null) }
    }

    override fun showLabel(label: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setPassword(label)
        }
    }

    override fun showHint(hint: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setIdentityTitle(hint)
        }
    }

    /**
     * Opens identity selection; the id goes into the arguments only when it is non-null and
     * checked, and identityChosenListener forwards the pick and pops the screen.
     */
    override fun updateIdentity(identityId: Long?, checked: Boolean) {
        repeatOnStarted(rootFragment) {
            val fragment = IdentitySelectFragment()
            val args = Bundle()
            if (identityId != null && checked) {
                args.putLong("current_encrypted_with", identityId)
            }
            fragment.arguments = args
            fragment.setItemCallback(identityChosenListener)
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    fun setFieldsEnabled(enabled: Boolean) {
        binding.telnetSwitchRow.isEnabled = enabled
        binding.telnetHeader.isEnabled = enabled
        binding.telnetSwitch.isEnabled = enabled
    }

    override fun setSaveButtonVisible(visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setAttachIdentityButtonVisible(visible)
        }
    }

    override fun showUsername(inheritanceName: String) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setUsernameInheritanceName(inheritanceName)
        }
    }

    override fun setNameEnabled(enabled: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setDetachIdentityButtonVisible(enabled)
        }
    }

    /**
     * Opens the charset picker. currentCharset is the group-merged charset (UTF-8 without a group)
     * and becomes the picker's default, while merged is the starting selection. For example, with
     * no charset in config and ISO-8859-1 saved on the group, the picker starts at ISO-8859-1.
     */
    override fun showEmptyView() {
        repeatOnStarted(rootFragment) {
            val currentCharset = model?.let {
                (config?.getMergedCharset(it.idInDatabase) ?: "UTF-8")
            } ?: "UTF-8"
            val merged = getCharsetOrDefault()

            val charsetFragment = CharsetFragment()
            charsetFragment.initCharsets(merged, object : SelectionItem {
                override fun onCharsetChosen(charsetName: String?) {
                    // A cancelled pick hands over null and keeps the charset.
                    if (charsetName != null) {
                        config?.charset = charsetName
                        presenter.onCharsetSelected(charsetName)
                    }
                    // Popping runs for both a choice and a cancel, so the picker always closes
                    // after its callback.
                    fragmentManager.popBackStack()
                }
            })
            charsetFragment.setDefaultCharset(currentCharset)
            fragmentManager.beginTransaction()
                .replace(R.id.content_frame, charsetFragment)
                .addToBackStack(null)
                .commit()
        }
    }

    override fun setAuthEnabled(enabled: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setCredentialsModeSelectorVisible(enabled)
        }
    }

    override fun setFieldMode(iconState: IdentityEditorLayout.FieldMode, visible: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setFieldMode(iconState, visible)
        }
    }

    /**
     * This and the following plain methods only forward user actions to the presenter, which
     * decides what the view shows next.
     */
    fun applyIdentityFlags(hasPassword: Boolean, hasKey: Boolean) {
        presenter.onIdentityFlagsChanged(hasPassword, hasKey)
    }

    override fun setMode(mode: IdentityEditorLayout.EditMode) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setMode(mode)
        }
    }

    fun onSavePressed() {
        presenter.onSaveClicked()
    }

    fun onCredentialsModeChanged(credentialsMode: String) {
        presenter.onCredentialsModeChanged(credentialsMode)
    }

    fun onPauseRequested() {
        presenter.onPauseRequested()
    }

    override fun setCredentialsMode(credentialsMode: String) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setCredentialsMode(credentialsMode)
        }
    }

    override fun showPassword(inheritanceName: String) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setPasswordInheritanceName(inheritanceName)
        }
    }

    override val identityEditorLayout: IdentityEditorLayout
        get() = binding.telnetIdentityEditorLayout

    override val configPortEditorLayout: ConfigPortEditorLayout
        get() = binding.telnetConfigPortEditorLayout

    private fun getSavedCharset(): String? =
        model?.let { groupSettingsResolver.getCharsetName(it.idInDatabase) }

    private fun getSavedColorScheme(): String? =
        model?.let { groupSettingsResolver.getColorSchemeName(it.idInDatabase) }

    fun onDoneClicked() {
        presenter.onDoneClicked()
    }

    fun enableTelnetSwitchLater() {
        // Posting defers the change to the switch's message queue. Setting isChecked triggers
        // telnetToggleListener only if the state actually changes, so the explicit
        // setPasswordOption call also covers a switch that was already on.
        binding.telnetSwitch.post {
            binding.telnetSwitch.isChecked = true
            setPasswordOption(true)
        }
    }

    /**
     * Flushes the port field first. The throw is reached when config was null and the section was
     * not editable, so no config was created.
     */
    fun getValidatedProperties(): TelnetProperties {
        applyPortFromInput()
        return config ?: throw IllegalStateException()
    }

    override fun showPurchase(vaultFlowData: ConflictItem, showInitialsPurchase: Boolean) {
        repeatOnStarted(rootFragment) {
            rootFragment.showPurchase(showInitialsPurchase, vaultFlowData)
        }
    }

    /**
     * With no group model, getSavedCharset returns null, so a charset counts as inherited only in
     * group context; the same holds for the color scheme below.
     */
    private fun isCharsetInherited(): Boolean = config?.charset == null && getSavedCharset() != null

    private fun isColorSchemeInherited(): Boolean = config?.colorScheme == null && getSavedColorScheme() != null

    /**
     * Priority runs config, then the group's saved scheme, then the app preference
     * "color_scheme_settings", then the registry default. For example, with no config value and no
     * group, the preference value is used.
     */
    protected open fun getColorSchemeOrDefault(): String {
        val storeColorScheme = getSavedColorScheme()
        val storageColorScheme = TermiusStorage.getInstance().preferences
            .getString("color_scheme_settings", TerminalSchemeRegistry.getDefaultScheme().name)
            ?: TerminalSchemeRegistry.getDefaultScheme().name
        val configColorScheme = config?.colorScheme

        return configColorScheme ?: storeColorScheme ?: storageColorScheme
    }

    /**
     * Priority runs config, then the group's saved charset, then UTF-8.
     */
    protected open fun getCharsetOrDefault(): String {
        return config?.charset ?: getSavedCharset() ?: "UTF-8"
    }

    override fun showPassphrase(inheritanceName: String) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setIdentityInheritanceName(inheritanceName)
        }
    }

    protected open fun isGroupEditor(): Boolean = false

    override fun setSaveEnabled(enabled: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setKeySectionVisible(enabled)
        }
    }

    override fun setEditable(editable: Boolean) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setUsernameEditable(editable)
        }
    }

    /**
     * Sets the username hint, which can be expanded only when no hostname is given.
     */
    override fun showHostname(hostname: String?) {
        repeatOnStarted(rootFragment) {
            identityEditorLayout.setUsernameHint(hostname)
            identityEditorLayout.setUsernameHintExpandable(hostname == null)
        }
    }

    /**
     * Returns config itself, so nulling an empty identity here also changes the shared config.
     */
    fun getPropertiesWithoutIdentity(): TelnetProperties {
        val properties = getValidatedProperties()
        if (CoroutineUtils.isEmpty(properties.identity)) {
            properties.identity = null
        }
        return properties
    }

    /**
     * Initialized at construction, so it already exists when setupListeners installs it;
     * setPasswordOption follows the switch state.
     */
    private val telnetToggleListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        binding.expandableTelnet.visibility = if (isChecked) View.VISIBLE else View.GONE
        setPasswordOption(isChecked)
    }

    private val revealPasswordListener = View.OnClickListener {
        binding.telnetSwitch.toggle()
    }

    /**
     * Forwards the chosen keychain item to the presenter, then closes the selection screen opened
     * by updateIdentity.
     */
    private val identityChosenListener = KeychainFragment.ItemCallback { item ->
        presenter.onIdentityChosen(item)
        fragmentManager.popBackStack()
    }

    /**
     * Called by the base class to install all widget listeners and labels before the user
     * interacts.
     */
    override fun attachEditors() {
        setupListeners()
        initPortEditor()
        setupIdentityEditor()
        setupColorSchemeEditor()
        setupCharsetListener()
    }

    /**
     * Routes every identity-layout event to a presenter call; text changes pass through
     * CoroutineUtils.getText before reaching the presenter.
     */
    private fun setupIdentityEditor() {
        val layout = identityEditorLayout
        layout.setOnCredentialsModeSelectorCallback(object : CredentialsModeSelectorView.Callback {
            override fun onModeClicked() {
                presenter.onCredentialsModeSelectorRequested()
            }
        })
        layout.setOnMultikeyClickListener { presenter.onMultikeyRequested() }
        layout.setOnAttachIdentityButtonClickListener { presenter.onAttachIdentityRequested() }
        layout.setOnDetachIdentityButtonClickListener { presenter.onDetachIdentityRequested() }
        layout.setOnIdentityContainerClickListener { presenter.onIdentityContainerRequested() }
        layout.addUsernameTextChangedListener { presenter.onUsernameChanged(CoroutineUtils.getText(it)) }
        layout.addPasswordTextChangedListener { presenter.onPasswordChanged(CoroutineUtils.getText(it)) }
        layout.setOnRevealPasswordButtonClickListener { _, isChecked ->
            presenter.onRevealPasswordChanged(isChecked)
        }
        layout.setOnAttachKeyButtonClickListener { presenter.onAttachKeyRequested() }
        layout.setOnDetachKeyButtonClickListener { presenter.onDetachKeyRequested() }
    }

    /**
     * The layout learns whether it is in group mode, and a click on it is reported only to the
     * presenter.
     */
    private fun setupColorSchemeEditor() {
        val layout = binding.colorSchemeEditorLayout
        layout.setIsGroupEditor(isGroupEditor())
        layout.setColorSchemeActionsListener(object : ColorSchemeActionsListener {
            override fun onColorSchemeClicked() {
                presenter.onColorSchemeActionRequested()
            }
        })
    }

    /**
     * A charset click is reported only to the presenter.
     */
    private fun setupCharsetListener() {
        binding.charsetEditorLayout.setCharsetActionsListener(object : CharsetActionsListener {
            override fun onCharsetClicked() {
                presenter.onCharsetActionRequested()
            }
        })
    }

    /**
     * The hint always shows the port number, but the group title is shown only when the caller
     * asks for a refresh.
     */
    private fun updatePortHint(portHint: Int, titleHint: String, refreshGroupTitle: Boolean) {
        configPortEditorLayout.hint = portHint.toString()
        if (refreshGroupTitle) {
            configPortEditorLayout.setInheritGroupTitle(titleHint)
        }
    }

    companion object {
        /**
         * Duration in milliseconds for the telnet content's layout transitions.
         */
        private const val ANIMATION_DURATION_MS = 200L
    }
}
