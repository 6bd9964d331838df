/*
 * Fills a generic message layout with the multikey title, text and a learn-more button. The close
 * button calls presenter.showPromotion, and the action button calls presenter.hidePromotion. The
 * presenter in turn can call navigateUp, which finishes the activity, or showMoreAboutMultikey,
 * which opens the learn-more link.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.MultikeyInfoView
import com.server.auditor.ssh.client.presenters.MultikeyPromotionPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Tells of using several keys for one host: closes, or opens the page that tells more.
 */
class MultikeyPromotionScreen : MvpAppCompatFragment(), MultikeyInfoView {

    private val presenter by moxyPresenter { MultikeyPromotionPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.flow_message, container, false)

    override fun initView() {
        val root = requireView()
        root.requireViewById<TextView>(R.id.flow_message_title).setText(R.string.multikey_promotion_title)
        root.requireViewById<TextView>(R.id.flow_message_text).setText(R.string.multikey_promotion_message)
        root.requireViewById<Button>(R.id.flow_message_close).setOnClickListener { presenter.showPromotion() }
        root.requireViewById<Button>(R.id.flow_message_action).apply {
            setText(R.string.multikey_promotion_learn_more)
            setOnClickListener { presenter.hidePromotion() }
        }
    }

    override fun navigateUp() {
        requireActivity().finish()
    }

    override fun showMoreAboutMultikey() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.multikey_promotion_learn_more_link)))
        // Starts the viewer only when some activity can handle the link. On a device with no
        // handler, the tap does nothing instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        }
    }
}
