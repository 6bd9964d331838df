/*
 * Lists the stored groups of additional keys and lets the user add or delete one, writing the
 * whole list back to the shared preferences after each change. The view loads the groups into a
 * field that the list adapter and the create dialog both read and change, so the list has to be
 * loaded in onCreateView before either of them runs. The dialog keeps its picks in a local list
 * that fills the four slots in order. Save appends that list as a new group and tells the adapter
 * of the inserted row. Each row's delete removes its group by position.
 */
package shortcuts;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyButtons;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.widget.KeysLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.binding.CreateShortcutsDialogBinding;
import contracts.ProxyEditorContract;
import keyboard.AdditionalKeys;

/**
 * The terminal shortcuts screen opened from the terminal settings: the groups of additional keys
 * that the terminal shows, each as its keys. New group makes one in the full-screen dialog (up to
 * four keys picked from the grid; a group with no key is not stored), and Delete removes one.
 */
public class ShortcutsFragment extends Fragment implements ProxyEditorContract {

    /**
     * One adapter lives as long as the fragment, so the dialog's save notifies the same adapter
     * that the list shows.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> groupsAdapter = new GroupsAdapter();
    /**
     * Changed in place by save and by delete, and each change is followed by saving the whole
     * list.
     */
    private List<List<String>> groups;

    @Override
    public int getTitleResId() {
        return R.string.shortcuts_title;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shortcuts_screen, container, false);
        // Replaced each time the view is made; every change is saved as it happens, so reloading
        // here loses nothing.
        groups = AdditionalKeys.loadGroups(preferences());
        RecyclerView list = view.findViewById(R.id.shortcuts_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(groupsAdapter);
        view.findViewById(R.id.shortcuts_add).setOnClickListener(v -> showCreateDialog());
        return view;
    }

    private static SharedPreferences preferences() {
        return TermiusStorage.getInstance().getPreferences();
    }

    private void showCreateDialog() {
        CreateShortcutsDialogBinding binding = CreateShortcutsDialogBinding.inflate(getLayoutInflater(), null, false);
        AppCompatDialog dialog = new AppCompatDialog(requireContext(), R.style.ThemeOverlay_Material3);
        dialog.setContentView(binding.getRoot());
        // Slot i shows the i-th picked key, so the number of picks is the index of the next free
        // slot; with two keys picked, a tap fills keyEdit3.
        KeyTextView[] slots = {binding.keyEdit1, binding.keyEdit2, binding.keyEdit3, binding.keyEdit4};
        List<String> picked = new ArrayList<>();
        binding.gridViewKeys.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        binding.gridViewKeys.setAdapter(new KeysGridAdapter(name -> {
            // Taps after the fourth pick are ignored.
            if (picked.size() < slots.length) {
                KeyButtons.setup(null, slots[picked.size()], name, 0);
                picked.add(name);
            }
        }));
        // Backspace clears the last filled slot and drops its pick, which keeps slots and picks
        // aligned; with nothing picked it does nothing.
        binding.keyBackspace.setOnClickListener(v -> {
            if (!picked.isEmpty()) {
                KeyButtons.reset(slots[picked.size() - 1]);
                picked.remove(picked.size() - 1);
            }
        });
        binding.saveButton.setOnClickListener(v -> {
            // A group with no key is not stored, but the dialog still closes below. The picked
            // list itself becomes the group, and the dialog is dismissed right after.
            if (!picked.isEmpty()) {
                groups.add(picked);
                AdditionalKeys.saveGroups(preferences(), groups);
                // The new group is appended, so its position is the last index after the add.
                groupsAdapter.notifyItemInserted(groups.size() - 1);
            }
            dialog.dismiss();
        });
        binding.cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Inner class, so it reads and changes the fragment's groups field directly.
     */
    private final class GroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.shortcuts_group_item, parent, false);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
            };
            // Set once per holder, so the position is looked up at click time because the row may
            // since be bound to another group. NO_POSITION, for example on a second tap while the
            // row is being removed, is ignored.
            row.findViewById(R.id.shortcuts_group_delete).setOnClickListener(v -> {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    groups.remove(position);
                    AdditionalKeys.saveGroups(preferences(), groups);
                    notifyItemRemoved(position);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            KeysLayout keys = holder.itemView.findViewById(R.id.shortcuts_group_keys);
            List<String> group = groups.get(position);
            // A row shown before may hold more keys than this group: the style resets them all.
            keys.setButtonsStyle(null);
            keys.setKeyLabels(group.toArray(new String[0]), new int[group.size()]);
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }

    /**
     * The keys a group can hold, one tap picks one.
     */
    private static final class KeysGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Loaded once per adapter, and positions index straight into this list.
         */
        private final List<String> names = AdditionalKeys.getNames();
        private final Consumer<String> listener;

        KeysGridAdapter(Consumer<String> listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // onBindViewHolder casts the item view to TextView, so this layout's root has to be
            // one.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.terminal_extra_key, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String name = names.get(position);
            ((TextView) holder.itemView).setText(name);
            // Set on every bind, so a recycled cell reports the name at its current position.
            holder.itemView.setOnClickListener(v -> listener.accept(name));
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }
}
