/*
 * Finds the article's position in help_article_names and shows the title and text at that same
 * position of the other two arrays. The name travels in the arguments, set by the one-argument
 * constructor, while the no-argument constructor is the one the framework uses when it re-creates
 * the fragment.
 */
package com.server.auditor.ssh.client.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import contracts.ProxyEditorContract

/**
 * Shows one help article by name; names, titles and texts are parallel arrays in the resources,
 * so the name must be one of help_article_names.
 */
class HelpArticleFragment() : Fragment(), ProxyEditorContract {

    constructor(name: String) : this() {
        arguments = Bundle().apply { putString(ARG_NAME, name) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.help_article_fragment, container, false)
        val names = resources.getStringArray(R.array.help_article_names)
        val titles = resources.getStringArray(R.array.help_article_titles)
        val texts = resources.getStringArray(R.array.help_article_texts)
        // A name missing from the array gives index -1, and reading titles[-1] then throws.
        val index = names.indexOf(requireArguments().getString(ARG_NAME))

        ViewCompat.requireViewById<TextView>(root, R.id.help_article_title).text = titles[index]
        ViewCompat.requireViewById<TextView>(root, R.id.help_article_text).text = texts[index]
        return root
    }

    override fun getTitleResId(): Int = R.string.help_article_screen_title

    companion object {
        private const val ARG_NAME = "article_name"
    }
}
