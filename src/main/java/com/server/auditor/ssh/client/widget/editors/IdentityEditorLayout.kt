package com.server.auditor.ssh.client.widget.editors

import android.content.Context
import android.text.Editable
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import app.binding.IdentityEditorItemBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.widget.sharingmodeselector.CredentialsModeSelectorView

/**
 * The credentials part of a host, group or proxy editor: a username and a password of its own or
 * an identity from the keychain, an SSH key, the multikey row, the credentials sharing mode and,
 * under each field, the group it is inherited from. The editor that hosts it decides what shows;
 * this view only draws it and reports taps and typing.
 */
class IdentityEditorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * USERNAME shows the username and password fields, IDENTITY the attached identity in their
     * place, INVISIBLE neither (multikey).
     */
    enum class EditMode { USERNAME, IDENTITY, INVISIBLE }

    /**
     * Whether an identity is attached: Attached offers the detach button, Detached the attach one.
     */
    enum class FieldMode { Attached, Detached }

    /**
     * Whether a key is attached: Key offers the detach button, Password the attach one.
     */
    enum class PasswordOption { Password, Key }

    private val binding: IdentityEditorItemBinding

    private var mode = EditMode.USERNAME
    private var usernameFieldVisible = true
    private var passwordFieldVisible = true
    private var fieldMode = FieldMode.Detached
    private var attachIdentityVisible = true
    private var detachIdentityVisible = true
    private var keyOption = PasswordOption.Password
    private var attachKeyVisible = true
    private var detachKeyVisible = true
    private var revealPasswordListener: CompoundButton.OnCheckedChangeListener? = null

    init {
        orientation = VERTICAL
        binding = IdentityEditorItemBinding.inflate(LayoutInflater.from(context), this, true)
        render()
    }

    fun setMode(mode: EditMode) {
        this.mode = mode
        render()
    }

    fun setFieldMode(fieldMode: FieldMode, animate: Boolean) {
        this.fieldMode = fieldMode
        flip(binding.flipAnimationIdentityLayout, animate)
    }

    fun setKeyIcon(keyOption: PasswordOption, animate: Boolean) {
        this.keyOption = keyOption
        flip(binding.flipAnimationKeyLayout, animate)
    }

    fun setUsername(username: String?) = setText(binding.usernameEditText, username)

    fun setPassword(password: String?) = setText(binding.passwordEditText, password)

    fun setIdentityTitle(identityTitle: String?) {
        binding.attachedIdentityInfo.text = identityTitle
    }

    fun setKeyTitle(keyTitle: String?) {
        binding.attachedKeyInfo.text = keyTitle
    }

    /**
     * The key's type stands in the key row's hint; with no type the hint names the row.
     */
    fun setKeyType(keyType: String?) {
        binding.attachedSshKeyHint.text = keyType ?: context.getString(R.string.identity_editor_key_hint)
    }

    fun setMultikeyTitle(multikeyTitle: String?) {
        binding.firstMultikeyHeaderText.text = multikeyTitle
    }

    fun setTeamName(teamName: String?) = binding.credentialsModeSelector.setTeamName(teamName)

    fun setCredentialsMode(credentialsMode: String) = binding.credentialsModeSelector.setMode(credentialsMode)

    /**
     * The hint is the value inherited from the group, shown while the field is empty.
     */
    fun setUsernameHint(usernameHint: String?) {
        binding.usernameInputLayout.placeholderText = usernameHint
    }

    /**
     * With an inherited value to show, the label stays collapsed above the field.
     */
    fun setUsernameHintExpandable(expandable: Boolean) {
        binding.usernameInputLayout.isExpandedHintEnabled = expandable
    }

    fun setPasswordHint(passwordHint: String?) {
        binding.passwordInputLayout.placeholderText = passwordHint
    }

    fun setPasswordHintExpandable(expandable: Boolean) {
        binding.passwordInputLayout.isExpandedHintEnabled = expandable
    }

    fun setUsernameInheritanceName(inheritanceName: String?) =
        setInheritance(binding.usernameInheritanceInfoContainer, binding.usernameInheritanceName, inheritanceName)

    fun setPasswordInheritanceName(inheritanceName: String?) =
        setInheritance(binding.passwordInheritanceInfoContainer, binding.passwordInheritanceName, inheritanceName)

    fun setIdentityInheritanceName(inheritanceName: String?) =
        setInheritance(binding.identityInheritanceInfoContainer, binding.identityInheritanceName, inheritanceName)

    fun setKeyInheritanceName(inheritanceName: String?) =
        setInheritance(binding.keyInheritanceInfoContainer, binding.keyInheritanceName, inheritanceName)

    fun setUsernameError(error: CharSequence?) {
        binding.usernameInputLayout.error = error
    }

    fun setPasswordError(error: CharSequence?) {
        binding.passwordInputLayout.error = error
    }

    fun setUsernameEditable(editable: Boolean) {
        binding.usernameInputLayout.isEnabled = editable
        binding.usernameEditText.isEnabled = editable
    }

    fun setUsernameFieldVisible(visible: Boolean) {
        usernameFieldVisible = visible
        render()
    }

    fun setPasswordFieldVisible(visible: Boolean) {
        passwordFieldVisible = visible
        render()
    }

    fun setIdentitySectionVisible(visible: Boolean) = show(binding.identitySectionContainer, visible)

    fun setKeySectionVisible(visible: Boolean) = show(binding.keySectionContainer, visible)

    fun setMultikeyButtonVisible(visible: Boolean) = show(binding.multikeyItem, visible)

    fun setRevealPasswordButtonVisible(visible: Boolean) = show(binding.revealPasswordButton, visible)

    fun setTeamBadgeVisible(visible: Boolean) = binding.credentialsModeSelector.setTeamBadgeVisible(visible)

    fun setCredentialsModeSelectorVisible(visible: Boolean) {
        show(binding.credentialsModeTopLine, visible)
        show(binding.credentialsModeSelector, visible)
        show(binding.credentialsModeBottomLine, visible)
    }

    fun setAttachIdentityButtonVisible(visible: Boolean) {
        attachIdentityVisible = visible
        render()
    }

    fun setDetachIdentityButtonVisible(visible: Boolean) {
        detachIdentityVisible = visible
        render()
    }

    fun setAttachKeyButtonVisible(visible: Boolean) {
        attachKeyVisible = visible
        render()
    }

    fun setDetachKeyButtonVisible(visible: Boolean) {
        detachKeyVisible = visible
        render()
    }

    /**
     * The toggle is set without telling the listener, which only hears the user's taps.
     */
    fun showPassword() {
        setRevealed(true)
        binding.passwordEditText.transformationMethod = null
    }

    fun hidePassword() {
        setRevealed(false)
        binding.passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    /**
     * A tap shows or hides the password, then tells the listener.
     */
    fun setOnRevealPasswordButtonClickListener(listener: CompoundButton.OnCheckedChangeListener?) {
        revealPasswordListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
            if (isChecked) showPassword() else hidePassword()
            listener?.onCheckedChanged(button, isChecked)
        }
        binding.revealPasswordButton.setOnCheckedChangeListener(revealPasswordListener)
    }

    fun setOnAttachIdentityButtonClickListener(listener: OnClickListener?) =
        binding.attachIdentityButton.setOnClickListener(listener)

    fun setOnDetachIdentityButtonClickListener(listener: OnClickListener?) =
        binding.detachIdentityButton.setOnClickListener(listener)

    fun setOnAttachKeyButtonClickListener(listener: OnClickListener?) =
        binding.attachKeyButton.setOnClickListener(listener)

    fun setOnDetachKeyButtonClickListener(listener: OnClickListener?) =
        binding.detachKeyButton.setOnClickListener(listener)

    fun setOnIdentityContainerClickListener(listener: OnClickListener?) =
        binding.identityContainer.setOnClickListener(listener)

    fun setOnKeySectionClickListener(listener: OnClickListener?) =
        binding.keySectionContainer.setOnClickListener(listener)

    fun setOnMultikeyClickListener(listener: OnClickListener?) = binding.multikeyItem.setOnClickListener(listener)

    fun setOnCredentialsModeSelectorCallback(callback: CredentialsModeSelectorView.Callback?) =
        binding.credentialsModeSelector.setCallback(callback)

    fun addUsernameTextChangedListener(listener: (Editable?) -> Unit) {
        binding.usernameEditText.doAfterTextChanged(listener)
    }

    fun addPasswordTextChangedListener(listener: (Editable?) -> Unit) {
        binding.passwordEditText.doAfterTextChanged(listener)
    }

    private fun render() {
        show(binding.usernameContainer, mode == EditMode.USERNAME && usernameFieldVisible)
        show(binding.passwordSectionContainer, mode == EditMode.USERNAME && passwordFieldVisible)
        show(binding.identityContainer, mode == EditMode.IDENTITY)
        show(binding.flipAnimationIdentityLayout, mode != EditMode.INVISIBLE)
        show(binding.attachIdentityButton, fieldMode == FieldMode.Detached && attachIdentityVisible)
        show(binding.detachIdentityButton, fieldMode == FieldMode.Attached && detachIdentityVisible)
        show(binding.attachKeyButton, keyOption == PasswordOption.Password && attachKeyVisible)
        show(binding.detachKeyButton, keyOption == PasswordOption.Key && detachKeyVisible)
    }

    /**
     * The buttons turn over: the pair is shown edge-on, swapped and turned back to face.
     */
    private fun flip(buttons: View, animate: Boolean) {
        render()
        if (animate) {
            buttons.rotationY = EDGE_ON
            buttons.animate().rotationY(0f).setDuration(FLIP_DURATION_MS).start()
        }
    }

    private fun setRevealed(revealed: Boolean) {
        binding.revealPasswordButton.setOnCheckedChangeListener(null)
        binding.revealPasswordButton.isChecked = revealed
        binding.revealPasswordButton.setOnCheckedChangeListener(revealPasswordListener)
    }

    /**
     * Text already in the field is left alone, so the cursor stays and watchers hear nothing.
     */
    private fun setText(field: EditText, text: String?) {
        if (field.text.toString() != text.orEmpty()) {
            field.setText(text)
        }
    }

    private fun setInheritance(container: View, name: TextView, inheritanceName: String?) {
        name.text = inheritanceName
        show(container, !inheritanceName.isNullOrBlank())
    }

    private fun show(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private companion object {
        const val EDGE_ON = 90f
        const val FLIP_DURATION_MS = 200L
    }
}
