/*
 * Hosts the lock screen and wires it to PinScreenViewModel: the intent's action goes to the view
 * model, which chooses between PIN input in this layout and pattern input in PinScreenFragment.
 * The view model answers through LiveData: result ends the activity with that code,
 * masterPasswordRequest starts the master password flow, whose result code goes back to the view
 * model, and pinTitle and pinError drive the PIN field.
 */
package com.server.auditor.ssh.client.pincode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.biometric.BiometricPrompt
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.pincode.ui.PinScreenFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.navigation.MasterPasswordFlowArgs
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeProtectedActivity

/**
 * The lock screen. Its action says what it is for: "enter" unlocks the app, "confirm" only reports
 * a match as RESULT_OK, "set_pin" and "set_pattern" store a new lock, "disable" turns the lock
 * off. The PIN is typed here; a pattern is drawn on PinScreenFragment. With biometric unlock on,
 * unlocking asks with the biometric prompt first; signed in, the account's password unlocks too.
 */
class PinScreenActivity : SshBaseFragmentActivity() {

    private val viewModel by viewModels<PinScreenViewModel>()

    private val masterPasswordLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Only a result code of 1 makes the view model treat the lock as matched; any other
            // code leaves the screen open.
            viewModel.onMasterPasswordResult(it.resultCode)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin_screen_activity)
        viewModel.result.observe(this) { resultCode ->
            setResult(resultCode)
            finish()
        }
        viewModel.masterPasswordRequest.observe(this) { email ->
            if (email != null) {
                // Reset before launching because LiveData hands its last value to each new
                // observer, so a recreated activity would otherwise start the flow again; with no
                // signed-in account the value is null and nothing is launched.
                viewModel.masterPasswordRequest.value = null
                masterPasswordLauncher.launch(Intent(this, NavigationPopUpWhenLargeProtectedActivity::class.java)
                    .setAction("masterPasswordFlow")
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtras(MasterPasswordFlowArgs.Builder(email).build().toBundle()))
            }
        }
        // Must run first: asksBiometrics, unlocksWithMasterPassword and the pattern choice all
        // read the action stored here, and a missing action counts as enter.
        val patternMode = viewModel.start(intent.action)
        // Only on first creation, so rotating the screen does not raise the prompt again.
        if (savedInstanceState == null && viewModel.asksBiometrics()) {
            askBiometrics()
        }
        if (patternMode) {
            ActivityCompat.requireViewById<View>(this, R.id.pin_code_panel).visibility = View.GONE
            // After recreation the fragment manager restores the pattern fragment itself;
            // replacing it again would swap it for a fresh one.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.pin_screen_pattern_container, PinScreenFragment())
                    .commit()
            }
            // Pattern mode stops here, so the PIN views get no observers or listeners.
            return
        }
        val title = ActivityCompat.requireViewById<TextView>(this, R.id.pin_code_title)
        val input = ActivityCompat.requireViewById<EditText>(this, R.id.pin_code_input)
        viewModel.pinTitle.observe(this) { title.setText(it) }
        viewModel.pinError.observe(this) { error ->
            input.error = error?.let { getString(it) }
        }
        val submit = ActivityCompat.requireViewById<Button>(this, R.id.pin_code_submit)
        if (intent.action == PinScreenViewModel.ACTION_SET_PIN) {
            submit.setText(android.R.string.ok)
        }
        val masterPassword = ActivityCompat.requireViewById<Button>(this, R.id.pin_code_master_password)
        masterPassword.isVisible = viewModel.unlocksWithMasterPassword()
        masterPassword.setOnClickListener { viewModel.onUnlockWithMasterPasswordClick() }
        submit.setOnClickListener {
            val pin = input.text.toString()
            // Emptied before the check so that the repeat entry when setting a PIN, or the next
            // try after a wrong one, starts from a blank field.
            input.text = null
            viewModel.onPinSubmitted(pin)
        }
    }

    /** A failed or cancelled prompt leaves the lock screen as it is. */
    private fun askBiometrics() {
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) =
                viewModel.onBiometricsSucceeded()
        }
        // The main-thread executor matters because the success callback sets LiveData values,
        // which must happen on the main thread; PromptInfo needs the negative button text when
        // device credentials are not allowed.
        BiometricPrompt(this, ContextCompat.getMainExecutor(this), callback).authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.unlock_your_termius_vault))
                .setNegativeButtonText(getString(R.string.biometric_unlock_use_lock))
                .build()
        )
    }
}
