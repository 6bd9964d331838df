/*
 * Wires each row and button of the help desk to one of three kinds of action: an in-app screen
 * through the activity-scoped HelpDeskNavigationModel, an external link opened with ACTION_VIEW,
 * or a share sheet. Both external kinds go through startOrTell, so a device with no app for the
 * intent shows a toast instead of crashing. The binding field holds the views only between
 * onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.help

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.binding.HelpdeskFragmentBinding
import app.onboarding.screens.ToolbarController
import com.server.auditor.ssh.client.R
import contracts.ProxyEditorContract

/**
 * The help desk: documentation opens the help center, the changelog and the libraries open their
 * articles, feature request opens the feature board, the other rows and the social buttons open their links.
 */
class HelpFragment : Fragment(), ProxyEditorContract {

    private var binding: HelpdeskFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = HelpdeskFragmentBinding.inflate(inflater, container, false)
        this.binding = binding
        val navigation = ViewModelProvider(requireActivity())[HelpDeskNavigationModel::class.java]

        binding.documentationTitle.setOnClickListener { navigation.openHelpCenter() }
        // The names passed here are article names; HelpArticleFragment finds an article only by a
        // name listed in help_article_names.
        binding.changelogTitle.setOnClickListener { navigation.openArticle(ARTICLE_CHANGELOG) }
        binding.librariesTitle.setOnClickListener { navigation.openArticle(ARTICLE_LIBRARIES) }
        binding.bugReportTitle.setOnClickListener { openLink(R.string.help_bug_report_link) }
        binding.featureRequestTitle.setOnClickListener { navigation.openFeatureBoard() }
        binding.facebookBtn.setOnClickListener { openLink(R.string.help_community_link) }
        binding.twitterBtn.setOnClickListener { openLink(R.string.help_news_link) }
        binding.mediumBlogBtn.setOnClickListener { openLink(R.string.help_blog_link) }
        binding.shareUsBtn.setOnClickListener { shareApp() }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Takes the hub's bottom bar over with nothing to show, so it hides on the help desk.
        ToolbarController().attach(requireActivity())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun getTitleResId(): Int = R.string.help_desk_title

    private fun openLink(linkResId: Int) {
        // The link text comes from a string resource and is parsed as it is.
        startOrTell(Intent(Intent.ACTION_VIEW, Uri.parse(getString(linkResId))))
    }

    private fun shareApp() {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.help_share_text))
        // Wrapped in a chooser titled help_share_us, so the user picks the app each time.
        startOrTell(Intent.createChooser(intent, getString(R.string.help_share_us)))
    }

    /**
     * ActivityNotFoundException is the only failure caught here; it becomes a short toast.
     */
    private fun startOrTell(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), R.string.help_no_app_for_link, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val ARTICLE_CHANGELOG = "changelog"
        const val ARTICLE_LIBRARIES = "libraries"
    }
}
