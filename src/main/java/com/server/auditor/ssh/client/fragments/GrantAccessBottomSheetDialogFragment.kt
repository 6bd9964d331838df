package com.server.auditor.ssh.client.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.InAppMessage

/**
 * The sheet of a "kex" in-app message: a team member waits for the keys; the texts come from the message. Each
 * button tells the listener and closes the sheet; every close, by a button or not, ends in onDismissed. Made
 * again by the system after a restart, the sheet has no message and closes: the router shows the message anew.
 */
class GrantAccessBottomSheetDialogFragment(
    private val inAppMessage: InAppMessage?,
    private val listener: Listener?
) : BottomSheetDialogFragment() {

    constructor() : this(null, null)

    interface Listener {
        fun onAccessGranted(inAppMessage: InAppMessage)
        fun onOpenSettings(inAppMessage: InAppMessage)
        fun onDismissed(inAppMessage: InAppMessage)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inAppMessage = inAppMessage ?: return null.also { dismiss() }
        val listener = listener ?: return null
        val root = inflater.inflate(R.layout.grant_access_sheet, container, false)
        ViewCompat.requireViewById<TextView>(root, R.id.grant_access_title).text =
            inAppMessage.title ?: getString(R.string.grant_access_title)
        ViewCompat.requireViewById<TextView>(root, R.id.grant_access_subtitle).text = inAppMessage.subtitle
        ViewCompat.requireViewById<View>(root, R.id.grant_access_button).setOnClickListener {
            listener.onAccessGranted(inAppMessage)
            dismiss()
        }
        ViewCompat.requireViewById<View>(root, R.id.grant_access_settings_button).setOnClickListener {
            listener.onOpenSettings(inAppMessage)
            dismiss()
        }
        return root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        inAppMessage?.let { listener?.onDismissed(it) }
    }
}
