/*
 * submit replaces the whole list and redraws every row. Each bound chip passes its own name to the
 * constructor's callback, which decides what a tap does.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R

/**
 * Chips of the variables a snippet script uses, each name once; tapping a chip inserts that
 * variable again.
 */
class VariablesAdapter(
    private val onVariableClicked: (String) -> Unit
) : RecyclerView.Adapter<VariablesAdapter.VariableViewHolder>() {

    private val names = mutableListOf<String>()

    fun submit(variables: List<String>) {
        names.clear()
        // distinct keeps first occurrences in their order: ["host", "port", "host"] shows two
        // chips, host then port.
        names.addAll(variables.distinct())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VariableViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.snippet_variable_chip, parent, false)
        return VariableViewHolder(view)
    }

    override fun onBindViewHolder(holder: VariableViewHolder, position: Int) {
        val name = names[position]
        holder.nameView.text = name
        // The listener captures the name read at bind time, and rebinding replaces it, so a
        // recycled chip reports its current name.
        holder.itemView.setOnClickListener { onVariableClicked(name) }
    }

    override fun getItemCount(): Int = names.size

    class VariableViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.requireViewById(R.id.snippet_variable_name)
    }
}
