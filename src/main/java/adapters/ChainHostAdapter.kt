package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.presenters.ChainHostEditPresenter
import icons.HostOsIcon

/**
 * The hosts of a chain, in order, each with a button that takes it out of the chain; or a single
 * progress row while the chain loads.
 */
class ChainHostAdapter(
    private val context: Context,
    private val presenter: ChainHostEditPresenter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val hosts = mutableListOf<Host>()
    private var isLoading = false

    /**
     * Shows the progress row until setItems is called. The caller notifies the list.
     */
    fun showLoading() {
        isLoading = true
        hosts.clear()
        notifyDataSetChanged()
    }

    /**
     * Items that are not hosts are skipped. The caller notifies the list.
     */
    fun setItems(items: List<*>) {
        isLoading = false
        hosts.clear()
        hosts.addAll(items.filterIsInstance<Host>())
    }

    override fun getItemViewType(position: Int): Int = if (isLoading) LOADING else HOST

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == LOADING) {
            return object : RecyclerView.ViewHolder(ProgressBar(context)) {}
        }
        val view = LayoutInflater.from(context).inflate(R.layout.chain_host_item, parent, false)
        return HostViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is HostViewHolder) {
            return
        }
        val host = hosts[position]
        holder.titleView.text = host.headerText
        holder.iconView.setImageDrawable(HostOsIcon.fromOsModelType(host.osModelType).getDrawable(context))
        holder.removeButton.setOnClickListener {
            val adapterPosition = holder.bindingAdapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                presenter.onRemoveHostClicked(adapterPosition)
            }
        }
    }

    override fun getItemCount(): Int = if (isLoading) 1 else hosts.size

    class HostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.requireViewById(R.id.chain_host_icon)
        val titleView: TextView = view.requireViewById(R.id.chain_host_title)
        val removeButton: View = view.requireViewById(R.id.chain_host_remove)
    }

    private companion object {
        const val HOST = 0
        const val LOADING = 1
    }
}
