/*
 * Fills a plain list with the article titles and, on a tap, hands the name at the same position to
 * the activity-scoped HelpDeskNavigationModel, which passes it on to the callback the activity
 * set. Titles and names come from two parallel resource arrays, so one list position selects both.
 */
package com.server.auditor.ssh.client.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import contracts.ProxyEditorContract

/**
 * Lists the help articles shipped with the app; a tap opens the article.
 */
class HelpCenterFragment : Fragment(), ProxyEditorContract {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.help_center_fragment, container, false)
        // Scoped to the activity, so it is the same model instance that the activity and the other
        // help screens use.
        val navigation = ViewModelProvider(requireActivity())[HelpDeskNavigationModel::class.java]
        val names = resources.getStringArray(R.array.help_article_names)
        val titles = resources.getStringArray(R.array.help_article_titles)

        val list = ViewCompat.requireViewById<ListView>(root, R.id.help_article_list)
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, titles)
        list.setOnItemClickListener { _, _, position, _ -> navigation.openArticle(names[position]) }
        return root
    }

    override fun getTitleResId(): Int = R.string.help_center_title
}
