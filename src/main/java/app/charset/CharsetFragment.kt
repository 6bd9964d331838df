/*
 * Shows a list of charset names in a RecyclerView, driven by a Moxy presenter that holds the
 * current charset, the selection listener and the loaded list. Callers pass the current charset
 * and listener through initCharsets, or a default through setDefaultCharset, and the view methods
 * render what the presenter delivers. Each UI update runs inside repeatOnStarted and goes through
 * the binding, which exists only between onCreateView and onDestroyView.
 */
package app.charset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentCharsetBinding
import contracts.ProxyEditorContract
import listeners.SelectionItem
import app.tagswipe.CharsetAdapter
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ListSelectionView
import com.server.auditor.ssh.client.presenters.CharsetManagerScreenPresenter
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class CharsetFragment : MvpAppCompatFragment(), ListSelectionView, ProxyEditorContract {

    private val presenter by moxyPresenter { CharsetManagerScreenPresenter() }

    private var binding: FragmentCharsetBinding? = null
    /**
     * Throws when read before onCreateView or after onDestroyView, so view access outside that
     * window fails loudly.
     */
    private val requireBinding: FragmentCharsetBinding
        get() = binding ?: throw IllegalStateException()

    private var charsetAdapter: CharsetAdapter? = null

    fun initCharsets(currentCharset: String, charsetChooseListener: SelectionItem) {
        // The current charset and listener are handed over before loadCharsets, so they are
        // already set when the list loads.
        repeatOnStarted {
            presenter.showCurrentCharset(currentCharset)
            presenter.attachChooseListener(charsetChooseListener)
            presenter.loadCharsets()
        }
    }

    override fun showItems(
        charsetList: List<String>,
        onCharsetChooseListener: SelectionItem,
        currentCharset: String?
    ) {
        repeatOnStarted {
            // A fresh adapter is built on every call, replacing whatever list was shown before.
            charsetAdapter = CharsetAdapter(charsetList, onCharsetChooseListener)

            requireBinding.recyclerView.layoutManager = LinearLayoutManager(activity)
            requireBinding.recyclerView.adapter = charsetAdapter

            // Bring the currently selected charset into view
            val itemIndex = charsetList.indexOf(currentCharset)
            // indexOf gives -1 for a null or missing charset, matching NO_POSITION, so nothing
            // scrolls; with list [UTF-8, ASCII] and current ASCII, index 1 is scrolled to.
            if (itemIndex != RecyclerView.NO_POSITION) {
                requireBinding.recyclerView.scrollToPosition(itemIndex)
            }
        }
    }

    override fun showEmpty() {
        repeatOnStarted {
            // Only wires the cancel button; the list is left unchanged.
            requireBinding.cancelButton.setOnClickListener { presenter.notifyChooserCancelled() }
        }
    }

    fun setDefaultCharset(defaultCharset: String) {
        repeatOnStarted {
            presenter.applyDefaultCharset(defaultCharset)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentCharsetBinding.inflate(inflater, container, false)

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the destroyed view hierarchy; requireBinding throws until the next
        // onCreateView.
        binding = null
    }

    override fun getTitleResId(): Int {
        return R.string.select_charset
    }

    override fun showTitle(charset: String) {
        repeatOnStarted {
            requireBinding.title.text = charset
        }
    }

    override fun showMessage(charset: String) {
        repeatOnStarted {
            requireBinding.message.text = charset
        }
    }
}
