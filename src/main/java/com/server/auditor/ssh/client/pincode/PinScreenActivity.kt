package com.server.auditor.ssh.client.pincode

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.core.app.ActivityCompat
import app.teamkey.Base64Codec
import applock.BooleanObfuscator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * Asks for the PIN and compares its hash with the stored one. The "enter" action unlocks the app;
 * the "confirm" actions only report the match as RESULT_OK.
 */
class PinScreenActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin_screen)
        val input = ActivityCompat.requireViewById<EditText>(this, R.id.pin_code_input)
        ActivityCompat.requireViewById<Button>(this, R.id.pin_code_submit).setOnClickListener {
            if (matchesStoredPin(input.text.toString())) {
                if (intent.action == ACTION_ENTER) {
                    markUnlocked()
                }
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                input.text = null
                input.error = getString(R.string.pin_code_wrong)
            }
        }
    }

    private fun matchesStoredPin(pin: String): Boolean {
        val key = if (pin.length == 6) PIN_6_KEY else PIN_4_KEY
        val stored = TermiusStorage.getInstance().keyValueStorage.get(key, ByteArray(0))
        return stored.contentEquals(Base64Codec.getSHA256(pin).toByteArray(Charsets.UTF_8))
    }

    private fun markUnlocked() {
        val storage = TermiusStorage.getInstance().keyValueStorage
        storage.put(LOCKED_KEY, BooleanObfuscator.encode(false, LOCKED_KEY).toByteArray(Charsets.UTF_8))
        storage.put(UNLOCK_TIME_KEY, System.currentTimeMillis().toString().toByteArray(Charsets.UTF_8))
    }

    private companion object {
        const val ACTION_ENTER = "pin_screen_action_enter"
        const val PIN_4_KEY = "70696E5F73637265656E5F696E74656E745F636F6465"
        const val PIN_6_KEY = "365F6C656E6774685F70696E5F636F6465"
        const val LOCKED_KEY = "6170705F6C6F636B6564"
        const val UNLOCK_TIME_KEY = "6170705F756E6C6F636B5F74696D65"
    }
}
