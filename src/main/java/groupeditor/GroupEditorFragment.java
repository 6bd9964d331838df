package groupeditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;

import app.di.DependencyContainer;
import app.hosts.GroupSelectorFragment;
import app.onboarding.screens.ToolbarController;
import contracts.ProxyEditorContract;

/**
 * Creates a group, or edits a saved one: its title and its parent group. Saving stores the group,
 * marks it for sync and returns to the previous screen.
 */
public class GroupEditorFragment extends Fragment implements ProxyEditorContract {

    private static final String ARG_GROUP_ID = "group_id";
    private static final String ARG_PARENT_GROUP_ID = "parent_group_id";

    private EditText titleInput;
    private TextView parentView;
    private GroupDBModel group;
    private String title;
    private Long parentGroupId;

    /**
     * The group's SSH config stays as stored; the title and the parent group are edited here.
     */
    public static GroupEditorFragment newInstance(long groupId, Long sshConfigId) {
        Bundle args = new Bundle();
        args.putLong(ARG_GROUP_ID, groupId);
        GroupEditorFragment fragment = new GroupEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A new group inside the given group; null creates it at the top level.
     */
    public static GroupEditorFragment newGroupInstance(Long parentGroupId) {
        Bundle args = new Bundle();
        if (parentGroupId != null) {
            args.putLong(ARG_PARENT_GROUP_ID, parentGroupId);
        }
        GroupEditorFragment fragment = new GroupEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return requireArguments().containsKey(ARG_GROUP_ID) ? R.string.group_editor_title : R.string.group_editor_new_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        if (args.containsKey(ARG_GROUP_ID)) {
            group = DependencyContainer.getInstance().getGroupDbAdapter().getItemByLocalId(args.getLong(ARG_GROUP_ID));
        }
        if (group != null) {
            title = group.getTitle();
            parentGroupId = group.getParentGroupId();
        } else if (args.containsKey(ARG_PARENT_GROUP_ID)) {
            parentGroupId = args.getLong(ARG_PARENT_GROUP_ID);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_editor, container, false);
        titleInput = view.findViewById(R.id.group_title_input);
        parentView = view.findViewById(R.id.group_parent);
        titleInput.setText(title);
        GroupDBModel parent = parentGroupId != null
                ? DependencyContainer.getInstance().getGroupDbAdapter().getItemByLocalId(parentGroupId) : null;
        parentView.setText(parent != null ? parent.getTitle() : getString(R.string.group_editor_no_parent));
        parentView.setOnClickListener(v -> openParentSelector());
        view.findViewById(R.id.group_save_button).setOnClickListener(v -> save());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the hub's bottom bar over with nothing to show, so it hides on the form.
        new ToolbarController().attach(requireActivity());
    }

    @Override
    public void onDestroyView() {
        title = titleInput.getText().toString().trim();
        titleInput = null;
        parentView = null;
        super.onDestroyView();
    }

    private void openParentSelector() {
        title = titleInput.getText().toString().trim();
        GroupSelectorFragment fragment = GroupSelectorFragment.newInstance(
                group != null ? group.getIdInDatabase() : null, parentGroupId,
                group != null ? group.getEncryptedWith() : null, false);
        fragment.setGroupSelectedListener(selected -> {
            parentGroupId = selected != null ? selected.getIdInDatabase() : null;
            getParentFragmentManager().popBackStack();
        });
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    private void save() {
        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleInput.setError(getString(R.string.group_editor_empty_title));
            return;
        }
        GroupDBAdapter groupDbAdapter = DependencyContainer.getInstance().getGroupDbAdapter();
        ApiAdapterAbstract<GroupDBModel> groupApiAdapter = new ApiAdapterAbstract<GroupDBModel>(groupDbAdapter) {
        };
        if (group != null) {
            group.setTitle(title);
            group.setParentGroupId(parentGroupId);
            groupApiAdapter.putItem(group);
        } else {
            GroupDBModel newGroup = new GroupDBModel(title, parentGroupId);
            GroupDBModel parent = parentGroupId != null ? groupDbAdapter.getItemByLocalId(parentGroupId) : null;
            newGroup.setEncryptedWith(parent != null ? parent.getEncryptedWith() : null);
            groupApiAdapter.postItem(newGroup);
        }
        DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
        getParentFragmentManager().popBackStack();
    }
}
