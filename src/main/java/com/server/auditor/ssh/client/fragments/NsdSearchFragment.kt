/*
 * Lists the hosts that the presenter discovers and passes the chosen host's address and port to a
 * callback set by the opener. The presenter starts discovery from initView, pushes each new list
 * through updateSuggestions and toggles the progress bar; the menu's refresh item restarts
 * discovery. A tapped row goes to presenter.selectSuggestion. The presenter's
 * applySelectedSuggestion then fires the callback and pops this fragment.
 */
package com.server.auditor.ssh.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.SuggestionsView
import com.server.auditor.ssh.client.presenters.NsdSearchScreenPresenter
import contracts.ProxyEditorContract
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import suggestions.SuggestionItem

/**
 * Lists the SSH hosts found on the local network; a tap hands the host's address and port to the
 * listener and goes back to the screen that opened this one.
 */
class NsdSearchFragment : MvpAppCompatFragment(), SuggestionsView, ProxyEditorContract {

    private val presenter by moxyPresenter { NsdSearchScreenPresenter() }
    private val adapter = SuggestionsAdapter()
    /**
     * The callback lives in memory only, not in the arguments. After the system recreates the
     * fragment it is null until the opener sets it again, and a selection then only pops the
     * screen.
     */
    private var onSuggestionSelected: ((address: String, port: Int) -> Unit)? = null

    companion object {
        @JvmStatic
        fun newInstance(): NsdSearchFragment = NsdSearchFragment()
    }

    fun setOnSuggestionSelectedListener(listener: (address: String, port: Int) -> Unit) {
        onSuggestionSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.nsd_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds the refresh menu to the activity only while the view is resumed and removes it when
        // the view's lifecycle ends. Each recreated view therefore adds its own provider without
        // leaving an old one behind.
        requireActivity().addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun initView() {
        val list = ViewCompat.requireViewById<RecyclerView>(requireView(), R.id.nsd_search_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // The list is wired before discovery starts, so results reported right away already have
        // an adapter to show them.
        presenter.initDiscovery(requireContext())
    }

    override fun updateSuggestions(suggestion: List<SuggestionItem>) {
        adapter.setItems(suggestion)
    }

    override fun startSearchingAnimation() {
        // Uses the nullable view, so a call after the view is destroyed does nothing rather than
        // throwing.
        view?.findViewById<ProgressBar>(R.id.nsd_search_progress)?.visibility = View.VISIBLE
    }

    override fun stopSearchingAnimation() {
        view?.findViewById<ProgressBar>(R.id.nsd_search_progress)?.visibility = View.GONE
    }

    override fun applySelectedSuggestion(suggestion: SuggestionItem) {
        // With no callback set, the selection is dropped but the screen still closes. popBackStack
        // is asynchronous, so the fragment leaves after this call returns.
        onSuggestionSelected?.invoke(suggestion.address, suggestion.port)
        parentFragmentManager.popBackStack()
    }

    override fun getTitleResId() = R.string.nsd_search_title

    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.nsd_search_menu, menu)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            // Returns false for any other item, so the activity or other providers can handle it.
            if (menuItem.itemId != R.id.nsd_search_refresh) {
                return false
            }
            presenter.restartDiscovery()
            return true
        }
    }

    private inner class SuggestionsAdapter : RecyclerView.Adapter<SuggestionHolder>() {
        private val items = mutableListOf<SuggestionItem>()

        /**
         * Copies the list: the presenter keeps adding to the one it hands over.
         */
        fun setItems(suggestions: List<SuggestionItem>) {
            items.clear()
            items.addAll(suggestions)
            // Redraws every row, because the new list is not diffed against the old one.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionHolder =
            SuggestionHolder(LayoutInflater.from(parent.context).inflate(R.layout.two_line_list_item, parent, false))

        override fun onBindViewHolder(holder: SuggestionHolder, position: Int) {
            holder.bind(items[position])
        }
    }

    private inner class SuggestionHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = ViewCompat.requireViewById(view, R.id.title_text)
        private val subtitle: TextView = ViewCompat.requireViewById(view, R.id.subtitle_text)

        fun bind(item: SuggestionItem) {
            title.text = item.title
            // Formats the address and port into one line through a string resource that takes the
            // address first and the port second.
            subtitle.text = getString(R.string.nsd_search_address, item.address, item.port)
            // The listener captures this item, not its position, so a tap reports the host that
            // was bound even if the list has changed since.
            itemView.setOnClickListener { presenter.selectSuggestion(item) }
        }
    }
}
