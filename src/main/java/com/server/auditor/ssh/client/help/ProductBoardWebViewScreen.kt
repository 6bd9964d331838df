/*
 * Carries out the board's view commands on a WebView and a progress view found in onCreateView.
 * The presenter is created through moxyPresenter with the feature-request link, and initView
 * installs a client that reports the end of loading, or a main-frame failure, back to it. Both
 * views sit in nullable fields cleared in onDestroyView, so a command that arrives without a view
 * does nothing.
 */
package com.server.auditor.ssh.client.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.ViewCompat
import com.server.auditor.ssh.client.R
import contracts.ProxyEditorContract
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The feature-request board in a web view: the page shows once it has loaded; a failed page leaves the screen
 * empty.
 */
class ProductBoardWebViewScreen : MvpAppCompatFragment(), ProductBoardView, ProxyEditorContract {

    private val presenter by moxyPresenter { ProductBoardWebViewPresenter(getString(R.string.help_feature_request_link)) }
    private var webView: WebView? = null
    private var progress: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.product_board_screen, container, false)
        webView = ViewCompat.requireViewById(root, R.id.product_board_web_view)
        progress = ViewCompat.requireViewById(root, R.id.product_board_progress)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView = null
        progress = null
    }

    override fun getTitleResId(): Int = R.string.product_board_title

    override fun initView() {
        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) = presenter.showContent()

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only main-frame errors count; a failed image or script inside the page leaves
                // the content as it is.
                if (request.isForMainFrame) presenter.hideContent()
            }
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        progress?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setContentVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the web view laid out while it is hidden.
        webView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }
}
