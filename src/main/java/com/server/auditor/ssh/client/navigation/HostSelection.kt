/*
 * A host picker screen: the user chooses a host from a list, and its id is handed back to the
 * previous navigation back-stack entry under the "liveDataHostId" key. A presenter built from the
 * navigation arguments drives the screen. It calls initView once to wire up the toolbar, search
 * field, sort popup, vault selector, group path bar and list, and then pushes state through the
 * update methods. User input goes back to the presenter: back presses, search text, sort choices,
 * path clicks and drag events. The presenter ends the screen through navigateBack or
 * addHostToChain. Every presenter-facing method runs inside withStartedViews and reads the view
 * binding, which exists only between onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.HostSelectionBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.HostSelectionView2
import com.server.auditor.ssh.client.presenters.HostSelectionPresenter
import app.hosts.DragCallbacks
import app.hosts.GroupPathView
import app.hosts.ListItem
import app.hosts.StateChangeListener
import app.hosts.list.ConnectionsRecyclerAdapter
import lifecycle.withStartedViews
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import sorting.SortOrder
import app.util.KeyboardUtils
import vault.VaultSelectorHelper
import viewholders.ConnectionViewHolder

class HostSelection : MvpAppCompatFragment(), HostSelectionView2 {

    companion object

    /**
     * Lazy creation means the adapter is built on first use, not during construction, by which
     * point pathViewListener (declared below) has already been assigned. It starts empty and is
     * filled only through updateHostList.
     */
    private val adapter by lazy {
        ConnectionsRecyclerAdapter(ArrayList(), pathViewListener)
    }
    private val args by navArgs<HostSelectionArgs>()
    private val presenter by moxyPresenter {
        HostSelectionPresenter(args.filteredHostsId, args.liveHostId.value)
    }
    private val pathViewListener = PathViewListener()

    private var binding: HostSelectionBinding? = null
    /**
     * Throws instead of returning null, so any view access before onCreateView or after
     * onDestroyView fails loudly.
     */
    private val Binding get() = binding ?: throw IllegalStateException()

    /**
     * Both lateinit fields are assigned only inside initView. Calling showSortMenu, updatePathView
     * or navigatePathUp before initView would throw UninitializedPropertyAccessException.
     */
    private lateinit var sortMenu: PopupMenu
    private lateinit var currentPathViewManager: GroupPathView

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is enabled and tied to this fragment's lifecycle. System back is therefore
        // routed to the presenter instead of popping the back stack directly, and the on-screen
        // back arrow does the same.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this, true) {
            presenter.handleBack()
        }
    }

    override fun onDetach() {
        super.onDetach()
        onBackPressedCallback.remove()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = HostSelectionBinding.inflate(layoutInflater, container, false)
        initInsets()
        return Binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here makes later access through Binding throw instead of touching a
        // destroyed view hierarchy.
        binding = null
    }

    override fun updateSearchMode(mode: HostSelectionPresenter.SearchState) {
        withStartedViews {
            when (mode) {
                is HostSelectionPresenter.SearchState.Active -> {
                    // setText also triggers the TextWatcher from initSearchField, so the presenter
                    // receives searchHosts with this same sentence right after activating search.
                    Binding.searchField.setText(mode.searchSentence)
                    Binding.title.visibility = View.GONE
                    Binding.searchField.visibility = View.VISIBLE
                    KeyboardUtils.showKeyboardWhenWindowFocused(Binding.searchField)
                }
                HostSelectionPresenter.SearchState.Inactive -> {
                    KeyboardUtils.hideKeyboard(Binding.searchField)
                    Binding.searchField.visibility = View.GONE
                    Binding.title.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun updatePathView(groupId: Long?) {
        withStartedViews {
            // Both null and -1 hide the path bar, but the value is still passed to
            // setSelectedGroup so the path view stays in sync.
            val visibility = if (groupId == null || groupId == -1L) {
                View.GONE
            } else {
                View.VISIBLE
            }
            Binding.pathFrame.visibility = visibility
            currentPathViewManager.setSelectedGroup(groupId)
        }
    }

    override fun updateHostList(hostList: List<ListItem>) {
        withStartedViews {
            adapter.replaceItems(hostList)
            // The whole list is redrawn on every update; no per-item change events are sent.
            adapter.notifyDataSetChanged()
        }
    }

    override fun showSortMenu() {
        withStartedViews {
            sortMenu.show()
        }
    }

    override fun navigatePathUp() {
        withStartedViews {
            currentPathViewManager.goBack()
        }
    }

    override fun navigateBack() {
        withStartedViews {
            // pass the result to the previous back stack entry
            findNavController().previousBackStackEntry?.also { backStackEntry ->
                backStackEntry.savedStateHandle["liveDataHostId"] = -1L
            }
            // Pops only this destination, unlike addHostToChain, which pops back to chainCalteRia.
            findNavController().popBackStack()
        }
    }

    override fun addHostToChain(hostId: Long) {
        withStartedViews {
            // pass the chosen host id to the previous back stack entry
            findNavController().previousBackStackEntry?.also { backStackEntry ->
                backStackEntry.savedStateHandle["liveDataHostId"] = hostId
            }
            // This pops straight back to chainCalteRia rather than one step, so an open search
            // or any screens above the editor are dropped along with this one.
            navigateBackFromSearch()
        }
    }

    override fun initView() {
        withStartedViews {
            initUi()
            initPathView()
            initRecyclerView()
        }
    }

    private fun navigateBackFromSearch() {
        KeyboardUtils.hideKeyboard(Binding.searchField)
        findNavController().popBackStack(R.id.chainCalteRia, false)
    }

    private fun initUi() {
        withStartedViews {
            Binding.title.text = getString(R.string.choose_host)
            Binding.back.setOnClickListener {
                presenter.handleBack()
            }
            Binding.search2.setOnClickListener {
                presenter.activateSearch()
            }
            Binding.sort.setOnClickListener {
                // The sort button doesn't open the popup itself; sortMenu.show is only reached
                // when the presenter calls showSortMenu.
                presenter.showSearchPanel()
            }
            initSearchField()
            initSortMenu()
            initVaultSelector()
        }
    }

    private fun initPathView() {
        currentPathViewManager = GroupPathView(
            requireContext(),
            Binding.pathFrame,
            { view ->
                onConnectionClicked(view)
            },
            null
        )
    }

    private fun onConnectionClicked(view: View) {
        // Clicked views must carry a ConnectionViewHolder tag; any other tag makes this cast
        // throw.
        val viewHolder = view.tag as ConnectionViewHolder
        presenter.selectHost(viewHolder.id)
    }

    private fun initRecyclerView() {
        Binding.recyclerView.itemAnimator = DefaultItemAnimator()
        Binding.recyclerView.layoutManager = LinearLayoutManager(context)
        Binding.recyclerView.adapter = adapter
    }

    private fun initSearchField() {
        Binding.searchField.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.searchTextColor
            )
        )
        Binding.searchField.onRightDrawableClicked {
            presenter.resetSearchSentence()
        }
        Binding.searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty string, so clearing the field still triggers a
                // search with "" and every keystroke reaches the presenter.
                presenter.searchHosts(s?.toString() ?: "")
            }
        })
    }

    private fun initSortMenu() {
        withStartedViews {
            sortMenu = PopupMenu(requireContext(), Binding.sort)
            sortMenu.menuInflater.inflate(R.menu.host_sorting, sortMenu.menu)
            sortMenu.setOnMenuItemClickListener {
                return@setOnMenuItemClickListener onSortItemSelected(it)
            }
        }
    }

    private fun onSortItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.host_sort_name -> {
                presenter.sortHosts(SortOrder.ByName)
            }
            R.id.host_sort_date -> {
                presenter.sortHosts(SortOrder.ByDate)
            }
        }
        // Returns true for any item, including ids matched by neither branch, so every click
        // counts as handled.
        return true
    }

    private fun initVaultSelector() {
        VaultSelectorHelper.companion.bindVaultSelector(Binding.vaultSelector, args.liveHostId.value)
    }

    private fun AppCompatEditText.onRightDrawableClicked(onClicked: (EditText) -> Unit) {
        // The returned Boolean decides whether the touch is consumed; false lets the EditText
        // handle normal typing and cursor placement.
        setOnTouchListener { view, event -> onSearchTouch(onClicked, this, view, event) }
    }

    // consumes touches on the right drawable area and fires onClicked on release
    private fun onSearchTouch(
        onClicked: (EditText) -> Unit,
        searchField: EditText,
        view: View,
        event: MotionEvent
    ): Boolean {
        // The drawable zone is measured from the right edge. For example, with width 600 and
        // totalPaddingRight 80, touches at x ≥ 520 are consumed: DOWN and MOVE return true without
        // firing, and only UP calls onClicked. A touch at x = 300 returns false.
        if (view is EditText && event.x >= view.width - view.totalPaddingRight) {
            if (event.action == MotionEvent.ACTION_UP) {
                onClicked(searchField)
            }
            return true
        }
        return false
    }

    private fun initInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(Binding.contentLayout) { view, windowInsets ->
            applyInsets(view, windowInsets)
        }
    }

    private fun applyInsets(
        parent: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val bars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
        // The status-bar height becomes top padding on the content layout, while the
        // navigation-bar height becomes bottom padding on the root. This keeps the header and the
        // list clear of both system bars.
        parent.setPadding(0, bars.top, 0, 0)
        Binding.root.setPadding(0, 0, 0, windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)

        // Returning CONSUMED stops the insets from reaching child views, so they aren't padded a
        // second time.
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * Drag callbacks for the adapter. Drops are never allowed and drag locations are always
     * rejected, so the only effect is that a drag state change sends its position to the presenter
     * as the hosts page.
     */
    private inner class PathViewListener : DragCallbacks {

        override fun onDropAllowed(position: Int, item: StateChangeListener): Boolean {
            return false
        }

        override fun onDragStateChanged(position: Int, item: StateChangeListener) {
            withStartedViews {
                presenter.setHostsPage(position)
            }
        }

        override fun onDragLocation(
            position: Int,
            point: Point,
            item: StateChangeListener
        ): Boolean {
            return false
        }
    }
}
