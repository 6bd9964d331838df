package hostform;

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
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.fragments.NsdSearchFragment;
import com.server.auditor.ssh.client.fragments.TagsManagerFragment;
import com.server.auditor.ssh.client.models.EmailCheckResult;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.widget.TagsEditorLayout;

import java.util.ArrayList;
import java.util.List;

import app.di.DependencyContainer;
import app.history.PortValidator;
import app.history.ProxyAddressValidator;
import app.hosts.GroupSelectorFragment;
import app.onboarding.screens.ToolbarController;
import contracts.ProxyEditorContract;
import repositories.TagRepository;

/**
 * The root of the host editor: alias, address (with a search of the local network), group and
 * tags, and the places of the SSH and Telnet sections. The draft comes from the stored host of the
 * connection passed through HostFormArguments, or from NewHostFragment's arguments (a group, or
 * the address, port and credentials of a link); it outlives the view while a picker is open.
 * Saving writes the host, its configs and tags and returns to the previous screen.
 */
public abstract class HostFormFragment extends Fragment implements ProxyEditorContract {

    /**
     * What the form edits; an id of null or -1 saves a new host.
     */
    public static final class HostDraft {
        public Long id;
        public String alias;
        public String address;
        public GroupDBModel group;
        public Long encryptedWith;
        public SshProperties sshProperties;
        public TelnetProperties telnetProperties;
        public List<TagDBModel> tags = new ArrayList<>();
    }

    private final HostDraft hostDraft = new HostDraft();
    private final ProxyAddressValidator addressValidator = new ProxyAddressValidator();
    private final PortValidator portValidator = new PortValidator();
    private EditText aliasInput;
    private EditText addressInput;
    private TextView groupView;
    private TagsEditorLayout tagsView;

    public HostDraft getHostDraft() {
        return hostDraft;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        Connection connection = args.getParcelable(HostFormArguments.KEY_CONNECTION);
        if (connection != null) {
            loadConnection(connection);
            return;
        }
        if (args.containsKey("group_id")) {
            hostDraft.group = DependencyContainer.getInstance().getGroupDbAdapter().getItemByLocalId(args.getLong("group_id"));
        }
        if (args.containsKey("parent_group_encrypted_with")) {
            hostDraft.encryptedWith = args.getLong("parent_group_encrypted_with");
        }
        if (args.containsKey("host_address")) {
            hostDraft.address = args.getString("host_address");
            Integer port = args.getInt("host_port") > 0 ? args.getInt("host_port") : null;
            if ("telnet".equals(args.getString("host_connection_type"))) {
                hostDraft.telnetProperties = new TelnetProperties(port, args.getString("host_username"),
                        args.getString("host_password"));
            } else {
                hostDraft.sshProperties = new SshProperties(port, args.getString("host_username"),
                        args.getString("host_password"), null, null, null, null);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.host_form, container, false);
        aliasInput = view.findViewById(R.id.host_form_alias);
        addressInput = view.findViewById(R.id.host_form_address);
        groupView = view.findViewById(R.id.host_form_group);
        tagsView = view.findViewById(R.id.host_form_tags);
        groupView.setText(hostDraft.group != null ? hostDraft.group.getTitle() : getString(R.string.host_form_no_group));
        tagsView.setTagsList(hostDraft.tags);
        view.findViewById(R.id.host_form_address_search).setOnClickListener(v -> openNetworkSearch());
        groupView.setOnClickListener(v -> openGroupSelector());
        tagsView.setOnClickListener(v -> openTagsManager());
        view.findViewById(R.id.host_form_save).setOnClickListener(v -> onSaveHost());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the hub's bottom bar over with nothing to show, so it hides on the form.
        new ToolbarController().attach(requireActivity());
    }

    /**
     * The draft fills the fields after the view state is restored, since a picker may have
     * changed it while the form was on the back stack.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            aliasInput.setText(hostDraft.alias);
            addressInput.setText(hostDraft.address);
        }
    }

    @Override
    public void onDestroyView() {
        readFields();
        aliasInput = null;
        addressInput = null;
        groupView = null;
        tagsView = null;
        super.onDestroyView();
    }

    /**
     * Saves when the fields pass validation.
     */
    protected void onSaveHost() {
        if (validateFields()) {
            saveHost();
        }
    }

    /**
     * The address is required and must be a host name or an IP address, and a port must be in
     * range; the field shows the validator's message otherwise.
     */
    protected boolean validateFields() {
        readFields();
        EmailCheckResult result = addressValidator.validateProxyAddress(hostDraft.address);
        if (result.isValid()) {
            result = portValidator.validatePort(hostDraft.sshProperties != null ? hostDraft.sshProperties.getPort()
                    : hostDraft.telnetProperties != null ? hostDraft.telnetProperties.getPort() : null);
        }
        if (!result.isValid()) {
            addressInput.setError(result.getMessage().getString(requireContext()));
        }
        return result.isValid();
    }

    /**
     * Writes the draft as a host, SSH unless the draft is a Telnet host.
     */
    protected void saveHost() {
        readFields();
        SshProperties sshProperties = hostDraft.sshProperties;
        if (sshProperties == null && hostDraft.telnetProperties == null) {
            sshProperties = new SshProperties();
        }
        Host host = new Host(hostDraft.address, hostDraft.alias, sshProperties, hostDraft.telnetProperties, null,
                hostDraft.group, false);
        host.setEncryptedWith(hostDraft.encryptedWith);
        Long hostId = hostDraft.id != null && hostDraft.id > 0 ? hostDraft.id : null;
        DependencyContainer container = DependencyContainer.getInstance();
        container.getHostsApiAdapter(container.getSyncServiceHelper()).saveHost(host, hostId, hostDraft.tags);
        getParentFragmentManager().popBackStack();
    }

    private void loadConnection(Connection connection) {
        Host stored = connection.getId() > 0
                ? DependencyContainer.getInstance().getHostsRepository().getHostById(connection.getId()) : null;
        Connection source = stored != null ? stored : connection;
        hostDraft.alias = source.getAlias();
        hostDraft.address = source.getHost();
        hostDraft.sshProperties = source.getSshProperties();
        hostDraft.telnetProperties = source.getTelnetProperties();
        if (stored != null) {
            hostDraft.id = stored.getId();
            hostDraft.group = stored.getGroup();
            hostDraft.encryptedWith = stored.getEncryptedWith();
            DependencyContainer container = DependencyContainer.getInstance();
            hostDraft.tags = new TagRepository(container.getTagHostDbAdapter(), container.getTagDbAdapter(),
                    container.getTagHostApiAdapter(), container.getTagApiAdapter()).getHostTags(stored.getId());
        }
    }

    private void readFields() {
        if (aliasInput == null) {
            return;
        }
        hostDraft.alias = aliasInput.getText().toString().trim();
        hostDraft.address = addressInput.getText().toString().trim();
    }

    private void openNetworkSearch() {
        NsdSearchFragment fragment = NsdSearchFragment.Companion.newInstance();
        fragment.setOnSuggestionSelectedListener((address, port) -> {
            hostDraft.address = address;
            if (hostDraft.telnetProperties != null) {
                hostDraft.telnetProperties = new TelnetProperties(port, hostDraft.telnetProperties.getUser(),
                        hostDraft.telnetProperties.getPassword());
            } else {
                SshProperties old = hostDraft.sshProperties != null ? hostDraft.sshProperties : new SshProperties();
                hostDraft.sshProperties = new SshProperties(port, old.getUser(), old.getPassword(), old.getSshKey(),
                        old.isUseMosh(), old.getMoshServerCommand(), old.getEnvironmentVariables());
                hostDraft.sshProperties.setProxy(old.getProxy());
            }
            return kotlin.Unit.INSTANCE;
        });
        openPicker(fragment);
    }

    private void openGroupSelector() {
        GroupSelectorFragment fragment = GroupSelectorFragment.newInstance(null,
                hostDraft.group != null ? hostDraft.group.getIdInDatabase() : null, hostDraft.encryptedWith, false);
        fragment.setGroupSelectedListener(group -> {
            hostDraft.group = group;
            if (group != null) {
                hostDraft.encryptedWith = group.getEncryptedWith();
            }
            getParentFragmentManager().popBackStack();
        });
        openPicker(fragment);
    }

    private void openTagsManager() {
        long[] tagIds = new long[hostDraft.tags.size()];
        for (int i = 0; i < tagIds.length; i++) {
            tagIds[i] = hostDraft.tags.get(i).getIdInDatabase();
        }
        TagsManagerFragment fragment = TagsManagerFragment.Companion.newInstance(tagIds);
        fragment.setOnTagsSelectedListener(tags -> {
            hostDraft.tags = new ArrayList<>(tags);
            return kotlin.Unit.INSTANCE;
        });
        openPicker(fragment);
    }

    private void openPicker(Fragment fragment) {
        readFields();
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }
}
