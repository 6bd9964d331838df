/*
 * A RecyclerView list of the given charset names, one inflated TextView per row. Each bind sets
 * the row's text and replaces its click listener with one that passes that row's name to
 * onCharsetChosen, so a recycled row reports the name it was last bound to.
 */
package app.tagswipe

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import listeners.SelectionItem

/**
 * One row per charset name; tapping a row hands its name to the listener.
 */
class CharsetAdapter(
    private val charsets: List<String>,
    private val onCharsetChooseListener: SelectionItem
) : RecyclerView.Adapter<CharsetAdapter.CharsetHolder>() {

    override fun getItemCount(): Int = charsets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CharsetHolder =
        CharsetHolder(LayoutInflater.from(parent.context).inflate(R.layout.charset_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: CharsetHolder, position: Int) {
        val charset = charsets[position]
        holder.view.text = charset
        holder.view.setOnClickListener { onCharsetChooseListener.onCharsetChosen(charset) }
    }

    class CharsetHolder(val view: TextView) : RecyclerView.ViewHolder(view)
}
