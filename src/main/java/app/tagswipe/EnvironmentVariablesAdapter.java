/*
 * Binds a list of Kotlin Pairs, showing each pair's first and second through String.valueOf. A
 * shared enabled flag turns each row and its remove button on or off. Click listeners are attached
 * once per holder when it is created and read the adapter position at click time, so they stay
 * correct as rows are recycled.
 */
package app.tagswipe;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import java.util.List;

import kotlin.Pair;
import xk.EnvironmentVariablesViewHolderListener;

/**
 * Rows of the environment variables editor: the name and value of each variable with a remove
 * button. Clicks go to the listener by position; the list is only replaced through setVariables.
 */
public final class EnvironmentVariablesAdapter extends RecyclerView.Adapter<EnvironmentVariablesAdapter.VariableHolder> {

    private final EnvironmentVariablesViewHolderListener listener;

    private List<Pair> variables;

    private boolean enabled = true;

    public EnvironmentVariablesAdapter(List<Pair> variables, EnvironmentVariablesViewHolderListener listener) {
        this.variables = variables;
        this.listener = listener;
    }

    public void setVariables(List<Pair> variables) {
        // No notify call is made here, so the shown rows change only when the RecyclerView is told
        // separately to refresh.
        this.variables = variables;
    }

    /**
     * Takes effect on the rows bound after this call.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getItemCount() {
        return variables.size();
    }

    @Override
    public VariableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.env_variable_item, parent, false);
        return new VariableHolder(view);
    }

    @Override
    public void onBindViewHolder(VariableHolder holder, int position) {
        Pair variable = variables.get(position);
        // String.valueOf shows a null first or second as the text null.
        holder.name.setText(String.valueOf(variable.getFirst()));
        holder.value.setText(String.valueOf(variable.getSecond()));
        holder.itemView.setEnabled(enabled);
        holder.remove.setEnabled(enabled);
    }

    final class VariableHolder extends RecyclerView.ViewHolder {

        final TextView name;

        final TextView value;

        final View remove;

        VariableHolder(View view) {
            super(view);
            name = view.findViewById(R.id.env_variable_name);
            value = view.findViewById(R.id.env_variable_value);
            remove = view.findViewById(R.id.env_variable_remove);
            view.setOnClickListener(clicked -> {
                // NO_POSITION comes back while the holder is unbound or its row is being removed;
                // such a click is dropped instead of reaching the listener with -1.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onVariableClick(position);
                }
            });
            remove.setOnClickListener(clicked -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onVariableRemove(position);
                }
            });
        }
    }
}
