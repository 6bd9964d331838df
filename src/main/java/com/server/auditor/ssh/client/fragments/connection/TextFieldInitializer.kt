/*
 * Stateless callable that hands each text field to the dialog class's configureTextField, usable
 * wherever a (TextInputEditText) -> Unit is expected.
 */
package com.server.auditor.ssh.client.fragments.connection

import com.google.android.material.textfield.TextInputEditText

object TextFieldInitializer : (TextInputEditText) -> Unit {

    private fun setupTextField(textInputField: TextInputEditText) {
        NewConnectionFlowDialog.configureTextField(textInputField)
    }

    override fun invoke(textInputField: TextInputEditText) {
        setupTextField(textInputField)
    }
}
