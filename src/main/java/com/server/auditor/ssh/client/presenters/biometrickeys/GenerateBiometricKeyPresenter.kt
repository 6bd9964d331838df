/*
 * Holds two pieces of shared state: the trimmed title and the isGenerating flag.
 * requestToLoadKeyDetails and requestToChangeTitle both end in updateGenerateState, which decides
 * whether generating is offered. onInfoButtonClicked starts a generation only with a non-empty
 * title, nothing already running and hardware key storage present; it captures the title, runs
 * generateKey on the IO dispatcher and, back on the main thread, clears the flag and reports
 * either the saved key or the failure.
 */
package com.server.auditor.ssh.client.presenters.biometrickeys

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.di.DependencyContainer
import app.util.DateTimeUtils
import checks.BiometricChecker
import checks.HardwareKeyStorage
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.views.biometrickeys.KeyDetailsView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ExceptionLogger
import moxy.MvpPresenter
import moxy.presenterScope
import sshkeys.SshKeyBlob
import java.security.GeneralSecurityException
import java.security.KeyPairGenerator
import java.security.ProviderException
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.util.Date
import java.util.UUID

/**
 * Makes a biometric key: an EC P-256 key pair in the Android keystore that signs only after the user
 * authenticated with a biometric. The keychain stores its public key and keystore alias; the private
 * key never leaves the keystore.
 */
class GenerateBiometricKeyPresenter : MvpPresenter<KeyDetailsView>() {

    private val biometricChecker = BiometricChecker(TermiusApplication.getAppContext())
    private var title = ""
    private var isGenerating = false

    fun requestToLoadKeyDetails() {
        viewState.showLoadingState()
        updateGenerateState()
    }

    fun requestToChangeTitle(title: CharSequence) {
        this.title = title.toString().trim()
        updateGenerateState()
    }

    fun onInfoButtonClicked() {
        // Returns while a generation runs or while the title is empty, so one tap cannot start two
        // keys.
        if (isGenerating || title.isEmpty()) return
        if (!HardwareKeyStorage.isAvailable()) {
            viewState.showGenerateProgress()
            return
        }
        isGenerating = true
        updateGenerateState()
        viewState.onKeyGenerationPending()
        viewState.showError()
        // The label is captured before the coroutine starts, so title edits during generation do
        // not rename the key.
        val label = title
        presenterScope.launch {
            val key = withContext(Dispatchers.IO) {
                try {
                    generateKey(label)
                } catch (e: GeneralSecurityException) {
                    // The keystore refuses keys that need a user authentication it cannot ask for.
                    ExceptionLogger.log(e)
                    // A caught failure becomes null rather than an exception, so the flag below is
                    // still reset.
                    null
                } catch (e: ProviderException) {
                    ExceptionLogger.log(e)
                    null
                }
            }
            isGenerating = false
            viewState.navigateToKeyList()
            viewState.onKeyGenerationIdle()
            if (key == null) {
                viewState.showKeyCopied()
                // With isGenerating now false, this refresh can offer generating again for the
                // same title.
                updateGenerateState()
            } else {
                viewState.showKey(key)
            }
        }
    }

    fun onRequestToShowKeyAction() {
        if (!isGenerating) {
            viewState.showCopySuccess()
        }
    }

    fun onHowToCreateABiometricKeyClicked() {
        viewState.hideKeyDetails()
    }

    /**
     * Without an enrolled biometric the screen says so and takes no label; generating needs a
     * label.
     */
    private fun updateGenerateState() {
        val canAuthenticate = biometricChecker.isAvailable()
        viewState.setEditable(!canAuthenticate)
        // Shown only when biometrics are available, the title is non-empty and no generation runs;
        // a title "work" while generating hides it.
        viewState.setPassphraseVisible(canAuthenticate && title.isNotEmpty() && !isGenerating)
    }

    private fun generateKey(label: String): SshKeyDBModel {
        // A fresh UUID gives every key its own keystore entry; the alias is kept on the model
        // below so the entry can be found again.
        val alias = "biometric_key_" + UUID.randomUUID()
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
        generator.initialize(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setUserAuthenticationRequired(true)
                .build()
        )
        // Only the public half is read back; generateKeyPair leaves the private key inside the
        // keystore provider.
        val publicKey = generator.generateKeyPair().public as ECPublicKey
        val publicKeyLine = SshKeyBlob.publicKeyLine(
            SshKeyBlob.ECDSA_P256,
            SshKeyBlob.ecdsaP256(SshKeyBlob.uncompressedPoint(publicKey))
        )
        val key = SshKeyDBModel(label, "", "", publicKeyLine)
        key.keyType = SshKeyBlob.ECDSA_P256
        key.biometricAlias = alias
        key.updatedAtTime = DateTimeUtils.createUtcFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        // The key is stored through the API adapter while still on the IO dispatcher, and the id
        // it returns is kept on the model handed to the view.
        key.idInDatabase = DependencyContainer.getInstance().sshKeyApiAdapter.postItem(key)
        return key
    }
}
