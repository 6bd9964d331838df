/*
 * Sets up and keeps in step the encryption keys of an account and its team. A crypto system built
 * from the password wraps the personal key pair, that key pair wraps the team key, and the results
 * are sent to or fetched from the server through KeySyncRepository. initLegacyEncryption and
 * reEncryptPersonalKeys run on a single-thread coroutine scope and report through callbacks, while
 * syncTeamKeys runs on the caller's thread. Stored iv holds the personal public key and salt holds
 * its private key. The team key helpers read both, so decryptPersonalKeys or
 * encryptAndPostPersonalKeys must have written them first. statusMessage records the last step
 * started and becomes the failure text.
 */
package app.teamkey

import analytics.Analytics
import android.util.Base64
import app.di.SecureStorageEditor
import com.valmenex.termius.libtermius.crypto.KeyPair
import com.valmenex.termius.libtermius.crypto.Utils
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import crypto.SuccessCallback
import cryptosystem.CryptoSystem.CryptoSystemFromKeyPairFactory
import cryptosystem.MemberCryptoSystem.SyncConfigBuilder
import cryptosystem.PasswordCryptoSystem
import cryptosystem.PasswordCryptoSystem.CryptoSystemFromPasswordFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ExceptionLogger
import timber.log.Timber
import java.util.concurrent.Executors
import javax.crypto.SecretKey

/**
 * Every collaborator has a default, so the class can be built with no arguments, or with other
 * implementations of storage, server calls, key generation and crypto factories.
 */
class TeamKeyManager(
    private val termiusKeyStorage: SecureStorageEditor = TermiusStorage.getInstance(),
    private val encryptionApiHelper: KeySyncRepository = KeySyncRepository(),
    private val encryptionKeyGen: KeyMaterial = object : KeyMaterial {
        /**
         * getKeyPair supplies the personal key pair. getKeyBytes supplies the raw key that is
         * later encrypted, either as the personal encryption key or as a new team key.
         */
        override fun getKeyPair() = Utils.generateKeyPair()
        override fun getKeyBytes() = Utils.generateEncryptionKey()
    },
    private val cryptoSystemForMemberFactory: SyncConfigBuilder = SyncConfigBuilder(),
    private val cryptoSystemFromKeyPairFactory: CryptoSystemFromKeyPairFactory = CryptoSystemFromKeyPairFactory(),
    private val cryptoSystemFromPasswordFactory: CryptoSystemFromPasswordFactory = CryptoSystemFromPasswordFactory()
) {
    // One worker thread runs all launched work, so the blocking server calls stay off the caller's
    // thread. Coroutines can still interleave where they suspend at withContext.
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    // Parent of every coroutine started by initLegacyEncryption and reEncryptPersonalKeys.
    private val job = Job()
    private val scope = CoroutineScope(dispatcher + job)

    // Set before each step and read only to build failure text, so it names the step that was
    // running when something failed. It is one field shared by every call on this instance.
    private var statusMessage = "General initialization."

    // Thrown when the password crypto system reports a nonzero error code, so the catch block
    // reports the "Pw hash error" status set just before.
    class MasterPasswordException : RuntimeException("Create master password CryptoSystem.")

    // Runs on the calling thread and blocks on server calls. With no stored API key it does
    // nothing. If iv, derivedKey or keyVersion is missing it stops, and a synced account is marked
    // locked. A locked account fetches the team key: a nonempty key is decrypted, a 404 creates a
    // new key, and anything else is only logged. An unlocked synced account pulls its member copy
    // instead. A ValidationException locks the account; other exceptions are logged and swallowed.
    fun syncTeamKeys() {
        try {
            val key = termiusKeyStorage.apiKey ?: return
            // The repository must carry the key before any of its calls below.
            encryptionApiHelper.apiKey = key
            val isSynced = termiusKeyStorage.isSynced
            val isLocked = termiusKeyStorage.isLocked
            val keyVersion = termiusKeyStorage.keyVersion
            val derivedKey = termiusKeyStorage.derivedKey
            if (termiusKeyStorage.iv == null || derivedKey == null || keyVersion == null) {
                if (isSynced) {
                    termiusKeyStorage.isLocked = true
                }
                return
            }
            if (isLocked) {
                val response = encryptionApiHelper.getTeamEncryptionKey()
                if (response is TaggedValue && response.value != null && (response.value as EncryptedEncryptionKey).encryptedKey.isNotEmpty()) {
                    if (!parseExistingTeamKey(response.value as EncryptedEncryptionKey)) {
                        // Turning false into an exception sends it to the generic catch. It is
                        // logged there, and the lock state is left unchanged.
                        throw IllegalStateException("Couldn't decrypt the team encryption key.")
                    }
                } else if (response is HttpError && (response as HttpError).code() == 404) {
                    // On a 404 a new team key is created under the stored key version.
                    initTeamKey(keyVersion)
                } else {
                    Timber.i("Response code on get team encryption key: " + response.code())
                }
            } else if (isSynced) {
                // The Boolean result is ignored here, so a failed pull leaves storage and the lock
                // flag as they were.
                pullTeamMemberKey()
            }
        } catch (ve: ValidationException) {
            termiusKeyStorage.isLocked = true
        } catch (e: Exception) {
            ExceptionLogger.e(e)
        }
    }

    // Returns at once and does its work on the single-thread scope. It derives the two storage
    // keys from the password and builds the password crypto system. Then it either decrypts the
    // server's personal key set or creates and posts a new one. A team owner then loads or creates
    // the team key, and other members pull theirs. The derived keys and key version are stored,
    // and callback runs on the main thread. Otherwise failCallback receives the last status.
    fun initLegacyEncryption(
        apiKey: ApiKey,
        encodedPassword: ByteArray,
        keyVersion: Int,
        callback: SuccessCallback,
        failCallback: ErrorCallback
    ) {
        scope.launch {
            encryptionApiHelper.apiKey = apiKey
            // The decoded salt and the decoded hmacSalt are joined, salt first. For example, 16
            // and 32 bytes give a 48-byte array for the password crypto system.
            val hmacPassword: ByteArray = Base64Codec.decodeBase64(
                apiKey.salt ?: ""
            ) + Base64Codec.decodeBase64(apiKey.hmacSalt ?: "")
            statusMessage = "Init legacy encryption"
            var passwordCryptoSystem: PasswordCryptoSystem? = null
            try {
                // Must run before encodedPassword is zeroed below, since both keys are derived
                // from it.
                val encryptionKeys = deriveKeys(apiKey, encodedPassword)

                statusMessage = "Init pw hash"

                // parseHex halves the length, so a 64-character hex password gives 32 bytes.
                val parsedHex = parseHex(encodedPassword)
                // The caller's array is wiped here, so its contents are gone once this coroutine
                // has passed this point.
                encodedPassword.fill(0)

                passwordCryptoSystem =
                    cryptoSystemFromPasswordFactory.create(parsedHex, hmacPassword)

                // The parsed copy is wiped right after create returns.
                parsedHex.fill(0)
                // A nonzero error code means the password system cannot be used. The thrown
                // exception reaches the catch, which closes it.
                if (passwordCryptoSystem!!.errorCode() != 0) {
                    statusMessage = "Pw hash error " + passwordCryptoSystem.errorCode()
                    throw MasterPasswordException()
                }
                val personalKeys: EncryptedPersonalKeySet? =
                    apiKey.personalKeySet

                var isKeyCreated = false

                // All three fields must be nonempty to reuse the server's key set. A partial set
                // falls through to creating a new pair.
                if (personalKeys != null
                    && personalKeys.encryptedPrivateKey.isNotEmpty()
                    && personalKeys.publicKey.isNotEmpty()
                    && personalKeys.encryptedPersonalKey.isNotEmpty()
                ) {

                    statusMessage = "Parse existing key pair"
                    isKeyCreated = decryptPersonalKeys(passwordCryptoSystem, personalKeys)

                } else {

                    statusMessage = "Init new key pair"
                    Analytics.getInstance().trackKeyPairCreated()
                    isKeyCreated = createPersonalKeys(passwordCryptoSystem)

                }

                statusMessage = "Checking is in team"

                val bulkAccountResponse =
                    encryptionApiHelper.getBulkAccount()

                val isInTeam = bulkAccountResponse.team != null
                statusMessage = "Requesting team info"
                val team = bulkAccountResponse.team
                val isTeamOwner = isInTeam && team != null && team.isOwner
                // Starts true for users outside a team, so only owners must pass a team key step.
                // For members the result of pullTeamMemberKey is not checked.
                var areTeamKeysCreated = !isInTeam

                // Team key work starts only after the personal key pair is stored, because
                // parseExistingTeamKey and initTeamKey read iv and salt.
                if (isKeyCreated && isTeamOwner) {
                    statusMessage = "Requesting team encryption key"
                    val teamKeyResponse =
                        encryptionApiHelper.getTeamEncryptionKey()
                    if (teamKeyResponse is TaggedValue && teamKeyResponse.value != null
                        && (teamKeyResponse.value as EncryptedEncryptionKey).encryptedKey.isNotEmpty()
                    ) {
                        areTeamKeysCreated = parseExistingTeamKey(teamKeyResponse.value as EncryptedEncryptionKey)
                    } else if (teamKeyResponse is HttpError && teamKeyResponse.code() == 404) {
                        areTeamKeysCreated = initTeamKey(keyVersion)
                    } else {
                        // Any other response leaves areTeamKeysCreated false, so an owner fails
                        // with this status.
                        statusMessage =
                            "Team encryption key response code " + teamKeyResponse.code()
                    }
                } else if (isKeyCreated && isInTeam) {
                    pullTeamMemberKey()
                }
                // Closed here on the normal path; the catch closes it on failure.
                passwordCryptoSystem.close()
                // For example, a member with keys succeeds even if the pull failed. An owner whose
                // team key step returned false gets failCallback.
                if (isKeyCreated && (!isTeamOwner || areTeamKeysCreated)) {
                    // Nothing from encryptionKeys or keyVersion is stored unless this branch is
                    // reached.
                    termiusKeyStorage.withCipherKey(encryptionKeys.first)
                    termiusKeyStorage.withSecret(encryptionKeys.second)
                    termiusKeyStorage.withKeyVersion(keyVersion)
                    // Both callbacks are switched to the main thread in this method.
                    withContext(Dispatchers.Main) {
                        callback.onSuccess()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        failCallback.onError("Error at the step $statusMessage.")
                    }
                }
            } catch (e: Throwable) {
                Timber.w(e)
                ExceptionLogger.e(e)
                if (passwordCryptoSystem != null) {
                    passwordCryptoSystem.close()
                }
                withContext(Dispatchers.Main) {
                    failCallback.onError("Error at the step $statusMessage.")
                }
            }
        }
    }

    // Uses the same setup as initLegacyEncryption, but it does no team work. Instead it rewraps
    // the stored private key (salt) with a crypto system built from the given password. The stored
    // public key must match the server's personal key set. The new encrypted private key is saved
    // as the passphrase, and then the newly derived cipher key and secret are stored. Here both
    // callbacks run on the worker thread, not the main thread.
    fun reEncryptPersonalKeys(
        apiKey: ApiKey,
        encodedPassword: ByteArray,
        callback: SuccessCallback,
        failCallback: ErrorCallback
    ) {
        scope.launch {
            encryptionApiHelper.apiKey = apiKey
            val hmacPassword: ByteArray = Base64Codec.decodeBase64(
                apiKey.salt ?: ""
            ) + Base64Codec.decodeBase64(apiKey.hmacSalt ?: "")
            statusMessage = "Init legacy encryption"
            var passwordCryptoSystem: PasswordCryptoSystem? = null
            try {
                // Both keys come from the given password and are stored only after the private key
                // has been rewrapped.
                val encryptionKeys = deriveKeys(apiKey, encodedPassword)
                statusMessage = "Init pw hash"

                // The password is read as initLegacyEncryption reads it, so a sign-in with it opens
                // the private key again.
                val passwordInBytes = parseHex(encodedPassword)

                passwordCryptoSystem =
                    cryptoSystemFromPasswordFactory.create(passwordInBytes, hmacPassword)
                // A nonzero code ends the run through MasterPasswordException before storage is
                // read.
                if (passwordCryptoSystem!!.errorCode() != 0) {
                    statusMessage = "Pw hash error " + passwordCryptoSystem.errorCode()
                    throw MasterPasswordException()
                }
                // iv holds the public key and salt the private key, as written by
                // decryptPersonalKeys and encryptAndPostPersonalKeys.
                val personalKey = termiusKeyStorage.iv
                val privateKey = termiusKeyStorage.salt
                val derivedKey = termiusKeyStorage.salt
                statusMessage = "Validating personal key pair"
                // Re-encryption needs the stored public key (iv) and private key (salt). If either is
                // missing it fails without calling the server.
                if (personalKey != null && privateKey != null && derivedKey != null) {
                    val personalKeyResponse =
                        encryptionApiHelper.getPersonalKeySet()
                    if (personalKeyResponse is TaggedValue && personalKeyResponse.value != null) {
                        // The stored public key must equal the one in the server's personal key set
                        // before anything is rewritten.
                        if (personalKey.contentEquals(
                                    Base64Codec.decodeBase64(
                                        (personalKeyResponse.value as EncryptedPersonalKeySet).publicKey
                                    )
                                )
                        ) {
                            statusMessage = "Encrypt private key"
                            // The stored private key is encrypted with the password system built
                            // above.
                            val encryptedPrivateKey =
                                passwordCryptoSystem.encrypt(privateKey)
                            val pwOk =
                                passwordCryptoSystem.errorCode() != 0
                            // A nonzero error code or a null ciphertext throws before anything is
                            // written.
                            if (pwOk || encryptedPrivateKey == null) {
                                throw IllegalStateException("reEncryption: encrypt private key failed code: ${passwordCryptoSystem.errorCode()}")
                            }
                            val encryptedPrivateKeyString: String =
                                Base64Codec.encodeBase64(encryptedPrivateKey)
                            // Only the encrypted private key is replaced. The public key and the
                            // encrypted personal key keep their stored values.
                            termiusKeyStorage.withPassphrase(encryptedPrivateKeyString)
                            passwordCryptoSystem.close()
                            termiusKeyStorage.withCipherKey(encryptionKeys.first)
                            termiusKeyStorage.withSecret(encryptionKeys.second)
                            callback.onSuccess()
                        } else {
                            throw IllegalStateException("reEncryption: validate personal key set failed")
                        }
                    } else {
                        throw IllegalStateException("reEncryption: request personal key set failed code: ${personalKeyResponse.code()}")
                    }
                } else {
                    throw IllegalStateException("reEncryption: validate personal key set failed")
                }
            } catch (e: Throwable) {
                Timber.w(e)
                ExceptionLogger.e(e)
                if (passwordCryptoSystem != null) {
                    passwordCryptoSystem.close()
                }
                failCallback.onError("Error at the step $statusMessage")
            }
        }
    }

    // Reads pairs of hex digit characters into bytes, high digit first: '4','f' gives (4 shl 4) +
    // 15 = 79, or 0x4F. An odd-length input reads one index past the end and throws.
    private fun parseHex(hexPassword: ByteArray): ByteArray {
        val len = hexPassword.size
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            data[i / 2] = ((Character.digit(hexPassword[i].toChar(), 16) shl 4)
                    + Character.digit(hexPassword[i + 1].toChar(), 16)).toByte()
            i += 2
        }
        return data
    }

    // Returns the same storage instance this manager reads and writes.
    fun getKeyStorage(): SecureStorageEditor {
        return termiusKeyStorage
    }

    // Receives the failure text built from statusMessage.
    interface ErrorCallback {
        fun onError(errorMessage: String)
    }

    // Returns the key derived with salt first and the key derived with hmacSalt second. Callers
    // store the first as the cipher key and the second as the secret.
    private fun deriveKeys(
        apiKey: ApiKey,
        password: ByteArray
    ): Pair<SecretKey, SecretKey> {
        val kd = KeyDerivation()
        val derivedKey = kd.deriveKey(password, apiKey.salt ?: "")
        val derivedHmacKey = kd.deriveHmacKey(password, apiKey.hmacSalt ?: "")
        return Pair(derivedKey, derivedHmacKey)
    }

    // Generates a new key pair and a new raw personal key and passes both on. The password system
    // stays open for the caller to close.
    private fun createPersonalKeys(passwordCryptoSystem: PasswordCryptoSystem): Boolean {
        val keyPair = encryptionKeyGen.getKeyPair()
        return encryptAndPostPersonalKeys(
            passwordCryptoSystem,
            encryptionKeyGen.getKeyBytes(),
            keyPair
        )
    }

    // A new team key is encrypted for this member with the stored key pair (public key in iv, private key
    // in salt) and posted under keyVersion. It returns false only if the stored values are missing or
    // encryption fails.
    private fun initTeamKey(keyVersion: Int): Boolean {
        statusMessage = "Init new team encryption key."

        val encryptionKeyBytes = encryptionKeyGen.getKeyBytes()

        val personalKey = termiusKeyStorage.iv
        val privateKey = termiusKeyStorage.salt

        if (personalKey == null || privateKey == null) {
            return false
        }
        val cryptoSystem =
            cryptoSystemFromKeyPairFactory.create(personalKey, privateKey)
        val encryptionKey =
            cryptoSystem.encrypt(encryptionKeyBytes)
        // status is read right after encrypt. A nonzero status or a null result counts as failure.
        val keyError = cryptoSystem.status()
        if (keyError != 0 || encryptionKey == null) {
            statusMessage = "Team key encrypt error $keyError."
            return false
        }
        val encryptedKey: String =
            Base64Codec.encodeBase64(encryptionKey)
        statusMessage = "Posting new team encryption key."

        val createResponse = encryptionApiHelper.postEncryptedEncryptionKey(
            NewEncryptedEncryptionKey(keyVersion, encryptedKey)
        )

        // After a failed post the team key is fetched again. Only a TaggedValue answer lets the
        // method go on, and that answer's contents are not read.
        when (createResponse) {
            is HttpError -> {
                val teamKeyResponse =
                    encryptionApiHelper.getTeamEncryptionKey()
                if (teamKeyResponse !is TaggedValue) {
                    return false
                }
                // Storing the public key as derivedKey marks the team key as set up. Without it,
                // syncTeamKeys stops early.
                termiusKeyStorage.withDerivedKey(personalKey)
            }
            is TaggedValue -> {
                Analytics.getInstance().trackTeamKeyCreated()
                termiusKeyStorage.withDerivedKey(personalKey)
            }
        }
        return true
    }

    // be sure to close the cryptoSystem after
    private fun decryptPersonalKeys(
        pbe: PasswordCryptoSystem,
        personalKeys: EncryptedPersonalKeySet
    ): Boolean {
        // Only version 4 ciphertexts are decrypted; any other version returns false with the
        // status set. The password system decrypts the private key, which is then paired with the
        // server's public key to decrypt the encrypted personal key. Storage is written only if
        // both steps succeed.
        var isKeyDecrypted = false
        statusMessage = "Decrypting personal private key."
        val personalPrivateKeyBytes =
            Base64Codec.decodeBase64(personalKeys.encryptedPrivateKey)
        if (Utils.getVersionFromCiphertext(personalPrivateKeyBytes) == 4) {

            val decryptedPrivateKey =
                pbe.decrypt(personalPrivateKeyBytes)
            val status = pbe.errorCode()
            if (status != 0) {
                statusMessage = "Private key decrypt error $status"
                return false
            }

            statusMessage = "Decrypting personal encryption key."

            val keyPair = KeyPair(
                Base64Codec.decodeBase64(personalKeys.publicKey),
                decryptedPrivateKey
            )
            val cryptoSystem =
                cryptoSystemFromKeyPairFactory.create(keyPair)
            val encryptedPersonalKey =
                Base64Codec.decodeBase64(personalKeys.encryptedPersonalKey)
            val decryptedKey =
                cryptoSystem.decrypt(encryptedPersonalKey)
            val keyError = cryptoSystem.status()
            if (keyError != 0 || decryptedKey == null) {
                statusMessage = "Encryption key decrypt error $keyError"
                return false
            }

            // The encrypted personal key is stored as received. decryptedKey is used only to show
            // that the key pair can open it.
            termiusKeyStorage.withPrivateKey(encryptedPersonalKey)
            termiusKeyStorage.withIv(keyPair.publicKey)
            termiusKeyStorage.withSalt(keyPair.privateKey)

            isKeyDecrypted = true
        } else {
            statusMessage = "Personal private key version != 4."
            Timber.i("Personal private key version != 4.")
        }
        return isKeyDecrypted
    }

    // Builds a crypto system from the public key that the team key was encrypted with and from the
    // stored private key. It decrypts the team key as a check and then stores that public key as
    // derivedKey. The decrypted bytes themselves are not kept.
    private fun parseExistingTeamKey(encryptionKey: EncryptedEncryptionKey): Boolean {
        statusMessage = "Parse existing team encryption key."
        val personalKey = termiusKeyStorage.iv
        val privateKey = termiusKeyStorage.salt
        if (personalKey == null || privateKey == null) {
            return false
        }
        val encryptedTeamKey =
            Base64Codec.decodeBase64(encryptionKey.encryptedKey)
        val encryptedWithKey =
            Base64Codec.decodeBase64(encryptionKey.encryptedWith.publicKey)
        val cryptoSystem =
            cryptoSystemFromKeyPairFactory.create(encryptedWithKey, privateKey)
        val decryptedKey =
            cryptoSystem.decrypt(encryptedTeamKey)
        // cryptoSystem is closed on this error path as well as after a successful decrypt.
        if (cryptoSystem.status() != 0 || decryptedKey == null) {
            statusMessage = "Team key decrypt error " + cryptoSystem.status()
            cryptoSystem.close()
            return false
        }
        cryptoSystem.close()
        termiusKeyStorage.withDerivedKey(encryptedWithKey)
        return true
    }

    // Fetches this member's copy of the team key. A version 4 ciphertext is passed, with its
    // public key and the stored private key, to the member factory, whose status decides the
    // result. On success the public key is stored as derivedKey. A 404 or any other response
    // returns false, and only a 404 changes statusMessage.
    private fun pullTeamMemberKey(): Boolean {
        statusMessage = "Pulling team member encryption key."
        val response = encryptionApiHelper.getTeamEncryptionKey()
        if (response is TaggedValue && response.value != null
            && (response.value as EncryptedEncryptionKey).encryptedKey.isNotEmpty()
        ) {
            val privateKey = termiusKeyStorage.salt
            val encryptedKey =
                Base64Codec.decodeBase64((response.value as EncryptedEncryptionKey).encryptedKey)
            if (Utils.getVersionFromCiphertext(encryptedKey) != 4) {
                return false
            }
            val encryptionKey = Base64Codec.decodeBase64(
                (response.value as EncryptedEncryptionKey).encryptedWith.publicKey
            )
            val cryptoSystem =
                cryptoSystemForMemberFactory.create(encryptionKey, privateKey, encryptedKey)
            val status = cryptoSystem.status()
            if (status != 0) {
                statusMessage = "Team member decryption error $status"
                return false
            }
            Analytics.getInstance().trackTeamKeyPulled()
            termiusKeyStorage.withDerivedKey(encryptionKey)
            return true
        } else if (response is HttpError && response.code() == 404) {
            statusMessage = "Team member key does not exist."
        }
        return false
    }

    // be sure to close the cryptoSystem after
    private fun encryptAndPostPersonalKeys(
        cryptoSystem: PasswordCryptoSystem,
        key: ByteArray,
        keyPair: KeyPair
    ): Boolean {
        // Encrypts the raw key with the new key pair and the private key with the password system,
        // then posts all three as Base64. On a 400 answer the server's set is fetched and
        // decrypted with the same password system, and that result is returned. A TaggedValue
        // answer stores the encrypted personal key, the private key (salt) and the public key
        // (iv).
        statusMessage = "Encrypt personal encryption key."

        val keyCrypto =
            cryptoSystemFromKeyPairFactory.create(keyPair)
        val encryptedKey = keyCrypto.encrypt(key)
        val keyError = keyCrypto.status()
        if (keyError != 0 || encryptedKey == null) {
            statusMessage = "Personal key encrypt error $keyError"
            Timber.i(statusMessage)
            return false
        }

        statusMessage = "Encrypt personal private key."

        val encryptedPrivateKey =
            cryptoSystem.encrypt(keyPair.privateKey)
        val pwError = cryptoSystem.errorCode()
        if (pwError != 0 || encryptedPrivateKey == null) {
            statusMessage = "Private key encrypt error $pwError"
            Timber.i(statusMessage)
            return false
        }

        statusMessage = "Post personal key set."

        // Arguments go in this order: encrypted private key, encrypted personal key, then public
        // key.
        val keyToSend = EncryptedPersonalKeySet(
            Base64Codec.encodeBase64(encryptedPrivateKey),
            Base64Codec.encodeBase64(encryptedKey),
            Base64Codec.encodeBase64(keyPair.publicKey)
        )
        val keyResponse =
            encryptionApiHelper.postPersonalKeySet(keyToSend)
        return if (keyResponse is HttpError && keyResponse.code() == 400) {
            val personalKeyResponse =
                encryptionApiHelper.getPersonalKeySet()
            if (personalKeyResponse is TaggedValue && personalKeyResponse.value != null) {
                decryptPersonalKeys(cryptoSystem, personalKeyResponse.value as EncryptedPersonalKeySet)
            } else {
                false
            }
        } else if (keyResponse is TaggedValue) {
            termiusKeyStorage.withPrivateKey(encryptedKey)
            termiusKeyStorage.withSalt(keyPair.privateKey)
            termiusKeyStorage.withIv(keyPair.publicKey)
            true
        } else {
            false
        }
    }

    // Flag 0 is Base64.DEFAULT, so encoded strings are padded and broken into lines every 76
    // characters.
    companion object Base64Codec {
        fun decodeBase64(message: String): ByteArray {
            return Base64.decode(message, 0)
        }

        fun encodeBase64(buffer: ByteArray): String {
            return Base64.encodeToString(buffer, 0)
        }
    }
}
