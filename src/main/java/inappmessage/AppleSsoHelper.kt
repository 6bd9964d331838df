package inappmessage

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.server.auditor.ssh.client.R

/**
 * Stands in for sign-in with Google and Apple, which this build can't offer: it gives no Google client, and
 * any sign-in result it is handed is answered "not available".
 */
class AppleSsoHelper(private val activity: Activity, private val listener: Listener) {

    interface Listener {
        fun onAppleSsoError(message: String)
    }

    /** Nothing to prepare: no outside sign-in service is reached. */
    fun setup() = Unit

    fun getSignInClient(): GoogleSignInClient? = null

    fun handleSignInResult(intent: Intent?) {
        listener.onAppleSsoError(activity.getString(R.string.sign_in_method_not_available))
    }
}
