/*
 * Edits one group record through a form. onCreate loads the stored group and its SSH and Telnet
 * properties, or only a parent id for a new group, and onViewStateRestored builds the two section
 * editors over the inflated views and fills them. save checks the title and ports, writes the
 * enabled configs, then puts or posts the group and starts a full sync. The title, parent id,
 * section flags and properties are kept in fields, so they outlast a view that is destroyed while
 * the parent selector replaces this fragment. onDestroyView copies the form back into those fields
 * and parks the old editors until onDestroy.
 */
package groupeditor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.EmailCheckResult;
import com.server.auditor.ssh.client.models.TypedEntityIdentifier;
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.widget.VaultBottomSheet;
import com.server.auditor.ssh.client.widget.VaultSelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.di.DependencyContainer;
import app.history.PortValidator;
import app.hosts.GroupSelectorFragment;
import app.hosts.GroupSharingService;
import app.sync3.GroupSettingsResolver;
import app.sync3.HostDbRepository;
import hostchain.HostChainRepository;
import binding.TelnetEditorBinding;
import calteria.BaseEditorFragment;
import calteria.SshConfigEditorFragment;
import calteria.TelnetEditorFragment;
import databinding.FragmentSshConfigEditorBinding;
import app.onboarding.screens.ToolbarController;
import contracts.ProxyEditorContract;
import root.RootFragment;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import selection.ConflictItem;

/**
 * Creates a group, or edits a saved one: its title, its parent group, and the SSH and Telnet
 * settings that its hosts inherit, shown over what the parent groups set. Saving stores the group
 * with the configs of the sections that are on, marks it for sync and returns to the previous
 * screen.
 */
public class GroupEditorFragment extends Fragment implements ProxyEditorContract, RootFragment,
        VaultSelectionListener, GroupSharingService.SharingCallback {

    /**
     * Whether this key is present decides between editing and creating, both in getTitleResId and
     * in onCreate.
     */
    private static final String ARG_GROUP_ID = "group_id";
    /**
     * Read only when no stored group was loaded, so it never overrides the parent of an existing
     * group.
     */
    private static final String ARG_PARENT_GROUP_ID = "parent_group_id";

    /**
     * These view references are set in onCreateView and cleared in onDestroyView, so they are
     * valid only while a view exists.
     */
    private EditText titleInput;
    private TextView parentView;
    /**
     * Null while creating a group. It selects post or put in save, hides the move button and
     * supplies the vault key passed to the editors.
     */
    private GroupDBModel group;
    /**
     * The title as last typed. It is captured before the view goes away, so the next onCreateView
     * can put it back into the input.
     */
    private String title;
    /**
     * Null means the top level. It is set from the stored group, the arguments or the selector
     * listener, and every parent lookup here reads it.
     */
    private Long parentGroupId;
    /**
     * Starts as empty properties and is replaced only by a stored config. The editors therefore
     * always receive a non-null object, and the chain launcher writes into it.
     */
    private SshProperties sshProperties = new SshProperties();
    private TelnetProperties telnetProperties = new TelnetProperties();
    /**
     * These flags start true when a stored config exists. readSections later sets them from the
     * section toggles, and save writes a config only for a section that is on.
     */
    private boolean sshEnabled;
    private boolean telnetEnabled;
    private SshConfigEditorFragment sshEditor;
    private TelnetEditorFragment telnetEditor;
    private VaultBottomSheet vaultSheet;
    private final PortValidator portValidator = new PortValidator();
    /**
     * The sections of earlier views, whose presenters still take what their pickers hand back.
     */
    private final List<BaseEditorFragment<?>> detachedSections = new ArrayList<>();
    /**
     * Registered as a field initializer, which runs before the fragment is created, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> hostChainLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // The extra is read only when the result carries data; otherwise the chain stays
                // null and nothing changes.
                ChainingHost chain = result.getData() != null ? result.getData().getParcelableExtra("extraChainKey") : null;
                // Only result code 2402 with a chain updates the chain id. Any other result leaves
                // the current chain in place.
                if (result.getResultCode() == 2402 && chain != null) {
                    sshProperties.setHostChainId(chain.getId());
                    // Redraws the chain section so it shows the newly picked chain at once.
                    showHostChain();
                }
            });

    /**
     * The group's SSH config stays as stored; the title and the parent group are edited here.
     */
    public static GroupEditorFragment newInstance(long groupId, Long sshConfigId) {
        // Only the group id goes into the arguments. onCreate reads both configs from the stored
        // group itself.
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
        // With a null parent the key is left out, so onCreate leaves parentGroupId null and the
        // group is created at the top level.
        if (parentGroupId != null) {
            args.putLong(ARG_PARENT_GROUP_ID, parentGroupId);
        }
        GroupEditorFragment fragment = new GroupEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleResId() {
        // Decided by the key alone. A group id whose record no longer loads still gets the edit
        // title, while onCreate treats it as a new top-level group.
        return requireArguments().containsKey(ARG_GROUP_ID) ? R.string.group_editor_title : R.string.group_editor_new_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        if (args.containsKey(ARG_GROUP_ID)) {
            // A null result is handled below in the same way as having no group id.
            group = DependencyContainer.getInstance().getGroupDbAdapter().getItemByLocalId(args.getLong(ARG_GROUP_ID));
        }
        if (group != null) {
            title = group.getTitle();
            parentGroupId = group.getParentGroupId();
            HostDbRepository repository = DependencyContainer.getInstance().getHostsRepository();
            // The lookups take the group's config ids. A null result means the group has no
            // section of its own for that protocol.
            SshProperties storedSsh = repository.sshPropertiesOf(group.getSshConfigId());
            TelnetProperties storedTelnet = repository.telnetPropertiesOf(group.getTelnetConfigId());
            // A section starts switched on exactly when its stored config exists.
            sshEnabled = storedSsh != null;
            telnetEnabled = storedTelnet != null;
            // Without a stored config, the field keeps the empty default properties.
            sshProperties = storedSsh != null ? storedSsh : sshProperties;
            telnetProperties = storedTelnet != null ? storedTelnet : telnetProperties;
        } else if (args.containsKey(ARG_PARENT_GROUP_ID)) {
            // Applies only to a new group; an existing group takes its parent from its record.
            parentGroupId = args.getLong(ARG_PARENT_GROUP_ID);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_editor, container, false);
        titleInput = view.findViewById(R.id.group_title_input);
        parentView = view.findViewById(R.id.group_parent);
        // Restores either the stored title or the text captured before the view was last
        // destroyed.
        titleInput.setText(title);
        // The parent is looked up on each view creation, so a parent picked in the selector shows
        // when the user returns.
        GroupDBModel parent = parentGroupId != null
                ? DependencyContainer.getInstance().getGroupDbAdapter().getItemByLocalId(parentGroupId) : null;
        // A group with no parent, or a parent id that does not load, shows the no-parent text.
        parentView.setText(parent != null ? parent.getTitle() : getString(R.string.group_editor_no_parent));
        parentView.setOnClickListener(v -> openParentSelector());
        view.findViewById(R.id.group_save_button).setOnClickListener(v -> save());
        View moveButton = view.findViewById(R.id.group_move_to_vault);
        // Shown only for a stored group, because the vault callbacks read group.getIdInDatabase().
        moveButton.setVisibility(group != null ? View.VISIBLE : View.GONE);
        // sshEditor is assigned in onViewStateRestored, which runs before any click can reach this
        // listener.
        moveButton.setOnClickListener(v -> sshEditor.showMoveDialog());
        return view;
    }

    /**
     * The sections show the group's own settings over those of its parent group. They are filled
     * after the view state is restored, since a picker may have changed them meanwhile.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs on each view creation, so every view gets a new pair of section editors.
        super.onViewStateRestored(savedInstanceState);
        View view = requireView();
        GroupDBModel parent = parentGroupId != null
                ? DependencyContainer.getInstance().getGroupDbAdapter().getItemByLocalId(parentGroupId) : null;
        // The editor receives the parent group, which it uses to show the inherited values next to
        // the group's own.
        sshEditor = new SshConfigEditorFragment(requireContext(), this, getParentFragmentManager(), hostChainLauncher,
                "group", parent, FragmentSshConfigEditorBinding.bind(view.findViewById(R.id.ssh_config_editor)));
        // The properties are loaded before the editor's onCreate, and the toggle is posted after
        // it. The chain is drawn once the editor exists, since showHostChain calls into it.
        sshEditor.loadProperties(sshProperties);
        sshEditor.onCreate();
        // A stored group passes its vault key; a new group passes null.
        sshEditor.storeId(group != null ? group.getEncryptedWith() : null);
        sshEditor.onGroupChanged(parent);
        // The supplier reads the input whenever it is called, so it always gets the current
        // trimmed title, not the one at build time.
        sshEditor.setDestinationName(() -> titleInput.getText().toString().trim());
        showHostChain();
        // The toggle is switched on only when the flag is true, whether from the stored config or
        // from the last readSections.
        if (sshEnabled) {
            sshEditor.postToggleChecked();
        }
        telnetEditor = new TelnetEditorFragment(requireContext(), this, getParentFragmentManager(), parent,
                TelnetEditorBinding.bind(view.findViewById(R.id.telnet_content)));
        // Same order as the SSH editor: config first, then onCreate, the parent group, and the
        // deferred switch.
        telnetEditor.setConfig(telnetProperties);
        telnetEditor.onCreate();
        telnetEditor.bindGroupModel(parent);
        if (telnetEnabled) {
            telnetEditor.enableTelnetSwitchLater();
        }
    }

    /**
     * The group's own chain, or its parent group's as inherited when the group has none.
     */
    private void showHostChain() {
        DependencyContainer container = DependencyContainer.getInstance();
        // A new repository is built on each call, over the container's chain adapter and hosts
        // repository.
        HostChainRepository chains = new HostChainRepository(container.getChainHostsDbAdapter(), container.getHostsRepository());
        Long chainId = sshProperties.getHostChainId();
        // The group's own chain is looked up only when its properties hold a chain id.
        ChainingHost own = chainId != null ? chains.getChain(chainId) : null;
        GroupDBModel parent = parentGroupId != null ? container.getGroupDbAdapter().getItemByLocalId(parentGroupId) : null;
        // The inherited chain comes from the settings that GroupSettingsResolver resolves for the
        // parent id.
        SshProperties inherited = GroupSettingsResolver.resolve(parentGroupId);
        Long inheritedChainId = inherited != null ? inherited.getHostChainId() : null;
        // With no chain of its own, the editor gets an empty chain rather than null. At the top
        // level the parent title passed is an empty string.
        sshEditor.initHostChain(own != null ? own : new ChainingHost(null, new ArrayList<>()),
                inheritedChainId != null ? chains.getChain(inheritedChainId) : null,
                parent != null ? parent.getTitle() : "");
    }

    @Override
    public void refreshEditors() {
        // Passes the group's vault key again, or null for a new group, so the editors reset their
        // state for it.
        sshEditor.updateEditorsState(group != null ? group.getEncryptedWith() : null);
    }

    @Override
    public void openUpgradeScreen() {
        OnboardingActivity.Companion.start(requireActivity(), 100);
    }

    @Override
    public void startVaultFlow(boolean isEnabled, @NonNull ConflictItem vaultFlowData) {
        // The sheet is kept in a field so that dismissVaultSheets can close it later.
        vaultSheet = new VaultBottomSheet(vaultFlowData, this);
        vaultSheet.show(requireActivity().getSupportFragmentManager(), "GroupEditorVaultSelectorBottomSheetDialogTag");
    }

    /**
     * The group moves with its hosts and what they use to the picked vault; the sync then posts them.
     */
    @Override
    public void onVaultSelected(@NonNull ConflictItem vaultFlowData) {
        // Runs on the fragment's lifecycle scope, so the coroutine is cancelled when that
        // lifecycle is destroyed. The service reports back through onSuccess or onError, since
        // this fragment is the callback.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new GroupSharingService().shareGroup(group.getIdInDatabase(),
                        vaultFlowData.getEncryptedWith(), this, continuation));
    }

    @Override
    public void onSuccess(@NonNull GroupDBModel group) {
        // The returned group is not read. A sync starts, and the editor leaves the screen just as
        // after save.
        DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onError(@NonNull String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Without a team vault the sheet offers to set one up for the group.
     */
    @Override
    public void onSetupTeamVaultClicked() {
        // Starts the team vault setup with this group as the only entity and a new random id on
        // each click.
        NavigationPopUpWhenLargeActivity.start(requireActivity(),
                new NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTeamVaultFlow(
                        new NavigationPopUpWhenLargeActivity.SetupTeamVaultFlowStartDestination.Onboarding(
                                Collections.singletonList(new TypedEntityIdentifier(group.getIdInDatabase(), GroupDBModel.class)),
                                UUID.randomUUID().toString())));
    }

    @Override
    public void dismissVaultSheets() {
        // Null until a vault sheet has been shown, so the null check keeps this method from
        // failing before then.
        if (vaultSheet != null) {
            vaultSheet.dismiss();
        }
    }

    @Override
    public void showPurchase(boolean showInitialsPurchase, @NonNull ConflictItem vaultFlowData) {
        // Both parameters are ignored, and every purchase request opens the same upgrade screen.
        openUpgradeScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the hub's bottom bar over with nothing to show, so it hides on the form.
        new ToolbarController().attach(requireActivity());
    }

    @Override
    public void onDestroyView() {
        // The typed title and the section state are copied into fields before the views go away.
        // The new editors built by onViewStateRestored are filled from them.
        title = titleInput.getText().toString().trim();
        readSections();
        sshEditor.onDestroyView();
        telnetEditor.onDestroyView();
        // The old editors are kept rather than dropped, and each view recreation adds two more,
        // until onDestroy.
        detachedSections.add(sshEditor);
        detachedSections.add(telnetEditor);
        titleInput = null;
        parentView = null;
        super.onDestroyView();
    }

    private void openParentSelector() {
        // The selector replaces this fragment and destroys its view, so the typed title is saved
        // here first.
        title = titleInput.getText().toString().trim();
        GroupSelectorFragment fragment = GroupSelectorFragment.newInstance(
                group != null ? group.getIdInDatabase() : null, parentGroupId,
                group != null ? group.getEncryptedWith() : null, false);
        fragment.setGroupSelectedListener(selected -> {
            // A null selection moves the group to the top level. Popping the back stack brings
            // this editor back, and its new view shows the new parent.
            parentGroupId = selected != null ? selected.getIdInDatabase() : null;
            getParentFragmentManager().popBackStack();
        });
        // The selector is added to the back stack, so Back returns to this editor with the parent
        // unchanged.
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onDestroy() {
        // onDestroyView runs before onDestroy, so the list also holds the last pair of editors,
        // and each is destroyed exactly once here.
        for (BaseEditorFragment<?> section : detachedSections) {
            section.onDestroy();
        }
        super.onDestroy();
    }

    private void readSections() {
        // The flags follow the current toggles. Validated properties are requested only for
        // sections that are on, and the result is discarded.
        sshEnabled = sshEditor.isSectionEnabled();
        telnetEnabled = telnetEditor.isSectionEnabled();
        if (sshEnabled) {
            sshEditor.getValidatedProperties();
        }
        if (telnetEnabled) {
            telnetEditor.getValidatedProperties();
        }
    }

    private boolean isPortValid(BaseEditorFragment<?> section, boolean enabled) {
        // A section that is off passes null to the validator. Any error message is shown on that
        // section's port field.
        EmailCheckResult result = portValidator.validatePort(enabled ? section.getCachedProperties().getPort() : null);
        if (!result.isValid()) {
            section.getConfigPortEditorLayout().setError(result.getMessage().getString(requireContext()));
        }
        return result.isValid();
    }

    private void save() {
        // This local title shadows the field. It is trimmed, so input such as "  " becomes empty
        // and fails the check below.
        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleInput.setError(getString(R.string.group_editor_empty_title));
            return;
        }
        // The toggles are read before the port check, so validation follows what is switched on
        // now.
        readSections();
        // The checks short-circuit. With a bad SSH port, the Telnet port is not validated and only
        // the SSH field shows an error.
        if (!isPortValid(sshEditor, sshEnabled) || !isPortValid(telnetEditor, telnetEnabled)) {
            return;
        }
        DependencyContainer container = DependencyContainer.getInstance();
        GroupDBAdapter groupDbAdapter = container.getGroupDbAdapter();
        HostsApiAdapter hostsApiAdapter = container.getHostsApiAdapter(container.getSyncServiceHelper());
        // An empty anonymous subclass, which makes the abstract adapter usable over the group
        // table.
        ApiAdapterAbstract<GroupDBModel> groupApiAdapter = new ApiAdapterAbstract<GroupDBModel>(groupDbAdapter) {
        };
        GroupDBModel saved = group;
        // A new group inherits its parent's vault key, and gets null at the top level.
        if (saved == null) {
            saved = new GroupDBModel(title, parentGroupId);
            GroupDBModel parent = parentGroupId != null ? groupDbAdapter.getItemByLocalId(parentGroupId) : null;
            saved.setEncryptedWith(parent != null ? parent.getEncryptedWith() : null);
        }
        // Title and parent are written for both new and existing groups.
        saved.setTitle(title);
        saved.setParentGroupId(parentGroupId);
        if (sshEnabled) {
            // The current config id, which is null the first time, goes in with the properties,
            // and the id returned is stored on the group.
            saved.setSshConfigId(hostsApiAdapter.saveSshConfig(saved.getSshConfigId(), sshEditor.getPropertiesForSave()));
        } else {
            // A section that is off clears only the group's reference; this method deletes no
            // config row.
            saved.setSshConfigId(null);
        }
        if (telnetEnabled) {
            saved.setTelnetConfigId(hostsApiAdapter.saveTelnetConfig(saved.getTelnetConfigId(),
                    telnetEditor.getPropertiesWithoutIdentity()));
        } else {
            saved.setTelnetConfigId(null);
        }
        // An existing group is put and a new one is posted.
        if (group != null) {
            groupApiAdapter.putItem(saved);
        } else {
            groupApiAdapter.postItem(saved);
        }
        // The sync starts after the group is stored, and then the editor leaves the screen.
        DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
        getParentFragmentManager().popBackStack();
    }
}
