/*
 * Lists every change the pattern lock screen's presenter can make to it, so the presenter drives
 * the screen only through these calls. They cover the prompt texts, pattern input and display
 * mode, the lock image's animations, and the visibility, text and enabled state of the screen's
 * parts.
 */
package applock

import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView

/**
 * The pattern screen as PinScreenViewModel drives it: texts, the pattern input, the buttons and
 * the lock image.
 */
interface PinScreenView {
    fun setupAllListeners()
    fun setDisplayMode(displayMode: LockPatternView.DisplayMode)
    fun enablePatternInput()
    fun disablePatternInput()
    /**
     * The message is nullable, so implementations decide what a null message shows.
     */
    fun showErrorMessage(message: String?)
    fun showReleaseFingerReminder()
    fun showUnlockVaultMessage()
    fun showNewPatternMessage()
    fun showReleaseFingerMessage()
    fun showRedrawPatternMessage()
    fun showPatternRecordedMessage()
    fun showDrawPatternMessage()
    fun resetLockImageScale()
    fun resetLockImageTopCenter()
    fun animateLockToTop()
    fun animateContentToCenter()
    fun setContinueButtonVisible(visible: Boolean)
    fun setContinueButtonText(textRes: Int)
    fun setContinueButtonEnabled(enabled: Boolean)
    fun setUnlockWithMasterPasswordVisible(visible: Boolean)
    fun setTitleVisible(visible: Boolean)
    fun setDescriptionVisible(visible: Boolean)
    fun setPatternViewVisible(visible: Boolean)
    fun setRootVisible(visible: Boolean)
}
