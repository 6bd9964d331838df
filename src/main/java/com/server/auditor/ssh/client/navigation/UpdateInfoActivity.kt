package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import app.util.PlayStoreLinks
import app.util.ThemeUtils
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.SimpleActionsView
import com.server.auditor.ssh.client.presenters.UpdateInfoPresenter
import moxy.MvpAppCompatActivity
import moxy.ktx.moxyPresenter

/**
 * Tells the user that the server no longer accepts this version of the app. Update opens the store page while the
 * server's refusal holds for this version; once the app has been updated since, the screen just closes.
 */
class UpdateInfoActivity : MvpAppCompatActivity(), SimpleActionsView {

    private val presenter by moxyPresenter { UpdateInfoPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeUtils.applyTheme(this, TermiusStorage.getInstance().themeType)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_info_layout)
    }

    override fun initView() {
        requireViewById<View>(R.id.update_info_button).setOnClickListener { presenter.checkUpdateAvailability() }
    }

    override fun showProgress() {
        requireViewById<View>(R.id.update_info_progress).isVisible = true
    }

    override fun hideProgress() {
        requireViewById<View>(R.id.update_info_progress).isVisible = false
    }

    override fun showError(error: String) {
        requireViewById<TextView>(R.id.update_info_message).text = error
    }

    override fun onSuccess() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PlayStoreLinks.getPlayStoreUrl(this))))
    }

    override fun onCancel() {
        finish()
    }
}
