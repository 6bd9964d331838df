package groupeditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import app.di.DependencyContainer;
import contracts.ProxyEditorContract;

/**
 * Edits the title of a saved group and stores it, then returns to the previous screen.
 */
public class GroupEditorFragment extends Fragment implements ProxyEditorContract {

    private static final String ARG_GROUP_ID = "group_id";

    private EditText titleInput;

    /**
     * The group's SSH config stays as stored; only the title is edited here.
     */
    public static GroupEditorFragment newInstance(long groupId, Long sshConfigId) {
        Bundle args = new Bundle();
        args.putLong(ARG_GROUP_ID, groupId);
        GroupEditorFragment fragment = new GroupEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.group_editor_title;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_editor, container, false);
        titleInput = view.findViewById(R.id.group_title_input);
        GroupDBModel group = loadGroup();
        if (group != null && savedInstanceState == null) {
            titleInput.setText(group.getTitle());
        }
        view.findViewById(R.id.group_save_button).setOnClickListener(v -> save());
        return view;
    }

    @Override
    public void onDestroyView() {
        titleInput = null;
        super.onDestroyView();
    }

    private GroupDBModel loadGroup() {
        return DependencyContainer.getInstance().getGroupDbAdapter()
                .getItemByLocalId(requireArguments().getLong(ARG_GROUP_ID));
    }

    private void save() {
        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleInput.setError(getString(R.string.group_editor_empty_title));
            return;
        }
        GroupDBModel group = loadGroup();
        if (group != null) {
            group.setTitle(title);
            GroupDBAdapter groupDbAdapter = DependencyContainer.getInstance().getGroupDbAdapter();
            groupDbAdapter.editByLocalId(group.getIdInDatabase(), group);
        }
        getParentFragmentManager().popBackStack();
    }
}
