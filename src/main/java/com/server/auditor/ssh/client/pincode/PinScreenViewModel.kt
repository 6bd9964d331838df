package com.server.auditor.ssh.client.pincode

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.teamkey.Base64Codec
import applock.BooleanObfuscator
import applock.PinScreenView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView
import storage.KeyValueStorage

/**
 * The lock screen's rules, shared by PinScreenActivity (PIN input) and PinScreenFragment (pattern
 * input): setting a PIN or a pattern (drawn, then drawn again to confirm), checking the stored one
 * to unlock the app, to confirm a secret's reveal or to turn the lock off.
 */
class PinScreenViewModel : ViewModel() {

    /** The PIN input's title, as a string resource. */
    val pinTitle = MutableLiveData(R.string.pin_code_enter)

    /** The PIN input's error, as a string resource; null without one. */
    val pinError = MutableLiveData<Int?>()

    /** Set once the screen is done: Activity.RESULT_OK or RESULT_CANCELED. */
    val result = MutableLiveData<Int>()

    /** The account's e-mail while its password is to be asked in the master password flow. */
    val masterPasswordRequest = MutableLiveData<String?>()

    private var action = ACTION_ENTER
    private var view: PinScreenView? = null
    private var firstEntry: String? = null
    private var drawnPattern: String? = null

    /**
     * Takes the screen's action; true when the pattern input shows rather than the PIN input: to
     * set a pattern, or to check a lock that is a pattern.
     */
    fun start(action: String?): Boolean {
        this.action = action ?: ACTION_ENTER
        if (this.action == ACTION_SET_PIN) {
            pinTitle.value = R.string.pin_code_new
        }
        return isPatternMode()
    }

    /**
     * Unlocking the app asks with the biometric prompt first while biometric unlock is on; the
     * PIN or pattern stays the way back in.
     */
    fun asksBiometrics(): Boolean = action == ACTION_ENTER && TermiusStorage.getInstance().isBiometricEnabled

    fun onBiometricsSucceeded() = onLockMatched()

    /** A signed-in account's password unlocks the app too. */
    fun unlocksWithMasterPassword(): Boolean = action == ACTION_ENTER && TermiusStorage.getInstance().isLoggedIn

    fun isPatternMode(): Boolean =
        action == ACTION_SET_PATTERN || (action != ACTION_SET_PIN && isPatternStored(storage()))

    /**
     * A PIN of 4 or 6 digits: to set, entered twice; to check, compared with the stored one.
     */
    fun onPinSubmitted(pin: String) {
        if (action != ACTION_SET_PIN) {
            if (matchesStoredPin(storage(), pin)) {
                pinError.value = null
                onLockMatched()
            } else {
                pinError.value = R.string.pin_code_wrong
            }
            return
        }
        val first = firstEntry
        when {
            first == null && (pin.length == 4 || pin.length == 6) && pin.all { it.isDigit() } -> {
                firstEntry = pin
                pinError.value = null
                pinTitle.value = R.string.pin_code_repeat
            }
            first == null -> pinError.value = R.string.pin_code_length
            first == pin -> {
                storePin(storage(), pin)
                finish(Activity.RESULT_OK)
            }
            else -> {
                firstEntry = null
                pinError.value = R.string.pin_code_mismatch
                pinTitle.value = R.string.pin_code_new
            }
        }
    }

    fun updateFragmentView(view: PinScreenView) {
        this.view = view
        view.setRootVisible(action != ACTION_ENTER)
        view.setUnlockWithMasterPasswordVisible(unlocksWithMasterPassword())
        view.setContinueButtonVisible(false)
        view.setTitleVisible(true)
        view.setDescriptionVisible(true)
        view.setPatternViewVisible(true)
        view.resetLockImageScale()
        if (action == ACTION_SET_PATTERN) {
            if (drawnPattern == null) view.showNewPatternMessage() else view.showRedrawPatternMessage()
        } else {
            view.showUnlockVaultMessage()
        }
        view.showErrorMessage(null)
        view.setupAllListeners()
        view.enablePatternInput()
    }

    fun onPatternStart() {
        view?.showErrorMessage(null)
        view?.showReleaseFingerMessage()
    }

    fun onPatternCleared() {
        view?.showErrorMessage(null)
    }

    fun onPatternCellAdded(pattern: List<LockPatternView.Cell>) {
        if (pattern.size == 1) {
            view?.showReleaseFingerReminder()
        }
    }

    fun onPatternDetected(pattern: List<LockPatternView.Cell>) {
        val view = view ?: return
        val drawn = patternString(pattern)
        if (action != ACTION_SET_PATTERN) {
            if (matchesStoredPattern(storage(), drawn)) {
                onLockMatched()
            } else {
                view.setDisplayMode(LockPatternView.DisplayMode.Wrong)
                view.showErrorMessage(getString(R.string.pattern_wrong))
                view.showUnlockVaultMessage()
                view.enablePatternInput()
            }
            return
        }
        val first = drawnPattern
        when {
            pattern.size < MIN_PATTERN_CELLS -> {
                view.setDisplayMode(LockPatternView.DisplayMode.Wrong)
                view.showErrorMessage(getString(R.string.pattern_too_short, MIN_PATTERN_CELLS))
                view.enablePatternInput()
            }
            first == null -> {
                drawnPattern = drawn
                view.showPatternRecordedMessage()
                view.disablePatternInput()
                view.setContinueButtonText(R.string.pattern_continue)
                view.setContinueButtonEnabled(true)
                view.setContinueButtonVisible(true)
            }
            first == drawn -> {
                view.showPatternRecordedMessage()
                view.disablePatternInput()
                view.setContinueButtonText(R.string.pattern_confirm)
                view.setContinueButtonEnabled(true)
                view.setContinueButtonVisible(true)
                firstEntry = drawn
            }
            else -> {
                view.setDisplayMode(LockPatternView.DisplayMode.Wrong)
                view.showErrorMessage(getString(R.string.pattern_mismatch))
                view.showRedrawPatternMessage()
                view.enablePatternInput()
            }
        }
    }

    /**
     * Continue after the first drawing asks for the second; confirm after a matching second one
     * stores the pattern.
     */
    fun onPatternConfirmButtonClick() {
        val view = view ?: return
        val confirmed = firstEntry
        if (confirmed != null && confirmed == drawnPattern) {
            storePattern(storage(), confirmed)
            finish(Activity.RESULT_OK)
            return
        }
        view.setContinueButtonVisible(false)
        view.showRedrawPatternMessage()
        view.enablePatternInput()
    }

    fun onPatternCancelButtonClick() {
        finish(Activity.RESULT_CANCELED)
    }

    fun onUnlockWithMasterPasswordClick() {
        masterPasswordRequest.value = TermiusStorage.getInstance().apiKey?.username
    }

    /** The master password flow ends with 1 once the account's password has signed in again. */
    fun onMasterPasswordResult(resultCode: Int) {
        if (resultCode == MASTER_PASSWORD_CONFIRMED) {
            onLockMatched()
        }
    }

    /** The lock image's moves are decoration: nothing waits for them. */
    fun onLockImageMovedToTop() = Unit

    fun onLockImageMovedToCenter() = Unit

    override fun onCleared() {
        view = null
    }

    private fun onLockMatched() {
        when (action) {
            ACTION_ENTER -> markUnlocked(storage())
            ACTION_DISABLE -> storeLockDisabled(storage())
        }
        finish(Activity.RESULT_OK)
    }

    private fun finish(resultCode: Int) {
        result.value = resultCode
    }

    private fun getString(resId: Int, vararg args: Any): String =
        TermiusApplication.getAppContext().getString(resId, *args)

    private fun storage(): KeyValueStorage = TermiusStorage.getInstance().keyValueStorage

    companion object {
        const val ACTION_ENTER = "pin_screen_action_enter"
        const val ACTION_CONFIRM = "pin_screen_action_confirm_4"
        const val ACTION_SET_PIN = "pin_screen_action_set_pin"
        const val ACTION_SET_PATTERN = "pin_screen_action_set_pattern"
        const val ACTION_DISABLE = "pin_screen_action_disable"

        const val PIN_4_KEY = "70696E5F73637265656E5F696E74656E745F636F6465"
        const val PIN_6_KEY = "365F6C656E6774685F70696E5F636F6465"
        const val PATTERN_KEY = "70696E5F73637265656E5F6C6F636B5F636F6465"
        const val TIMEOUT_KEY = "70696E5F636F64655F74696D65"
        private const val LOCKED_KEY = "6170705F6C6F636B6564"
        private const val UNLOCK_TIME_KEY = "6170705F756E6C6F636B5F74696D65"
        private const val MIN_PATTERN_CELLS = 4
        private const val MASTER_PASSWORD_CONFIRMED = 1

        private val disabledPin get() = Base64Codec.getSHA256("disabled_pin_code").toByteArray(Charsets.UTF_8)
        private val disabledPin6 get() = Base64Codec.getSHA256("disabled_pin_code_6_length").toByteArray(Charsets.UTF_8)
        private val disabledPattern get() = Base64Codec.getSHA1("disabled_lock_pattern").toByteArray(Charsets.UTF_8)

        /**
         * Stores the three "disabled" markers that PinLockManager reads as "no lock set".
         */
        @JvmStatic
        fun storeLockDisabled(storage: KeyValueStorage) {
            storage.put(PIN_4_KEY, disabledPin)
            storage.put(PIN_6_KEY, disabledPin6)
            storage.put(PATTERN_KEY, disabledPattern)
        }

        /**
         * A PIN replaces any lock set before; 6 digits go under their own key.
         */
        @JvmStatic
        fun storePin(storage: KeyValueStorage, pin: String) {
            storeLockDisabled(storage)
            storage.put(if (pin.length == 6) PIN_6_KEY else PIN_4_KEY,
                Base64Codec.getSHA256(pin).toByteArray(Charsets.UTF_8))
        }

        @JvmStatic
        fun storePattern(storage: KeyValueStorage, pattern: String) {
            storeLockDisabled(storage)
            storage.put(PATTERN_KEY, Base64Codec.getSHA1(pattern).toByteArray(Charsets.UTF_8))
        }

        @JvmStatic
        fun matchesStoredPin(storage: KeyValueStorage, pin: String): Boolean {
            val key = if (pin.length == 6) PIN_6_KEY else PIN_4_KEY
            val stored = storage.get(key, ByteArray(0))
            return stored.contentEquals(Base64Codec.getSHA256(pin).toByteArray(Charsets.UTF_8))
        }

        @JvmStatic
        fun matchesStoredPattern(storage: KeyValueStorage, pattern: String): Boolean =
            isPatternStored(storage) &&
                storage.get(PATTERN_KEY, ByteArray(0)).contentEquals(Base64Codec.getSHA1(pattern).toByteArray(Charsets.UTF_8))

        @JvmStatic
        fun isPatternStored(storage: KeyValueStorage): Boolean {
            val stored = storage.get(PATTERN_KEY, null) ?: return false
            return !stored.contentEquals(disabledPattern)
        }

        /**
         * The dots in the order drawn, each as its index in the grid (row * 3 + column).
         */
        @JvmStatic
        fun patternString(pattern: List<LockPatternView.Cell>): String =
            pattern.joinToString("") { (it.row * 3 + it.column).toString() }

        /**
         * Clears the lock flag and starts the timeout window from now.
         */
        @JvmStatic
        fun markUnlocked(storage: KeyValueStorage) {
            storage.put(LOCKED_KEY, BooleanObfuscator.encode(false, LOCKED_KEY).toByteArray(Charsets.UTF_8))
            storage.put(UNLOCK_TIME_KEY, System.currentTimeMillis().toString().toByteArray(Charsets.UTF_8))
        }
    }
}
