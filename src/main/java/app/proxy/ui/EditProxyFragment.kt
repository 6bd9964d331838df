/*
 * Shows an editor for a proxy's type, address, port and identity, and hands the result back to a
 * caller-set callback. The Moxy presenter drives the screen: the fragment forwards user input to
 * it, and the presenter calls the view methods back. Each view method runs its work through
 * launchInViewScope before touching the binding. The presenter's `close` call wires the spinner,
 * identity listeners and text watchers. Picking an identity opens IdentitySelectFragment on the
 * back stack. A PIN confirmation goes through PinScreenActivity, and its result is routed back to
 * the presenter.
 */
package app.proxy.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.BundleCompat
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.addTextChangedListener
import androidx.lifecycle.Lifecycle

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IdentityProxyView as EditProxyScreenContract
import com.server.auditor.ssh.client.help.ConnectionInfo as LocalizedMessage
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.proxy.Proxy
import com.server.auditor.ssh.client.pincode.PinScreenActivity
import com.server.auditor.ssh.client.presenters.EditProxyScreenPresenter
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout

import app.util.CoreHolder
import app.util.argumentsBundle
import app.util.ScreenSecurityFactory.createScreenSecurityController
import app.util.extractText
import app.util.getLongOrDefault
import app.binding.EditProxyBinding

import scopes.launchInViewScope

import insets.InsetsPaddingListener

import proxy.Notice as ProxyType

import app.identity.editor.KeychainFragment
import app.identity.editor.IdentitySelectFragment

import contracts.ProxyEditorContract

import app.onboarding.screens.TermiusButtonScope
import app.onboarding.screens.ToolbarController

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class EditProxyFragment :
    MvpAppCompatFragment(),
    EditProxyScreenContract,
    ProxyEditorContract {

    private var _binding: EditProxyBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * IllegalStateException.
     */
    private val binding get() = _binding ?: throw IllegalStateException()

    /**
     * Chooses the save icon's alpha in onCreateMenu; setLoading updates it and invalidates the
     * menu so the icon is redrawn.
     */
    private var useFullAlpha = false

    private var callback: OnEditProxyScreenCallback? = null
    /**
     * The factory reads the fragment arguments through both lazies, so it depends on newInstance
     * having set them.
     */
    private val presenter by moxyPresenter { EditProxyScreenPresenter(proxyLazy, encryptedWithLazy) }

    private val proxyLazy: Proxy? by lazy {
        BundleCompat.getParcelable(argumentsBundle(), PROXY_KEY, Proxy::class.java)
    }
    /**
     * Stays null when there are no arguments; newInstance stores the key only for a non-null id.
     */
    private val encryptedWithLazy by lazy { arguments?.getLongOrDefault(CURRENT_ENCRYPTED_WITH, null) }
    private val alpha100Lazy by lazy { resources.getInteger(R.integer.save_item_alpha_100) }
    private val alpha50Lazy by lazy { resources.getInteger(R.integer.save_item_alpha_50) }

    // Proxy types mapped to their display names, in spinner order
    private val proxyTypesLazy by lazy {
        // toMap keeps the order of entries, so spinner position n maps to the n-th entry in both
        // the listener and showDialog.
        ProxyType.entries.map {
            it to when (it) {
                ProxyType.http -> getString(R.string.proxy_type_http)
                ProxyType.socks4 -> getString(R.string.proxy_type_socks4)
                ProxyType.socks -> getString(R.string.proxy_type_socks5)
            }
        }.toMap()
    }

    /**
     * Registered as a field initializer so it exists before the fragment starts. RESULT_OK
     * confirms the PIN, and any other code, including a back press, counts as cancelled.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> presenter.onPinConfirmed()
                else -> presenter.onPinCancelled()
            }
        }

    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.editor_menu, menu)
            menu.findItem(R.id.save).icon?.alpha =
                if (useFullAlpha) alpha100Lazy else alpha50Lazy
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
            // Consumes the click after telling the presenter; other items return false so other
            // handlers can take them.
            R.id.save -> presenter.onSaveClicked().let { true }
            else -> false
        }
    }

    private val identitySpinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // Converts the adapter position back to an enum value by index in the ordered map.
            presenter.onProxyTypeSelected(proxyTypesLazy.keys.elementAt(position))
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Called by the identity list with the chosen item, which may be null.
     */
    private val identityCallback = KeychainFragment.ItemCallback { onIdentitySelected(it) }

    fun setOnEditProxyScreenCallback(onEditProxyScreenCallback: OnEditProxyScreenCallback) {
        callback = onEditProxyScreenCallback
    }

    /**
     * An existing proxy in the arguments means edit mode; a null proxy means a new one.
     */
    override fun getTitleResId() = when (proxyLazy != null) {
        true -> R.string.proxy_edit
        false -> R.string.proxy_new
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Paired with the post of true in onDestroyView, so the flag only lasts while this view
        // exists.
        CoreHolder.getCore().post(TermiusButtonScope(false))
        // Inflated before setupMenu and applyWindowInsets because applyWindowInsets reads
        // binding.root.
        _binding = EditProxyBinding.inflate(inflater, container, false)
        createScreenSecurityController(this)
        // The provider is tied to viewLifecycleOwner, so it is added on RESUMED and removed with
        // the view, never outliving it.
        setupMenu()
        applyWindowInsets()
        ToolbarController().apply {
            attach(requireActivity())
            update()
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        CoreHolder.getCore().post(TermiusButtonScope(true))
        // Cleared after super so the view is released, and later binding access throws instead of
        // leaking.
        _binding = null
    }

    private fun applyWindowInsets() {
        // Pads the root for system bars and the IME so the fields stay above the keyboard.
        val padding = InsetsPaddingListener(WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime())
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, padding)
    }

    private fun setupIdentityListeners() = with(binding.identityEditorLayout) {
        setOnRevealPasswordButtonClickListener { _, isChecked ->
            presenter.onRevealPasswordClicked(isChecked)
        }
        setOnAttachIdentityButtonClickListener {
            presenter.onAttachIdentityClicked()
        }
        setOnDetachIdentityButtonClickListener {
            presenter.onDetachIdentityClicked()
        }
        // extractText turns the editable into the string passed to the presenter.
        addUsernameTextChangedListener { presenter.onUsernameChanged(it.extractText()) }
        addPasswordTextChangedListener { presenter.onPasswordChanged(it.extractText()) }
    }

    private fun setupTextWatchers() = with(binding) {
        addressEditText.addTextChangedListener {
            // A null editable is reported as an empty string, so the presenter never receives
            // null.
            presenter.onAddressChanged(it?.toString() ?: "")
        }
        portEditText.addTextChangedListener {
            presenter.onPortChanged(it?.toString() ?: "")
        }
    }

    private fun setupMenu() {
        requireActivity().addMenuProvider(
            menuProvider,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
    }

    private fun setupSpinner() = with(binding.proxyTypeSpinner) {
        adapter = ArrayAdapter(
            requireContext(),
            R.layout.headerspiner,
            proxyTypesLazy.values.toList()
        ).apply {
            // The closed spinner uses headerspiner, and the dropdown rows use simple_list_item.
            setDropDownViewResource(R.layout.simple_list_item)
        }
        // Set after the adapter so positions resolve against the populated list.
        onItemSelectedListener = identitySpinnerListener
    }

    private fun onIdentitySelected(item: Any?) {
        presenter.onIdentitySelected(item)
        // Pops the IdentitySelectFragment pushed by updateIdentity, returning to this editor.
        parentFragmentManager.popBackStack()
    }

    override fun showMessage(address: String) {
        launchInViewScope {
            binding.addressEditText.setText(address)
        }
    }

    override fun showCount(count: Int?) {
        launchInViewScope {
            // A null count clears the port field.
            binding.portEditText.setText(count?.toString())
        }
    }

    override fun showItem(item: LocalizedMessage?) {
        launchInViewScope {
            val error = item?.getString(requireContext())
            binding.addressInputLayout.error = error
        }
    }

    override fun selectProxy(proxy: Proxy?) {
        launchInViewScope {
            callback?.onProxySelected(proxy)
            // Removes this editor even when no callback was set, so the proxy is then dropped.
            parentFragmentManager.popBackStack()
        }
    }

    override fun showGroup(item: LocalizedMessage?) {
        launchInViewScope {
            binding.identityEditorLayout.setUsernameError(item?.getString(requireContext()))
        }
    }

    override fun showPosition(position: Int) {
        launchInViewScope {
            // Only a hint: the port field stays empty unless the user types, so the presenter sees
            // no value.
            binding.portInputLayout.placeholderText = "$position"
        }
    }

    override fun showIdentity(identity: Identity?, animate: Boolean) {
        launchInViewScope {
            // A null identity counts as not visible, giving username mode with an editable,
            // detached field.
            val prop = identity?.isVisible ?: false
            with(binding.identityEditorLayout) {
                setMode(if (prop) IdentityEditorLayout.EditMode.IDENTITY else IdentityEditorLayout.EditMode.USERNAME)
                setUsernameEditable(!prop)
                setFieldMode(
                    if (prop) IdentityEditorLayout.FieldMode.Attached else IdentityEditorLayout.FieldMode.Detached,
                    animate
                )
                // A blank or missing title falls back to the username; a title of "  " with
                // username "root" shows "root".
                setIdentityTitle(identity?.title?.takeIf { it.isNotBlank() } ?: identity?.username)
                setUsername(identity?.username)
                setPassword(identity?.password)
            }
        }
    }

    override fun updateIdentity(encryptedWith: Long?, sendEncryptedWith: Boolean) {
        launchInViewScope {
            val fragment = IdentitySelectFragment().apply {
                arguments = Bundle().apply {
                    // The id is passed on only when it exists and the presenter asks for it;
                    // otherwise the bundle stays empty.
                    if (encryptedWith != null && sendEncryptedWith) {
                        putLong(CURRENT_ENCRYPTED_WITH, encryptedWith)
                    }
                }
                setItemCallback(identityCallback)
            }
            // Added to the back stack so onIdentitySelected's popBackStack returns here.
            parentFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit()
        }
    }

    override fun hideProgress() {
        launchInViewScope {
            binding.identityEditorLayout.hidePassword()
        }
    }

    override fun setLoading(isLoading: Boolean) {
        launchInViewScope {
            // Stored before invalidateMenu because onCreateMenu reads it when the menu is rebuilt.
            useFullAlpha = isLoading
            requireActivity().invalidateMenu()
        }
    }

    override fun showDialog(proxyType: ProxyType) {
        launchInViewScope {
            // Every enum entry is a key, so indexOf always finds a valid position.
            binding.proxyTypeSpinner.setSelection(proxyTypesLazy.keys.indexOf(proxyType))
        }
    }

    override fun showEmptyState() {
        launchInViewScope {
            binding.identityEditorLayout.showPassword()
        }
    }

    override fun showTerminal(item: LocalizedMessage?) {
        launchInViewScope {
            binding.identityEditorLayout.setPasswordError(item?.getString(requireContext()))
        }
    }

    override fun showSnippet(item: LocalizedMessage?) {
        launchInViewScope {
            binding.portInputLayout.error = item?.getString(requireContext())
        }
    }

    override fun close() {
        launchInViewScope {
            // Listeners are attached only when the presenter calls this, not in onCreateView.
            setupSpinner()
            setupIdentityListeners()
            setupTextWatchers()
        }
    }

    override fun showSuccess() {
        launchInViewScope {
            // The result comes back through activityResultLauncher as onPinConfirmed or
            // onPinCancelled.
            activityResultLauncher.launch(Intent(
                requireActivity(),
                PinScreenActivity::class.java
            ).apply {
                action = "pin_screen_action_confirm_4"
            })
        }
    }

    companion object {
        private const val CURRENT_ENCRYPTED_WITH = "current_encrypted_with"
        private const val PROXY_KEY = "proxy_key"

        fun newInstance(proxy: Proxy?, encryptedWith: Long?) = EditProxyFragment().apply {
            arguments = Bundle().apply {
                // Stored even when null; proxyLazy then reads null and the screen opens as a new
                // proxy.
                putParcelable(PROXY_KEY, proxy)
                if (encryptedWith != null) {
                    putLong(CURRENT_ENCRYPTED_WITH, encryptedWith)
                }
            }
        }
    }

    /**
     * Implemented by the host to receive the edited proxy just before this fragment pops itself.
     */
    interface OnEditProxyScreenCallback {
        fun onProxySelected(proxy: Proxy?)
    }
}
