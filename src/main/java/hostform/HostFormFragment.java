/*
 * Edits a host through a HostDraft that lives as long as the fragment and outlasts each of its
 * views. onCreate fills the draft once from the arguments. onViewStateRestored writes it into the
 * text fields and builds new SSH and Telnet sections on the view. onDestroyView reads the fields
 * and sections back into the draft, then keeps the old sections until onDestroy. Pickers replace
 * content_frame on the back stack after the fields are read, and write their results straight into
 * the draft. Saving reads and validates everything again, stores the host with its tags and pops
 * back.
 */
package hostform;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.fragments.NsdSearchFragment;
import com.server.auditor.ssh.client.fragments.TagsManagerFragment;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.EmailCheckResult;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.widget.TagsEditorLayout;

import java.util.ArrayList;
import java.util.List;

import app.di.DependencyContainer;
import app.history.PortValidator;
import app.history.ProxyAddressValidator;
import app.hosts.GroupSelectorFragment;
import app.sync3.GroupSettingsResolver;
import binding.TelnetEditorBinding;
import calteria.BaseEditorFragment;
import calteria.SshConfigEditorFragment;
import calteria.TelnetEditorFragment;
import databinding.FragmentSshConfigEditorBinding;
import hostchain.HostChainRepository;
import app.onboarding.screens.ToolbarController;
import contracts.ProxyEditorContract;
import root.RootFragment;
import selection.ConflictItem;
import repositories.TagRepository;

/**
 * The root of the host editor: alias, address (with a search of the local network), group and
 * tags, then the SSH and Telnet sections. The draft comes from the stored host of the connection
 * passed through HostFormArguments, or from NewHostFragment's arguments (a group, or the address,
 * port and credentials of a link); it outlives the view while a picker is open, and the sections
 * edit its configs in place. Saving writes the host, the configs of the sections that are on and
 * the tags, and returns to the previous screen.
 */
public abstract class HostFormFragment extends Fragment implements ProxyEditorContract, RootFragment {

    /**
     * What the form edits; an id of null or -1 saves a new host. A section's config is kept while
     * the section is off, and saved only while it is on.
     */
    public static final class HostDraft {
        /**
         * saveHost and createSections treat null and any value not above 0 as a new host.
         */
        public Long id;
        public String alias;
        public String address;
        public GroupDBModel group;
        public Long encryptedWith;
        /**
         * The configs start non-null, so sections, port checks and pickers can write into them
         * without a null check.
         */
        public SshProperties sshProperties = new SshProperties();
        public TelnetProperties telnetProperties = new TelnetProperties();
        /**
         * A new host without link arguments starts with SSH on and Telnet off.
         */
        public boolean sshEnabled = true;
        public boolean telnetEnabled;
        public List<TagDBModel> tags = new ArrayList<>();
    }

    /**
     * Created with the fragment and never replaced, so picker listeners and sections of any view
     * write into the same draft.
     */
    private final HostDraft hostDraft = new HostDraft();
    private final ProxyAddressValidator addressValidator = new ProxyAddressValidator();
    private final PortValidator portValidator = new PortValidator();
    private EditText aliasInput;
    private EditText addressInput;
    private TextView groupView;
    private TagsEditorLayout tagsView;
    private SshConfigEditorFragment sshEditor;
    private TelnetEditorFragment telnetEditor;
    /**
     * The sections of earlier views, whose presenters still take what their pickers hand back.
     */
    private final List<BaseEditorFragment<?>> detachedSections = new ArrayList<>();
    /**
     * Registered as a field initializer, which runs before the fragment is created;
     * registerForActivityResult must be called before the fragment starts.
     */
    private final ActivityResultLauncher<Intent> hostChainLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onHostChainResult);

    public HostDraft getHostDraft() {
        return hostDraft;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the draft keeps its defaults: an empty SSH host.
        if (args == null) {
            return;
        }
        Connection connection = args.getParcelable(HostFormArguments.KEY_CONNECTION);
        // A connection takes precedence; the group and link keys are then not read.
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
            // A missing port reads as 0 from getInt. Any value not above 0 becomes null, meaning
            // no port.
            Integer port = args.getInt("host_port") > 0 ? args.getInt("host_port") : null;
            // Only "telnet" switches the draft to a Telnet host with SSH off; any other or missing
            // type puts the link's port and credentials into the SSH config.
            if ("telnet".equals(args.getString("host_connection_type"))) {
                hostDraft.telnetProperties = new TelnetProperties(port, args.getString("host_username"),
                        args.getString("host_password"));
                hostDraft.telnetEnabled = true;
                hostDraft.sshEnabled = false;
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

    /**
     * The sections are built on the form's views, with the group the host inherits from.
     */
    private void createSections(View view) {
        sshEditor = new SshConfigEditorFragment(requireContext(), this, getParentFragmentManager(), hostChainLauncher,
                "host", hostDraft.group, FragmentSshConfigEditorBinding.bind(view.findViewById(R.id.ssh_config_editor)));
        sshEditor.loadProperties(hostDraft.sshProperties);
        // A stored host is looked up only for an id above 0, so a new draft gives the section no
        // host.
        sshEditor.setHost(hostDraft.id != null && hostDraft.id > 0
                ? DependencyContainer.getInstance().getHostsRepository().getHostById(hostDraft.id) : null);
        sshEditor.onCreate();
        sshEditor.storeId(hostDraft.encryptedWith);
        sshEditor.onGroupChanged(hostDraft.group);
        // The name is read when the section asks for it, so it reflects the text typed by then,
        // falling back to the address when the alias is empty.
        sshEditor.setDestinationName(() -> {
            readFields();
            return TextUtils.isEmpty(hostDraft.alias) ? hostDraft.address : hostDraft.alias;
        });
        // This runs after sshEditor is assigned, because showHostChain hands the chain to it.
        showHostChain();
        // The toggle follows the draft, which onDestroyView updated from the previous view's
        // sections.
        if (hostDraft.sshEnabled) {
            sshEditor.postToggleChecked();
        } else {
            sshEditor.postToggleUnchecked();
        }
        telnetEditor = new TelnetEditorFragment(requireContext(), this, getParentFragmentManager(), hostDraft.group,
                TelnetEditorBinding.bind(view.findViewById(R.id.telnet_content)));
        telnetEditor.setConfig(hostDraft.telnetProperties);
        telnetEditor.onCreate();
        telnetEditor.bindGroupModel(hostDraft.group);
        // Telnet is only switched on here, never switched off.
        if (hostDraft.telnetEnabled) {
            telnetEditor.enableTelnetSwitchLater();
        }
    }

    public SshConfigEditorFragment getSshEditor() {
        return sshEditor;
    }

    public TelnetEditorFragment getTelnetEditor() {
        return telnetEditor;
    }

    @Override
    public void refreshEditors() {
        // Before the first view is restored there are no sections to update.
        if (sshEditor != null) {
            sshEditor.updateEditorsState(hostDraft.encryptedWith);
        }
    }

    @Override
    public void openUpgradeScreen() {
        OnboardingActivity.Companion.start(requireActivity(), 100);
    }

    /**
     * The vault the sheet hands back is the one the host is saved in.
     */
    @Override
    public void startVaultFlow(boolean isEnabled, @NonNull ConflictItem vaultFlowData) {
        // The vault is taken only when the flow reports enabled; otherwise the draft keeps its
        // vault.
        if (isEnabled) {
            hostDraft.encryptedWith = vaultFlowData.getEncryptedWith();
        }
    }

    @Override
    public void showPurchase(boolean showInitialsPurchase, @NonNull ConflictItem vaultFlowData) {
        openUpgradeScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the hub's bottom bar over with nothing to show, so it hides on the form.
        new ToolbarController().attach(requireActivity());
    }

    /**
     * The draft fills the fields and the sections after the view state is restored, since a
     * picker may have changed it while the form was on the back stack.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // With a saved state, the fields are left as the framework restored them; otherwise the
        // draft's alias and address are written in.
        if (savedInstanceState == null) {
            aliasInput.setText(hostDraft.alias);
            addressInput.setText(hostDraft.address);
        }
        // Sections are built anew for each view, since onDestroyView detached the previous ones.
        createSections(requireView());
    }

    @Override
    public void onDestroyView() {
        // This must run before the views are cleared below, because readFields returns early once
        // aliasInput is null.
        readFields();
        readSections();
        sshEditor.onDestroyView();
        telnetEditor.onDestroyView();
        // The old sections get their onDestroy only when the fragment itself is destroyed.
        detachedSections.add(sshEditor);
        detachedSections.add(telnetEditor);
        // A null aliasInput tells readFields there is no view to read.
        aliasInput = null;
        addressInput = null;
        groupView = null;
        tagsView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        for (BaseEditorFragment<?> section : detachedSections) {
            section.onDestroy();
        }
        super.onDestroy();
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
        // Validation reads the screen first, so the checks see what the user typed.
        readFields();
        readSections();
        EmailCheckResult result = addressValidator.validateProxyAddress(hostDraft.address);
        if (!result.isValid()) {
            addressInput.setError(result.getMessage().getString(requireContext()));
            return false;
        }
        // The checks short-circuit: a bad SSH port sets its error and the Telnet port is then not
        // checked.
        return isPortValid(sshEditor, hostDraft.sshEnabled, hostDraft.sshProperties.getPort())
                && isPortValid(telnetEditor, hostDraft.telnetEnabled, hostDraft.telnetProperties.getPort());
    }

    private boolean isPortValid(BaseEditorFragment<?> section, boolean enabled, Integer port) {
        // A section that is off hands null, so its stored port is not what gets checked.
        EmailCheckResult result = portValidator.validatePort(enabled ? port : null);
        if (!result.isValid()) {
            // The error is shown on the failing section's own port field.
            section.getConfigPortEditorLayout().setError(result.getMessage().getString(requireContext()));
        }
        return result.isValid();
    }

    /**
     * Writes the draft as a host, SSH unless the draft is a Telnet host.
     */
    protected void saveHost() {
        readFields();
        readSections();
        // SSH is saved when on, and also when both sections are off. With Telnet alone on, SSH is
        // null; with both off, SSH is kept and Telnet is null.
        SshProperties sshProperties = hostDraft.sshEnabled || !hostDraft.telnetEnabled
                ? sshEditor.getPropertiesForSave() : null;
        TelnetProperties telnetProperties = hostDraft.telnetEnabled ? telnetEditor.getPropertiesWithoutIdentity() : null;
        Host host = new Host(hostDraft.address, hostDraft.alias, sshProperties, telnetProperties, null,
                hostDraft.group, false);
        host.setEncryptedWith(hostDraft.encryptedWith);
        // Null here makes the adapter store a new host rather than update one.
        Long hostId = hostDraft.id != null && hostDraft.id > 0 ? hostDraft.id : null;
        DependencyContainer container = DependencyContainer.getInstance();
        container.getHostsApiAdapter(container.getSyncServiceHelper()).saveHost(host, hostId, hostDraft.tags);
        getParentFragmentManager().popBackStack();
    }

    private void loadConnection(Connection connection) {
        // A connection id above 0 is looked up. The stored host, when found, supplies the fields
        // instead of the passed connection.
        Host stored = connection.getId() > 0
                ? DependencyContainer.getInstance().getHostsRepository().getHostById(connection.getId()) : null;
        Connection source = stored != null ? stored : connection;
        hostDraft.alias = source.getAlias();
        hostDraft.address = source.getHost();
        // The section flags follow which configs are present; a source with neither leaves both
        // sections off.
        hostDraft.sshEnabled = source.getSshProperties() != null;
        hostDraft.telnetEnabled = source.getTelnetProperties() != null;
        // A missing config leaves the draft's default in place, so the sections always have one to
        // edit.
        if (source.getSshProperties() != null) {
            hostDraft.sshProperties = source.getSshProperties();
        }
        if (source.getTelnetProperties() != null) {
            hostDraft.telnetProperties = source.getTelnetProperties();
        }
        // Group, vault and tags exist only for a stored host; an unsaved connection leaves them at
        // their defaults.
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
        // Between views there are no fields, and the draft keeps what was read last.
        if (aliasInput == null) {
            return;
        }
        // Trimmed, so "  host " is validated and saved as "host".
        hostDraft.alias = aliasInput.getText().toString().trim();
        hostDraft.address = addressInput.getText().toString().trim();
    }

    /**
     * Which sections are on, and the port and Mosh fields into their configs.
     */
    private void readSections() {
        // Before the first view is built there are no sections, and the draft's flags stand.
        if (sshEditor == null) {
            return;
        }
        hostDraft.sshEnabled = sshEditor.isSectionEnabled();
        hostDraft.telnetEnabled = telnetEditor.isSectionEnabled();
        if (hostDraft.sshEnabled) {
            sshEditor.getValidatedProperties();
        }
        if (hostDraft.telnetEnabled) {
            telnetEditor.getValidatedProperties();
        }
    }

    /**
     * The host chain flow hands back the chain it saved; the SSH section keeps its id.
     */
    private void onHostChainResult(ActivityResult result) {
        // Any other result code, or a result without data, leaves the chain unchanged.
        if (result.getResultCode() != 2402 || result.getData() == null) {
            return;
        }
        ChainingHost chain = result.getData().getParcelableExtra("extraChainKey");
        if (chain != null) {
            // The chain id goes into the draft's SSH config, and the section is shown the chain
            // again.
            hostDraft.sshProperties.setHostChainId(chain.getId());
            showHostChain();
        }
    }

    /**
     * The host's own chain, or the group's as inherited when the host has none.
     */
    private void showHostChain() {
        DependencyContainer container = DependencyContainer.getInstance();
        HostChainRepository chains = new HostChainRepository(container.getChainHostsDbAdapter(), container.getHostsRepository());
        Long chainId = hostDraft.sshProperties.getHostChainId();
        // A chain id whose row is missing or deleted gives null from getChain, and the editor then
        // gets an empty chain.
        ChainingHost own = chainId != null ? chains.getChain(chainId) : null;
        // The group's settings, as resolved through GroupSettingsResolver, supply the chain the
        // host would inherit.
        SshProperties inherited = hostDraft.group != null ? GroupSettingsResolver.resolve(hostDraft.group.getIdInDatabase()) : null;
        Long inheritedChainId = inherited != null ? inherited.getHostChainId() : null;
        // The editor always gets a chain object for the host's own chain; the inherited one may be
        // null.
        sshEditor.initHostChain(own != null ? own : new ChainingHost(null, new ArrayList<>()),
                inheritedChainId != null ? chains.getChain(inheritedChainId) : null,
                hostDraft.group != null ? hostDraft.group.getTitle() : "");
    }

    private void openNetworkSearch() {
        NsdSearchFragment fragment = NsdSearchFragment.Companion.newInstance();
        fragment.setOnSuggestionSelectedListener((address, port) -> {
            hostDraft.address = address;
            // The found port goes to Telnet only when Telnet alone is on; otherwise it goes to
            // SSH.
            if (hostDraft.telnetEnabled && !hostDraft.sshEnabled) {
                hostDraft.telnetProperties.setPort(port);
            } else {
                hostDraft.sshProperties.setPort(port);
            }
            // The listener is a Kotlin function type, so it must return Unit.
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
                // Clearing the group leaves the draft's vault as it was; choosing a group takes
                // that group's vault.
                hostDraft.encryptedWith = group.getEncryptedWith();
            }
            // Pops the selector itself and returns to the form.
            getParentFragmentManager().popBackStack();
        });
        openPicker(fragment);
    }

    private void openTagsManager() {
        // The draft's tags are handed over by id, so the manager opens with them selected.
        long[] tagIds = new long[hostDraft.tags.size()];
        for (int i = 0; i < tagIds.length; i++) {
            tagIds[i] = hostDraft.tags.get(i).getIdInDatabase();
        }
        TagsManagerFragment fragment = TagsManagerFragment.Companion.newInstance(tagIds);
        fragment.setOnTagsSelectedListener(tags -> {
            // A copy, so the draft does not share the list the manager handed back.
            hostDraft.tags = new ArrayList<>(tags);
            return kotlin.Unit.INSTANCE;
        });
        openPicker(fragment);
    }

    private void openPicker(Fragment fragment) {
        // Fields are read before the replace destroys the form's view, so the typed text is in the
        // draft when the picker writes to it.
        readFields();
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }
}
