/*
 * Shows a keychain screen: one RecyclerView list of multi-key entries, identities and SSH keys
 * under section headers. The screen also supports search, sorting, multi-select actions,
 * public-key sharing, and launchers for the flows that create, import, edit, copy or move these
 * entities. Data moves from refreshList, which reloads three source lists from the database
 * adapters and narrows them through the vault provider, to filterItems, which applies the stored
 * query. From there sortAndRebuild flattens the result into the items list the adapter displays.
 * Adapter selection positions are indexes into that items list. Fields such as selectedKey,
 * searching, searchQuery and wizardId carry state from a click to the sheet, screen or activity
 * result that answers it. Lifecycle order matters: onCreate registers the launchers, onCreateView
 * builds the list and toolbar, onResume reloads and subscribes to the event bus, and onPause
 * unsubscribes.
 */
package app.identity.editor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmenex.termius.libtermius.Keygen;
import com.valmenex.termius.libtermius.SshKey;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.help.ClipboardHelper;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.TypedEntityIdentifier;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.HotkeyEvents;
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity;
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData;
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;
import com.server.auditor.ssh.client.widget.VaultBottomSheet;
import com.server.auditor.ssh.client.widget.VaultSelectionListener;
import com.server.auditor.ssh.client.widget.VaultsFilterBottomSheet;
import com.server.auditor.ssh.client.widget.VaultsFilterCallback;

import hostdetails.ActionModeHelper;

import analytics.Analytics;
import analytics.AnalyticsScreen;

import checks.BiometricChecker;
import app.history.BulkMenuHelper;

import conflicts.ConflictsArgFactory;
import conflicts.ConflictsResult;

import copying.CopyToVaultService;

import kotlinx.coroutines.Dispatchers;

import app.di.DependencyContainer;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import contracts.ProxyEditorContract;

import encryption.EncryptionSupport;

import errors.DataException;

import org.greenrobot.eventbus.Subscribe;

import events.EntityActionFinishEvent;
import events.EntityActionStartEvent;

import app.keyexport.KeyExporter;

import app.hosts.DragCallbacks;
import app.hosts.StateChangeListener;
import app.hosts.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import keys.KeyFileImporter;
import keys.KeyUnlockDialog;
import keys.MultiKeyItem;
import keys.PublicKeyGenerator;
import keys.SshKeyItem;

import keytype.KeyTypeResolver;

import kotlin.Unit;

import logging.ExceptionLogger;

import mapping.AnalyticsMapper;

import multikey.DialogHelper;
import multikey.ItemActionListener;

import relations.RelatedEntities;

import vaults.RecreatedCredentialsInfo;

import app.onboarding.screens.TermiusButtonScope;
import app.onboarding.screens.EmptyStateController;
import screens.Fido2KeyFlowArgs;
import app.onboarding.screens.ListLayoutHelper;
import app.onboarding.screens.ToolbarController;

import selection.ConflictItem;

import sorting.SortHelper;
import sorting.SortOrder;

import sshkey.SshKeyFlowArgs;

import vaultmove.MoveToVaultService;

import app.util.CoreHolder;
import app.util.MenuBinder;
import app.util.SearchViewController;
import util.SelectionHelper;
import app.util.SnackbarHelper;
import app.util.ThemeUtils;

/**
 * The protected hooks (isKeyPickerMode, shouldLockVault, onLauncherResult, getEmptyLayoutRes, the
 * header factories) return fixed defaults here, so a subclass can change list filtering, which
 * sheet options appear and how flow results are handled without touching the main flow.
 */
public class KeychainFragment extends Fragment implements ProxyEditorContract, ActionMode.Callback, DragCallbacks, KeychainCallbacks, VaultSelectionListener, MoveToVaultService.Callback, VaultsFilterCallback {

    /**
     * Debounce window for isClickAllowed. It is public, static and mutable, so one value is shared
     * by every instance.
     */
    public static long clickIntervalMillis = 400L;
    private SelectionHandler selectionHandler;
    private ItemActionListener itemActionListener;
    private DialogHelper dialogHelper;
    private Toolbar toolbar;
    private MenuItemImpl searchMenuItem;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private String identityHeaderTitle;
    private String sshKeysHeaderTitle;
    private String multiKeysHeaderTitle;
    /**
     * When set, taps hand the tapped identity or key to this callback instead of selecting or
     * opening it, and onDragLocation refuses to start multi-select.
     */
    protected ItemCallback itemCallback;
    private ActivityResultLauncher<Intent> keyExportLauncher;
    private ActivityResultLauncher<Intent> conflictsLauncher;
    private ActivityResultLauncher<Intent> keyAttachLauncher;
    private ActivityResultLauncher<Intent> flowLauncher;
    /**
     * Despite the name this is a KeyExporter. onKeyFileImportResult uses it to write selectedKey
     * to the document Uri the user picked.
     */
    private KeyExporter keyFileImporter;
    private VaultBottomSheet editorVaultSheet;
    /**
     * Database model of the key that the share, unlock, export and attach actions work on. It is
     * set by handleKeyItemClick, by a tap on a type 3 entry and by onActionItemClicked, and it is
     * read again later inside sheet callbacks and activity results.
     */
    private SshKeyDBModel selectedKey;
    private VaultsFilterBottomSheet vaultSelectorSheet;
    protected RecyclerView recyclerView;
    protected SortHelper sortHelper;
    protected KeychainAdapter adapter;
    private final Analytics analytics = Analytics.getInstance();
    private final TermiusStorage settings = TermiusStorage.getInstance();
    private final ListLayoutHelper refreshHelper = new ListLayoutHelper();
    /**
     * Flat display list of header items and entries. initViews hands this same list object to the
     * adapter, so it is changed in place and followed by notifyDataSetChanged, never replaced.
     */
    protected List items = new ArrayList<>();
    /**
     * Unfiltered source lists filled by the load methods. The filter methods copy from them, so
     * searching never removes anything from these lists.
     */
    protected List identities = new ArrayList<>();
    protected List sshKeys = new ArrayList<>();
    /**
     * Holds MultiKeyItem objects. loadCertificates replaces this reference rather than clearing it
     * in place.
     */
    protected List certificates = new ArrayList<>();
    protected ActionModeHelper actionModeHelper = new ActionModeHelper();
    private final EmptyStateController searchState = new EmptyStateController();
    /**
     * Last query typed, reapplied by refreshList so a reload keeps the current filter. An empty
     * value shows everything.
     */
    private String searchQuery = "";
    private boolean searching = false;
    private SearchViewController searchViewHelper = null;
    /**
     * Set when multi-select starts during a search, so onDestroyActionMode can reopen the search
     * view with the old query.
     */
    protected Boolean wasSearching = false;
    /**
     * Generated per entity action in openEntityActionFlow and reused by the conflict screens and
     * startKeyActionFlow, so start and finish analytics share one id.
     */
    private String wizardId = "";
    protected ToolbarController toolbarController = new ToolbarController();
    private final ClipboardHelper clipboardManager = new ClipboardHelper(TermiusApplication.getAppContext());
    private long lastClickTime = 0L;
    /**
     * Stays null until openNewIdentity first runs, which stores -1 here and passes it to the
     * identity editor.
     */
    protected Long encryptedWithFilter = null;
    private final EncryptionSupport vaultProvider = EncryptionSupport.Companion.getInstance();
    private final IdentityDBAdapter identityAdapter = DependencyContainer.getInstance().getIdentityDBAdapter();
    private final SshKeyDBAdapter sshKeyAdapter = DependencyContainer.getInstance().getSshKeyDBAdapter();
    private final BulkMenuHelper conflictChecker = new BulkMenuHelper();
    private final BiometricChecker biometricChecker = new BiometricChecker(TermiusApplication.getAppContext());
    private final SelectionHelper selectionHelper = new SelectionHelper();

    /**
     * Shows the creation sheet. Each option dismisses the sheet before routing, and the analytics
     * origin is computed once from key-picker mode.
     */
    private void showKeychainActionSheet() {
        boolean fidoAvailable = biometricChecker.isAvailable();
        // The hardware-key option depends on canUseHardwareKey, and the third flag comes from the
        // biometric checker.
        KeychainActionSheet dialog = new KeychainActionSheet(canUseHardwareKey(), isKeyPickerMode(), fidoAvailable);
        AnalyticsScreen.KeychainOrigin mode = isKeyPickerMode() ? AnalyticsScreen.KeychainOrigin.KEY_PICKER : AnalyticsScreen.KeychainOrigin.KEYCHAIN;
        dialog.show(requireActivity().getSupportFragmentManager(), "KeychainModalActionBottomSheet");
        dialog.setCallback(new KeychainActionSheet.Callback() {
            @Override
            public void onNewIdentity() {
                dialog.dismiss();
                Analytics.getInstance().trackKeychainOptionSelected(AnalyticsScreen.KeyType.IDENTITY, mode);
                KeychainFragment.this.openNewIdentity();
            }

            @Override
            public void onNewFido2Key() {
                dialog.dismiss();
                // One random id links the generation-started analytics event to the flow arguments
                // built in openFido2KeyFlow.
                String operationId = UUID.randomUUID().toString();
                analytics.trackFido2KeyGenerationStarted(operationId);
                openFido2KeyFlow(operationId);
            }

            @Override
            public void onNewSshKey() {
                dialog.dismiss();
                Analytics.getInstance().trackKeychainOptionSelected(AnalyticsScreen.KeyType.SSH_KEY, mode);
                showAddSshKeySheet();
            }

            @Override
            public void onNewCertificate() {
                dialog.dismiss();
                Analytics.getInstance().trackKeychainOptionSelected(AnalyticsScreen.KeyType.SSH_CERTIFICATE, mode);
                // Adding a certificate needs a logged-in account. Without one the user goes to
                // onboarding instead and no sheet is shown.
                if (TermiusStorage.getInstance().isLoggedIn()) {
                    showAddCertificateSheet();
                } else {
                    OnboardingActivity.Companion.start(requireActivity(), 124);
                }
            }

            @Override
            public void onNewBiometricKey() {
                dialog.dismiss();
                Analytics.getInstance().trackKeychainOptionSelected(AnalyticsScreen.KeyType.BIOMETRIC_KEY, mode);
                openBiometricKeyFlow();
            }
        });
    }

    /**
     * Returns true when every selected identity or SSH key has encryptedWith equal to the value
     * given, where null matches only null. Headers and multi-key entries are skipped, and an empty
     * selection gives true. Example: selected vaults 5, 5 and null compared with 5 give false
     * because of the null.
     */
    private boolean allEncryptedWith(List selectedIds, Long encryptedWithToCompare) {
        boolean isSameEncryption = true;
        for (int i = 0; i < selectedIds.size(); i++) {
            KeychainAdapter.Item item = (KeychainAdapter.Item) items.get((Integer) selectedIds.get(i));
            if (item.identity != null) {
                Identity identity = item.identity;
                if (!(encryptedWithToCompare == null ? identity.getEncryptedWith() == null : encryptedWithToCompare.equals(identity.getEncryptedWith()))) {
                    isSameEncryption = false;
                }
            } else if (item.sshKey != null) {
                SshKeyItem keyItem = item.sshKey;
                if (!(encryptedWithToCompare == null ? keyItem.getEncryptedWith() == null : encryptedWithToCompare.equals(keyItem.getEncryptedWith()))) {
                    isSameEncryption = false;
                }
            }
        }
        return isSameEncryption;
    }

    /**
     * Asks for the passphrase of selectedKey and then opens the share sheet. The unlock flag is
     * true for non-shared keys, and for shared keys only when the storage setting allows unlocking
     * them. The derived public key is written to the model in memory, and the model is saved
     * through the API adapter only when the user typed a passphrase.
     */
    private void unlockSelectedKey() {
        boolean unlockForShared = !selectedKey.isShared() || TermiusStorage.getInstance().isSharedKeyUnlockAllowed();
        new KeyUnlockDialog(unlockForShared).show(requireActivity(), selectedKey.getPrivateKey(), new KeyUnlockDialog.Callback() {
            @Override
            public void onUnlocked(SshKey key, String keyPass, boolean isShowInput) {
                selectedKey.setPublicKey(key.getPublicKey());
                if (isShowInput && keyPass != null) {
                    // Resolves the key type from the stored type and the private key text before
                    // saving, so the saved record carries a type that matches the unlocked key.
                    String type = new KeyTypeResolver().resolve(selectedKey.getKeyType(), selectedKey.getPrivateKey());
                    selectedKey.setPassphrase(keyPass);
                    selectedKey.setKeyType(type);
                    DependencyContainer.getInstance().getSshKeyApiAdapter().putItem(selectedKey);
                }
                showShareKeySheet(selectedKey.getEncryptedWith());
            }

            @Override
            public void onCancel() {
                // No-op
            }
        });
    }

    /**
     * Every action in this sheet reads selectedKey when it is clicked, not when the sheet opens.
     * Share, copy and export end multi-select at once. Save and attach leave it open, because
     * their results arrive in onKeyFileImportResult and onHostSelectedResult, and those end it.
     */
    private void showShareKeySheet(Long encryptedWith) {
        KeyShareFragment bottomSheet = new KeyShareFragment(false, selectedKey.getLabel(), encryptedWith);
        bottomSheet.show(requireActivity().getSupportFragmentManager(), "ShareSshKeyModalActionBottomSheet");
        bottomSheet.setActionListener(new KeyShareFragment.ShareActions() {
            @Override
            public void share() {
                bottomSheet.dismiss();
                // An empty string is shared if selectedKey was cleared while the sheet was open.
                String publicKey = selectedKey != null ? selectedKey.getPublicKey() : "";
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", publicKey);
                startActivity(Intent.createChooser(intent, "Email:"));
                actionModeHelper.finish();
            }

            @Override
            public void copy() {
                bottomSheet.dismiss();
                clipboardManager.copy("public key", selectedKey.getPublicKey());
                actionModeHelper.finish();
            }

            @Override
            public void save() {
                bottomSheet.dismiss();
                Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setTypeAndNormalize("*/*");
                // Suggests the key label with a .pub suffix as the file name. The chosen Uri comes
                // back through keyExportLauncher.
                intent.putExtra("android.intent.extra.TITLE", selectedKey.getLabel() + ".pub");

                keyExportLauncher.launch(intent);
            }

            @Override
            public void attach() {
                bottomSheet.dismiss();

                Intent intent = new Intent(requireContext(), FragmentNavigationContainerActivity.class);
                // Sends an explicit null model; the flow receives only the key's vault below.
                intent.putExtra("sshKeyModel", (Parcelable) null);
                if (selectedKey != null) {
                    Long encryptedWith = selectedKey.getEncryptedWith();
                    // A key outside any vault is sent as -1024, the same value getEncryptedWithArg
                    // reads as no vault.
                    intent.putExtra("sshKeyEncryptedWith", encryptedWith == null ? Long.valueOf(-1024L) : encryptedWith);
                }
                intent.setAction("keyAttachFlow");

                keyAttachLauncher.launch(intent);
            }

            @Override
            public void export() {
                bottomSheet.dismiss();
                openKeyExportFlow();
                actionModeHelper.finish();
            }
        });
    }

    private boolean hasSingleSelection() {
        // The FAB send action, vault preselection and several menu states depend on exactly one
        // selected position.
        return adapter.getSelectedPositions().size() == 1;
    }

    private void showUnknownKeyFormatError() {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        alertDialog.setMessage(R.string.unable_to_share_public_key_of_unknown_key_format)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Null-safe equality, so two keys that are both outside any vault count as the same vault.
     */
    private boolean isSameId(Long encryptedWith1, Long encryptedWith2) {
        return Objects.equals(encryptedWith1, encryptedWith2);
    }

    private void showVaultSelector(Long currentEncryptedWith, String flowType) {
        // The reference is kept so dismissVaultSheet, dismissVaultSheets and
        // onCredentialsRecreated can reach the open sheet.
        editorVaultSheet = new VaultBottomSheet(ConflictsArgFactory.Companion.createSelectorArgs(currentEncryptedWith, flowType), this);
        editorVaultSheet.show(requireActivity().getSupportFragmentManager(), "EditorVaultSelectorBottomSheetDialogTag");
    }

    /**
     * Static with no arguments so createRefreshListener can return it as a method reference for
     * pull-to-refresh.
     */
    private static void syncNow() {
        DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    private void openKeyExportFlow() {
        Intent intent = new Intent(requireContext(), FragmentNavigationContainerActivity.class);
        intent.setAction("keyExportFlow");
        // Passes selectedKey as it stands, which may be null if nothing set it. This activity is
        // started without a result launcher.
        intent.putExtra("sshKeyModel", selectedKey);
        startActivity(intent);
    }

    private void openFido2KeyFlow(String operationId) {
        Intent intent = new Intent(requireContext(), FragmentNavigationContainerActivity.class);
        intent.setAction("GENERATE_FIDO2_KEY_FLOW");
        Fido2KeyFlowArgs.Builder args = new Fido2KeyFlowArgs.Builder(operationId);
        intent.putExtras(args.build().toBundle());

        // A fragment without arguments is treated as an empty bundle, so is_from_key_picker falls
        // back to false.
        BaseBundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        intent.putExtra("is_from_key_picker", arguments.getBoolean("is_from_key_picker", false));
        flowLauncher.launch(intent);
    }

    private void onActionButtonClicked(View v) {
        onFabClicked();
    }

    private void openVaultSelectorFor(List selectedIds, String type) {
        // The first selected entry decides the reference vault, so the selection must not be
        // empty. With one entry its own vault is preselected. With several, a shared vault is
        // preselected, and mixed vaults send -1. Example: keys in vaults 7 and 9 give -1.
        Long currentEncryptedWith = getEncryptedWith2((KeychainAdapter.Item) items.get((Integer) selectedIds.get(0)));
        Long encryptedWith;
        if (hasSingleSelection()) {
            encryptedWith = currentEncryptedWith;
        } else {
            encryptedWith = allEncryptedWith(selectedIds, currentEncryptedWith) ? currentEncryptedWith : Long.valueOf(-1L);
        }
        showVaultSelector(encryptedWith, type);
    }

    /**
     * Used as the toolbar enabled check. It is true while searching, or in multi-select unless the
     * single selection is a key (type 1 or 3). Example: one identity selected gives true, one key
     * gives false.
     */
    private Boolean shouldShowMenuAction() {
        List selectedIds = adapter.getSelectedPositions();
        boolean isKey = false;
        if (selectedIds.size() == 1) {
            KeychainAdapter.Item item = (KeychainAdapter.Item) items.get((Integer) selectedIds.get(0));
            isKey = item.getType() == 1 || item.getType() == 3;
        }
        return this.searching || actionModeHelper.isActive() && !isKey;
    }


    private void updateOverflowVisibility(Menu menu) {
        MenuItem overflowMenuItem = menu.findItem(R.id.custom_overflow_item);
        if (overflowMenuItem == null) return;

        // The overflow item is hidden when none of its submenu items is visible, so it never opens
        // an empty menu.
        Menu overflowSubMenu = overflowMenuItem.getSubMenu();
        if (overflowSubMenu == null) return;

        overflowMenuItem.setVisible(overflowSubMenu.hasVisibleItems());
    }

    /**
     * Used as the toolbar hidden condition, so the toolbar is never hidden whatever collapse state
     * it gets.
     */
    private static Boolean resolveFalse(Boolean ignored) { return false; }

    /**
     * Adapter for a Kotlin callback that expects a Unit result; it opens the vault filter sheet
     * and returns null.
     */
    private Unit openVaultSelectorFromMenu() {
        showVaultSelectorSheet();
        return null;
    }

    private void onSyncRefreshing(Boolean isRefreshing) {
        // A null or false value from the sync LiveData stops the pull-to-refresh spinner. A
        // running sync leaves it spinning.
        if (isRefreshing != null && isRefreshing) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Completion of the public key generation started in handleKeyItemClick. The result goes onto
     * selectedKey in memory only. An empty public key means the format was not understood, so an
     * error dialog is shown instead of the share sheet.
     */
    private Unit onPublicKeyResolved(KeychainAdapter.Item item, SshKey sshKey) {
        selectedKey.setPublicKey(sshKey.getPublicKey());
        if (!TextUtils.isEmpty(sshKey.getPublicKey())) {
            showShareKeySheet(item.sshKey.getEncryptedWith());
        } else {
            showUnknownKeyFormatError();
        }
        return null;
    }

    private static int compareByLabel(SshKeyItem a, SshKeyItem b) {
        // A null on either side counts as equal, so a null entry keeps its place rather than
        // throwing.
        if (a == null || b == null) return 0;
        return a.getLabel().compareToIgnoreCase(b.getLabel());
    }

    private static int compareByDateDesc(Identity first, Identity second) {
        if (first == null || second == null) return 0;
        // Sorts identities by id, larger id first. Example: ids 4 and 9 sort as 9, 4.
        return Long.valueOf(second.getId()).compareTo(first.getId());
    }

    private static int compareByDate(SshKeyItem first, SshKeyItem second) {
        if (first == null || second == null) return 0;
        // Same descending id order for SSH keys, compared as int ids.
        return Integer.valueOf(second.getId()).compareTo(first.getId());
    }

    private static int compareByTitle(Identity first, Identity second) {
        if (first == null || second == null) return 0;
        return first.getTitle().compareToIgnoreCase(second.getTitle());
    }

    /**
     * Opens the ordinary conflicts screen through conflictsLauncher, whose result reaches
     * onRefreshResult. It sends wizardId and the context_menu origin so the screen's analytics
     * join this action.
     */
    private void openOrdinaryConflicts(long targetEncryptedWith, String flowMode, ConflictsArgData[] conflicts, SourceEntitiesArgData[] sources) {
        Intent it = new Intent(requireActivity(), NavigationRouterActivity.class);
        it.setAction("showOrdinaryConflictsScreen");
        it.putExtra("sourceData", sources);
        it.putExtra("conflictsData", conflicts);
        it.putExtra("targetEncryptedWith", targetEncryptedWith);
        it.putExtra("credentialsMode", flowMode);
        it.putExtra("targetDragAndDropIdArg", -1L);
        it.putExtra("wizardId", wizardId);
        it.putExtra("wayToMove", "context_menu");

        conflictsLauncher.launch(it);
    }

    /**
     * Same extras as openOrdinaryConflicts, plus a fixed resolve-method value for the ordinary
     * conflicts, and it opens the PF conflicts screen instead.
     */
    private void openPfConflicts(long targetEncryptedWith, String flowMode, ConflictsArgData[] conflicts, SourceEntitiesArgData[] sources) {
        Intent it = new Intent(requireActivity(), NavigationRouterActivity.class);
        it.setAction("showPFConflictsScreen");
        it.putExtra("ordinaryConflictsResolveMethod", "No conflicts");
        it.putExtra("sourceData", sources);
        it.putExtra("conflictsData", conflicts);
        it.putExtra("targetEncryptedWith", targetEncryptedWith);
        it.putExtra("credentialsMode", flowMode);
        it.putExtra("targetDragAndDropIdArg", -1L);
        it.putExtra("wizardId", wizardId);
        it.putExtra("wayToMove", "context_menu");

        conflictsLauncher.launch(it);
    }

    /**
     * Only an accepted click moves lastClickTime, and the gap must be strictly greater than the
     * interval. Example with 400: a click at 1000 is accepted; one at 1300 (gap 300) is rejected
     * and leaves the mark at 1000; one at 1401 (gap 401) is accepted.
     */
    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        boolean allowed = now - lastClickTime > clickIntervalMillis;
        if (allowed) lastClickTime = now;
        return allowed;
    }


    private void openTeamVaultSetup(List selectedIds, AnalyticsScreen.TeamVaultOrigin contextType) {
        // A fresh operation id ties the setup-started event to the flow destination built below.
        String operationId = UUID.randomUUID().toString();
        analytics.trackTeamVaultSetupStarted(contextType, operationId);

        NavigationPopUpWhenLargeActivity.SetupTeamVaultFlowStartDestination flowData =
                new NavigationPopUpWhenLargeActivity.SetupTeamVaultFlowStartDestination.Onboarding(selectedIds, operationId);
        NavigationPopUpWhenLargeActivity.NavigationDestination navigationDestination =
                new NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTeamVaultFlow(flowData);
        NavigationPopUpWhenLargeActivity.Companion.start(requireActivity(), navigationDestination);
    }

    /**
     * Builds database-id and model-class pairs for the team-vault flow. It only looks at type 0
     * and type 1 entries, so type 3 keys and multi-key entries are left out. Entries whose local
     * id no longer resolves to a model are skipped.
     */
    private List getSelectedEntityIds() {
        List<TypedEntityIdentifier> selectedIds = new ArrayList<>();

        for (Object idRaw : adapter.getSelectedPositions()) {
            KeychainAdapter.Item item = (KeychainAdapter.Item) items.get((int) idRaw);

            if (item.getType() == 0) {
                long id = item.identity.getId();
                IdentityDBModel identityModel = identityAdapter.getItemByLocalId(id);

                if (identityModel == null) continue;
                selectedIds.add(new TypedEntityIdentifier(identityModel.getIdInDatabase(), identityModel.getClass()));
            } else if (item.getType() == 1) {
                long keyLocalId = item.sshKey.getId();
                SshKeyDBModel keyModel = sshKeyAdapter.getItemByLocalId(keyLocalId);

                if (keyModel == null) continue;
                selectedIds.add(new TypedEntityIdentifier(keyModel.getIdInDatabase(), keyModel.getClass()));
            }
        }

        return selectedIds;
    }


    /**
     * Resolves selected positions to database models. It checks the identity and sshKey fields
     * rather than the type number, so type 3 keys are included here. Headers, multi-key entries
     * and ids that no longer resolve are dropped.
     */
    private List getSelectedEntities(List selectedPositions) {
        List selectedModels = new ArrayList();

        for (Object positionRaw : selectedPositions) {
            int position = (int) positionRaw;
            KeychainAdapter.Item item = (KeychainAdapter.Item) items.get(position);

            if (item.identity != null) {
                long id = item.identity.getId();
                IdentityDBModel identityModel = identityAdapter.getItemByLocalId(id);
                if (identityModel != null) selectedModels.add(identityModel);
            } else if (item.sshKey != null) {
                long keyLocalId = item.sshKey.getId();
                SshKeyDBModel keyModel = sshKeyAdapter.getItemByLocalId(keyLocalId);
                if (keyModel != null) selectedModels.add(keyModel);
            }
        }

        return selectedModels;
    }

    private boolean onOverflowItemClicked(MenuItem s) {
        // Toolbar menu clicks go through the same handler as the action mode menu, with the
        // current action mode passed along.
        return onActionItemClicked(actionModeHelper.getActionMode(), s);
    }

    private void toggleItemSelection(KeychainAdapter.Item item, int position, StateChangeListener event) {
        // Multi-key entries (type 2) cannot be selected.
        if (item.getType() == 2) return;
        adapter.setSelectionAnimationDelay(300L);
        if (adapter.toggleSelection(position)) {
            // After a real toggle the view gets the new state. The mode ends when nothing is left
            // selected; otherwise invalidate re-runs onPrepareActionMode to update the title and
            // menu.
            event.onStateChanged(adapter.isSelected(position), adapter.getSelectionState());
            if (adapter.getSelectedCount() == 0) actionModeHelper.getActionMode().finish();
            else actionModeHelper.getActionMode().invalidate();
        }
    }

    /**
     * Each value is a position in items, with -1 marking slots to skip. Every key found is deleted
     * through dialogHelper, and then one full sync runs. A null array deletes nothing and starts
     * no sync. Without a dialogHelper the call does nothing.
     */
    private void deleteLocalItems(long[] positions) {
        if (dialogHelper == null) return;
        if (positions != null) {
            for (long position : positions) {
                if (position != -1) {
                    Object rawItem = items.get((int) position);
                    dialogHelper.deleteSshKey(((KeychainAdapter.Item) rawItem).sshKey, false, this);
                }
            }
            dialogHelper.getSyncHelper().startFullSync();
        }
    }

    /**
     * Stores the query first so a later refreshList reapplies it. The adapter is null before
     * onCreateView has run.
     */
    private void applySearchFilter(String query) {
        this.searchQuery = query;
        filterItems(query);
        RecyclerView.Adapter currentAdapter = adapter;
        if (currentAdapter != null) currentAdapter.notifyDataSetChanged();
    }

    private void openKeyEditor(int keyLocalId) {
        // Used for type 3 keys, which open the biometric key editor instead of the plain SSH key
        // editor.
        openBiometricKeyEditor(DependencyContainer.getInstance().getSshKeyDBAdapter().getItemByLocalId(keyLocalId));
    }

    private void showExportErrorToast() {
        SnackbarHelper.Companion.make(requireActivity(), requireView(), R.string.toast_export_failed, -1)
                .show();
    }

    private void dismissVaultSheet() {
        // Clears the reference after dismissing so a second call does nothing.
        if (editorVaultSheet != null) {
            editorVaultSheet.dismiss();
            editorVaultSheet = null;
        }
    }

    private void showExportSuccessToast() {
        SnackbarHelper.Companion.make(requireActivity(), requireView(), R.string.toast_export_sucsses, -1)
                .show();

    }

    /**
     * Looks up the key by its local id, which must exist because it is dereferenced. It attaches
     * the material of the first linked certificate, or an empty string when there is none. It then
     * starts the SSH key flow in edit mode with a fresh correlation id.
     */
    private void openSshKeyEditor(int id) {
        DependencyContainer dependencyContainer = DependencyContainer.getInstance();
        SshKeyDBModel key = dependencyContainer.getSshKeyDBAdapter().getItemByLocalId(id);
        String certificateText = "";

        List certificates = dependencyContainer.getSshCertificateDBAdapter().getCertificatesBySshKeyId(key.getIdInDatabase());
        if (!certificates.isEmpty()) certificateText = ((SshCertificateDBModel) certificates.get(0)).getMaterial();

        Intent intent = new Intent(getActivity(), FragmentNavigationContainerActivity.class);
        intent.setAction("sshKeyFlow");
        String correlationId = UUID.randomUUID().toString();
        EditKeyData keyData = new EditKeyData(key, "edit_key_action", certificateText, id);
        intent.putExtras(new SshKeyFlowArgs.Builder(keyData, correlationId).build().toBundle());
        startActivity(intent);
    }

    /**
     * Decides what a key tap or the FAB send action does. With no public key, no stored passphrase
     * and an encrypted private key, it asks to unlock. With a public key, it shares. With no
     * public key and an unencrypted private key, it derives one with an empty passphrase. An
     * encrypted key that already has a passphrase but no public key matches no branch, so nothing
     * is shown.
     */
    private void handleKeyItemClick(KeychainAdapter.Item item) {
        selectedKey = DependencyContainer.getInstance().getSshKeyDBAdapter().getItemByLocalId(item.sshKey.getId());
        String publicKey = selectedKey.getPublicKey();
        String privateKey = selectedKey.getPrivateKey();
        boolean emptyPublic = TextUtils.isEmpty(publicKey);
        boolean emptyPassphrase = TextUtils.isEmpty(selectedKey.getPassphrase());
        boolean isPutty = Keygen.checkPrivateKeyIsPuttyKey(privateKey);
        boolean privateEncrypted = false;
        boolean puttyEncrypted = false;
        // Only the check for the detected format runs, so at most one of the two encryption flags
        // can be true.
        if (isPutty) puttyEncrypted = Keygen.checkPuttyKeyIsEncrypted(privateKey);
        else privateEncrypted = Keygen.checkPrivateKeyEncrypted(privateKey);

        if (emptyPublic && emptyPassphrase && (privateEncrypted || puttyEncrypted)) unlockSelectedKey();
        else if (!emptyPublic) showShareKeySheet(item.sshKey.getEncryptedWith());
        else if (!privateEncrypted && !puttyEncrypted)
            new PublicKeyGenerator().generate(privateKey, "", sshKey -> onPublicKeyResolved(item, (SshKey) sshKey));
    }

    private void filterItems(String query) {
        // The query is lowercased with a fixed locale, the same as the field values compared
        // against it, so matching does not depend on the device language.
        String lower = query.toLowerCase(Locale.ENGLISH);
        List filteredIdentities = filterIdentities(lower);
        List filteredSshKeys = filterSshKeys(lower);
        List filteredCertificates = filterCertificates(lower);
        sortAndRebuild(filteredIdentities, filteredSshKeys, filteredCertificates);
        // Items include headers, but a section header is only added before its first entry, so the
        // list is empty only when nothing matched.
        searchState.update(items.size() == 0, query);
    }

    private void openBiometricKeyFlow() {
        // Records a generate action for a biometric key before launching the flow through
        // flowLauncher, whose result reaches onLauncherResult.
        AnalyticsScreen.KeychainOrigin mode = isKeyPickerMode() ? AnalyticsScreen.KeychainOrigin.KEY_PICKER : AnalyticsScreen.KeychainOrigin.KEYCHAIN;
        AnalyticsScreen.KeyType keyType = AnalyticsScreen.KeyType.BIOMETRIC_KEY;
        Analytics.getInstance().trackKeyAddAction(AnalyticsScreen.KeyAction.GENERATE, mode, keyType);

        Intent intent = new Intent(requireContext(), FragmentNavigationContainerActivity.class);
        intent.setAction("biometricKeyGenerationFlow");

        BaseBundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }

        Bundle keyPickerMode = new Bundle();
        keyPickerMode.putBoolean("is_from_key_picker", arguments.getBoolean("is_from_key_picker", false));

        intent.putExtra("is_from_key_picker", arguments.getBoolean("is_from_key_picker", false));
        flowLauncher.launch(intent);
    }

    /**
     * The key must not be null. The editor gets the first certificate's material or an empty
     * string, and an empty operation modifier. The id passed is the database id cast to int, not
     * the local id.
     */
    private void openBiometricKeyEditor(SshKeyDBModel key) {
        String certificateText = "";
        DependencyContainer dependencyContainer = DependencyContainer.getInstance();
        List certificates = dependencyContainer.getSshCertificateDBAdapter().getCertificatesBySshKeyId(key.getIdInDatabase());
        if (!certificates.isEmpty()) certificateText = ((SshCertificateDBModel) certificates.get(0)).getMaterial();

        Intent intent = new Intent(requireContext(), FragmentNavigationContainerActivity.class);
        intent.setAction("biometricKeyFlow");

        String operationModifier = "";
        int sshKeyId = (int) key.getIdInDatabase();
        EditKeyData keyData = new EditKeyData(key, operationModifier, certificateText, sshKeyId);
        intent.putExtra("sshKeyData", keyData);

        BaseBundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        intent.putExtra("is_from_key_picker", arguments.getBoolean("is_from_key_picker", false));
        flowLauncher.launch(intent);
    }

    private void openSshKeyGenerationFlow() {
        Intent intent = new Intent(getActivity(), FragmentNavigationContainerActivity.class);

        BaseBundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // The vault argument is forwarded only when the fragment was given one, so the generation
        // flow can tell a preset vault from none.
        boolean isFromKeyPicker = arguments.getBoolean("is_from_key_picker", false);
        boolean hasEncryptedWith = arguments.containsKey("current_encrypted_with");

        intent.putExtra("is_from_key_picker", isFromKeyPicker);
        if (hasEncryptedWith) {
            intent.putExtra("current_encrypted_with", arguments.getLong("current_encrypted_with", -1024L));
        }
        intent.setAction("sshKeyGenerationFlow");
        flowLauncher.launch(intent);
    }

    private void openCertificateImport() {
        KeyFileImporter importManager = new KeyFileImporter(getActivity(), this);
        // True starts a certificate import and false a key import, which is all that separates
        // this method from openKeyImport.
        importManager.start(true);
    }

    private void openKeyImport() {
        KeyFileImporter importManager = new KeyFileImporter(getActivity(), this);
        importManager.start(false);
    }

    private void showAddCertificateSheet() {
        AnalyticsScreen.KeychainOrigin mode = isKeyPickerMode() ? AnalyticsScreen.KeychainOrigin.KEY_PICKER : AnalyticsScreen.KeychainOrigin.KEYCHAIN;
        AnalyticsScreen.KeyType keyType = AnalyticsScreen.KeyType.SSH_CERTIFICATE;

        AddSshCertificateSheet bottomSheet = new AddSshCertificateSheet();
        bottomSheet.show(requireActivity().getSupportFragmentManager(), "AddSshCertificateModalActionBottomSheet");
        bottomSheet.setCallback(new AddSshCertificateSheet.Callback() {
            @Override
            public void onPaste() {
                bottomSheet.dismiss();
                Analytics.getInstance().trackKeyAddAction(AnalyticsScreen.KeyAction.PASTE, mode, keyType);
                // The clipboard text is passed on unchecked; the flow receives it as certificate
                // text.
                String clipboardText = clipboardManager.getText();
                pasteCertificateFlow(clipboardText);
            }

            @Override
            public void onImport() {
                bottomSheet.dismiss();
                Analytics.getInstance().trackKeyAddAction(AnalyticsScreen.KeyAction.IMPORT, mode, keyType);
                openCertificateImport();
            }
        });
    }


    /**
     * Returns the vault of an identity or key entry. Headers and multi-key entries give null, just
     * like entities outside any vault.
     */
    private Long getEncryptedWith2(KeychainAdapter.Item item) {
        if (item.identity != null) {
            Identity identity = item.identity;
            return identity.getEncryptedWith();
        } else if (item.sshKey != null) {
            SshKeyItem sshKey = item.sshKey;
            return sshKey.getEncryptedWith();
        }
        return null;
    }

    private void showAddSshKeySheet() {
        AnalyticsScreen.KeychainOrigin mode = isKeyPickerMode() ? AnalyticsScreen.KeychainOrigin.KEY_PICKER : AnalyticsScreen.KeychainOrigin.KEYCHAIN;
        AnalyticsScreen.KeyType keyType = AnalyticsScreen.KeyType.SSH_KEY;

        AddSshKeySheet bottomSheet = new AddSshKeySheet();
        bottomSheet.show(requireActivity().getSupportFragmentManager(), "AddSshKeyModalActionBottomSheet");
        bottomSheet.setCallback(new AddSshKeySheet.Callback() {
            @Override
            public void onPaste() {
                bottomSheet.dismiss();
                Analytics.getInstance().trackKeyAddAction(AnalyticsScreen.KeyAction.PASTE, mode, keyType);
                String clipboardText = clipboardManager.getText();
                // The pasted text goes through pastePrivateKeyFlow, which tries to derive a public
                // key before opening the editor.
                pastePrivateKeyFlow(clipboardText);
            }

            @Override
            public void onGenerate() {
                Analytics.getInstance().trackKeyAddAction(AnalyticsScreen.KeyAction.GENERATE, mode, keyType);
                bottomSheet.dismiss();
                openSshKeyGenerationFlow();
            }

            @Override
            public void onImport() {
                Analytics.getInstance().trackKeyAddAction(AnalyticsScreen.KeyAction.IMPORT, mode, keyType);
                bottomSheet.dismiss();
                openKeyImport();
            }
        });
    }

    /**
     * Opens the SSH key flow in paste-certificate mode with an empty key model, id 0 and the
     * pasted text as certificate material. The picker flag and any vault argument are forwarded.
     */
    private void pasteCertificateFlow(String certificateText) {
        Intent intent = new Intent(getActivity(), FragmentNavigationContainerActivity.class);
        intent.setAction("sshKeyFlow");
        String correlationId = UUID.randomUUID().toString();

        SshKeyDBModel emptyKey = new SshKeyDBModel("", "", "", "");
        EditKeyData data = new EditKeyData(emptyKey, "paste_certificate_action", certificateText, 0);
        intent.putExtras(new SshKeyFlowArgs.Builder(data, correlationId).build().toBundle());

        BaseBundle arguments = getArguments();
        if (arguments == null) arguments = new Bundle();

        intent.putExtra("is_from_key_picker", arguments.getBoolean("is_from_key_picker", false));
        if (arguments.containsKey("current_encrypted_with")) {
            Long encryptedWith = Long.valueOf(arguments.getLong("current_encrypted_with", -1024L));
            intent.putExtra("current_encrypted_with", encryptedWith);
        }

        flowLauncher.launch(intent);
    }

    /**
     * Pre-fills the SSH key editor with the pasted private key and, when possible, its public key.
     * The key is only derived when the format is valid and the key is not encrypted. Other keys
     * are converted with Keygen.generateSshKeyFromPuttyKey when Keygen.checkPrivateKeyIsPuttyKey
     * accepts them. Invalid or encrypted text is still passed on, with an empty public key.
     */
    private void pastePrivateKeyFlow(String privateKeyText) {
        String publicKeyText = "";
        boolean isEncrypted = false;
        if (Keygen.validatePrivateKeyFormat(privateKeyText)) {
            isEncrypted = Keygen.checkPrivateKeyEncrypted(privateKeyText);
            if (!isEncrypted) {
                if (!Keygen.checkPrivateKeyIsPuttyKey(privateKeyText)) {
                    publicKeyText = Keygen.generatePublicFromPrivate(privateKeyText, "");
                } else {
                    boolean isPuttyEncrypted = Keygen.checkPuttyKeyIsEncrypted(privateKeyText);
                    SshKey generatedKey = Keygen.generateSshKeyFromPuttyKey(privateKeyText, "", isPuttyEncrypted);
                    // A null result from the conversion leaves the public key empty instead of
                    // failing.
                    if (generatedKey != null) publicKeyText = generatedKey.getPublicKey();
                }
            }
        }

        BaseBundle arguments = getArguments();
        if (arguments == null) arguments = new Bundle();

        Intent intent = new Intent(getActivity(), FragmentNavigationContainerActivity.class);
        intent.setAction("sshKeyFlow");
        intent.putExtra("is_from_key_picker", arguments.getBoolean("is_from_key_picker", false));
        if (arguments.containsKey("current_encrypted_with")) {
            intent.putExtra("current_encrypted_with", arguments.getLong("current_encrypted_with", -1024L));
        }
        SshKeyDBModel pastedKey = new SshKeyDBModel("", "", privateKeyText, publicKeyText);
        EditKeyData data = new EditKeyData(pastedKey, "paste_key_action", "", 0);
        String correlationId = UUID.randomUUID().toString();
        intent.putExtras(new SshKeyFlowArgs.Builder(data, correlationId).build().toBundle());
        flowLauncher.launch(intent);
    }

    private void showVaultSelectorSheet() {
        // The sheet offers a no-vault choice unless the storage setting restricts vault selection.
        boolean allowNoVault = !settings.isVaultSelectionRestricted();
        vaultSelectorSheet = new VaultsFilterBottomSheet(this, allowNoVault);
        vaultSelectorSheet.show(requireActivity().getSupportFragmentManager(), "VaultSelectorBottomSheetDialogTag");
    }

    private int getBottomAppBarMenuRes() {
        // Multi-select shows the identities menu; otherwise the plain bottom bar menu is shown.
        if (actionModeHelper.isActive()) {
            return getIdentitiesMenuRes();
        } else {
            return R.menu.keychain_bottom_app_bar;
        }
    }

    private void onRefreshResult(ActivityResult result) {
        // Only result code 1001 from the conflicts screens triggers a reload; any other result
        // leaves the list as it is.
        if (result.getResultCode() == 1001) {
            refreshList();
        }
    }

    private SortOrder getIdentitySortType() {
        String sortValue = TermiusStorage.getInstance()
                .getPreferences()
                .getString("identity_sort_type", SortHelper.DEFAULT_SORT_ORDER.name());

        // valueOf throws IllegalArgumentException if the stored string is not a SortOrder name; a
        // missing value falls back to the default order.
        return SortOrder.valueOf(sortValue);
    }

    private void onKeyFileImportResult(ActivityResult result) {
        // Needs RESULT_OK (-1) and a key that is still selected. The export runs through the
        // KeyExporter on the IO dispatcher and reports through snackbars. Multi-select ends even
        // when no Uri came back.
        if (result.getResultCode() != -1 || selectedKey == null) return;

        Intent data = result.getData();
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                keyFileImporter.exportKey(selectedKey, uri, new KeyExporter.ExportCallback() {
                    @Override
                    public void onError() {
                        showExportErrorToast();
                    }

                    @Override
                    public void onSuccess() {
                        showExportSuccessToast();
                    }
                });
            }
        }
        actionModeHelper.finish();
    }

    private void onHostSelectedResult(ActivityResult result) {
        // Multi-select ends only for an OK result that carries data. Cancelling leaves it open.
        if (result.getResultCode() != -1) return;

        SshKeyDBModel key = selectedKey;
        Intent data = result.getData();
        if (data == null) return;

        // A host id of 0 means no host was picked, so nothing is changed.
        long hostId = data.getLongExtra("SSH_KEY_HOST_SELECTOR_SCREEN_RESULT_HOST_ID", 0L);
        if (hostId != 0L) {
            Host host = DependencyContainer.getInstance().getHostsRepository().getHostById(hostId);
            if (host != null) {
                // Attaches selectedKey to the host's SSH settings and pushes the host through the
                // API adapter. A DataException is logged and the action still finishes.
                host.getSafeSshProperties().setSshKey(key);
                try {
                    DependencyContainer.getInstance()
                            .getHostsApiAdapter(DependencyContainer.getInstance().getSyncServiceHelper())
                            .updateHost(host);
                } catch (DataException e) {
                    ExceptionLogger.e(e);
                }
            }
        }
        actionModeHelper.finish();
    }

    /**
     * Despite its name this only records the entity-action-started analytics. It stops if the
     * action string maps to no flow or nothing resolves to a model. A new wizardId is made before
     * the empty check, so one is replaced even when nothing is tracked. The target vault in the
     * event comes from the first selected entity.
     */
    private void openEntityActionFlow(String type, boolean isHasVaultSelected) {
        AnalyticsScreen.ActionFlow actionFlow = AnalyticsMapper.Companion.toActionFlow(type);
        if (actionFlow == null) return;

        wizardId = UUID.randomUUID().toString();
        List selectedEntities = getSelectedEntities(this.adapter.getSelectedPositions());
        if (selectedEntities.isEmpty()) return;

        SyncableModel syncableModel = (SyncableModel) selectedEntities.get(0);
        AnalyticsScreen.VaultSelectionKind vaultSelectionKind = AnalyticsMapper.Companion.toVaultSelectionKind(isHasVaultSelected);
        AnalyticsScreen.TargetVault targetVault = AnalyticsMapper.Companion.toTargetVault(syncableModel.getEncryptedWith());
        AnalyticsScreen.EntityPayload entityPayload = AnalyticsMapper.Companion.toEntityPayload(selectedEntities);
        EntityActionStartEvent entityStartOriginData = new EntityActionStartEvent(
                actionFlow,
                AnalyticsScreen.Origin.CONTEXT_MENU,
                entityPayload,
                wizardId,
                vaultSelectionKind,
                targetVault);

        Analytics.getInstance().trackEntityActionStarted(entityStartOriginData);
    }

    private void openConflictsFlow(ArrayList selectedVaultData, ConflictsResult conflictsData, Long currentEncryptedWith, String flowType) {
        ConflictsArgFactory.Companion conflictsArgFactory = ConflictsArgFactory.Companion;
        ConflictsArgData[] conflicts = conflictsArgFactory.toConflictsArgs(conflictsData);
        boolean isPrivateFileConflict = conflictChecker.hasPfConflicts(conflicts);
        // A null target vault is sent to the conflict screens as -1.
        long targetEncryptedWith = currentEncryptedWith == null ? -1L : currentEncryptedWith.longValue();
        SourceEntitiesArgData[] sources = conflictsArgFactory.toSourceArgs(selectedVaultData);
        // Any PF conflict sends the whole set to the PF screen; otherwise the ordinary conflicts
        // screen is used.
        if (isPrivateFileConflict) {
            openPfConflicts(targetEncryptedWith, flowType, conflicts, sources);
        } else {
            openOrdinaryConflicts(targetEncryptedWith, flowType, conflicts, sources);
        }
    }


    /**
     * Records the finished event with the wizardId saved by openEntityActionFlow. An action string
     * with no matching flow is ignored.
     */
    private void startKeyActionFlow(String type) {
        AnalyticsScreen.ActionFlow actionFlow = AnalyticsMapper.Companion.toActionFlow(type);
        if (actionFlow == null) {
            return;
        }

        AnalyticsScreen.EntityPayload entityPayload = AnalyticsMapper.Companion.toEntityPayload(getSelectedEntities(this.adapter.getSelectedPositions()));
        EntityActionFinishEvent finishEvent = new EntityActionFinishEvent(actionFlow, this.wizardId, entityPayload, AnalyticsScreen.Origin.CONTEXT_MENU);

        Analytics.getInstance().trackEntityActionFinished(finishEvent);
    }

    /**
     * Adds every entry of one type to the selection without clearing any earlier choices, since
     * only unselected entries are toggled. It then closes the overflow menu and invalidates the
     * mode to refresh its title and actions. Outside multi-select it does nothing.
     */
    private void selectAllOfType(int type) {
        if (!actionModeHelper.isActive())
            return;
        for (int i = 0; i < items.size(); i++) {
            KeychainAdapter.Item item = (KeychainAdapter.Item) items.get(i);
            if (item.getType() == type) {
                boolean isSelected = adapter.isSelected(i);
                if (!isSelected) adapter.toggleSelection(i);
            }
        }
        adapter.notifyDataSetChanged();
        actionModeHelper.getActionMode().getMenu().close();
        actionModeHelper.getActionMode().invalidate();
    }

    private void setupSearch() {
        // Without a search menu item no controller is created, and searchViewHelper keeps its
        // previous value.
        MenuItemImpl item = toolbarController.findMenuItem(R.id.search);
        if (item == null) {
            return;
        }
        searchViewHelper = new SearchViewController(getActivity(), item);
        searchViewHelper.applyThemeColors();
        searchViewHelper.setExpandListener(createSearchExpandListener());
        searchViewHelper.setQueryListener(createSearchTextListener());
    }

    /**
     * Counts over the displayed, possibly filtered, items. Keys with biometric data go to the
     * first count, other keys to the SSH key count, and identities to their own count. The
     * certificate count is read from the database instead.
     */
    private void trackSelectionStats(AnalyticsScreen.SelectionSource selectionSource, AnalyticsScreen.KeyType keyType) {
        int certificateCount = DependencyContainer.getInstance().getSshCertificateDBAdapter().getItemsCountWhichNotDeleted();
        int identityCount = 0;
        int sshKeyCount = 0;
        int unlockedKeyCount = 0;

        for (KeychainAdapter.Item item : (List<KeychainAdapter.Item>) items) {
            if (item.identity != null) {
                identityCount++;
            } else if (item.sshKey != null && item.sshKey.getBiometricData() != null) {
                unlockedKeyCount++;
            } else if (item.sshKey != null) {
                sshKeyCount++;
            }
        }

        Analytics.getInstance().trackKeychainSummary(
                unlockedKeyCount,
                identityCount,
                sshKeyCount,
                selectionSource,
                keyType,
                certificateCount
        );
    }

    private MenuItem.OnActionExpandListener createSearchExpandListener() {
        return new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchState.update(items.size() == 0, null);
                searchQuery = "";
                searching = false;
                toolbarController.update();
                CoreHolder.getCore().post(new TermiusButtonScope(true));
                if (actionModeHelper.isActive()) {
                    toolbarController.setMenuRes(getBottomAppBarMenuRes());
                    onPrepareActionMode(actionModeHelper.getActionMode(), null);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searching = true;
                toolbarController.update();
                CoreHolder.getCore().post(new TermiusButtonScope(false));
                return true;
            }
        };
    }
    /**
     * Both typing and submitting re-filter at once, so the list follows each keystroke.
     */
    private SearchView.OnQueryTextListener createSearchTextListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                applySearchFilter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                applySearchFilter(query);
                return true;
            }
        };
    }

    private void setupToolbarMenu() {
        sortHelper.setupMenu(toolbarController.getMenu());
    }

    /**
     * The adapter gets the items list object itself, which is why later code only mutates that
     * list. Header titles are read here because the header factories use them on each rebuild.
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        int horizontalDecoration = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalDecoration = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        identityHeaderTitle = getString(R.string.identity_header_title);
        sshKeysHeaderTitle = getString(R.string.shh_keys_header_title);
        multiKeysHeaderTitle = getString(R.string.shh_multi_keys_header_title);
        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalDecoration, verticalDecoration));
        adapter = new KeychainAdapter(items, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hardware keys need the stored availability flag. In key-picker mode they also need no vault
     * argument, or the -1024 no-vault value. Example: a picker opened for vault 7 hides the option
     * even on supported devices.
     */
    private boolean canUseHardwareKey() {
        SharedPreferences prefs = TermiusStorage.getInstance().getPreferences();
        boolean hardwareKeySupported = prefs.getBoolean("is_hardware_key_storage_available", false);
        boolean noEncryptedWithArg = getEncryptedWithArg() == null;

        return isKeyPickerMode() ? hardwareKeySupported && noEncryptedWithArg : hardwareKeySupported;
    }

    /**
     * When true, identities skip vault filtering and the identity editor is told to lock the
     * vault.
     */
    protected boolean shouldLockVault() { return false; }

    /**
     * Picker mode changes the analytics origin, hides the vault filter and loads every key without
     * vault filtering.
     */
    protected boolean isKeyPickerMode() { return false; }

    @Override
    public void onConflictsFound(ArrayList selectedVaultData, ConflictsResult conflictsData, Long encryptedWith, String flowType) {
        // The vault sheet is dismissed before the conflicts screen opens, so the two never show
        // together.
        dismissVaultSheet();
        openConflictsFlow(selectedVaultData, conflictsData, encryptedWith, flowType);
    }

    @Override
    public boolean onDropAllowed(int position, StateChangeListener event) { return onDragLocation(position, null, event); }

    /**
     * If every selected entry already sits in the chosen vault, the sheet just closes. Example:
     * all in vault 5 and vault 5 chosen closes it; choosing no vault instead transfers them.
     * Otherwise related entities for the target are collected, multi-select ends, and the copy or
     * move starts. The list is then reloaded and a full sync is started at once.
     */
    @Override
    public void onVaultSelected(ConflictItem conflictItem) {
        List selectedPositions = adapter.getSelectedPositions();
        Long encryptedWith = getEncryptedWith2((KeychainAdapter.Item) items.get((Integer) selectedPositions.get(0)));
        Long encryptedWith2 = conflictItem.getEncryptedWith();

        if (allEncryptedWith(selectedPositions, encryptedWith) && isSameId(encryptedWith, encryptedWith2)) {
            dismissVaultSheet();
        } else {
            List selectedEntities = getSelectedEntities(selectedPositions);
            List entitiesToTransfer = RelatedEntities.Companion.collect(selectedEntities, conflictItem.getEncryptedWith());

            actionModeHelper.finish();
            String action = conflictItem.getAction();
            boolean isNoVaultSelected = conflictItem.getEncryptedWith() == null;
            openEntityActionFlow(conflictItem.getAction(), isNoVaultSelected);

            switch (action) {
                case "Copy":
                    CopyToVaultService.Companion.copy(entitiesToTransfer, encryptedWith2, conflictItem.getCredentialsMode());
                    // A copy is tracked as finished right away. A move is tracked later, in
                    // onCredentialsRecreated.
                    startKeyActionFlow(action);
                    break;
                case "Move":
                    // Passing this fragment as the callback makes onConflictsFound or
                    // onCredentialsRecreated run when the move needs it.
                    MoveToVaultService.Companion.move(entitiesToTransfer, encryptedWith2, conflictItem.getCredentialsMode(), "context_menu", this);
                    break;
                default:
                    break;
            }

            refreshList();
            syncNow();
        }
    }

    protected void loadIdentities() {
        // Cleared first so repeated refreshes do not duplicate entries. A locked vault keeps every
        // identity, and otherwise the vault provider narrows them.
        identities.clear();
        List allIdentities = DependencyContainer.getInstance().getIdentityRepository().getIdentities();

        List processedIdentities = shouldLockVault()
                ? new ArrayList(allIdentities)
                : vaultProvider.filterIdentities(allIdentities);

        identities.addAll(processedIdentities);
    }

    @Override
    public void onCredentialsRecreated(RecreatedCredentialsInfo conflictAction) {
        // A finished move closes the editor vault sheet and records the move as finished.
        if (editorVaultSheet != null) editorVaultSheet.onMoveFinished();
        startKeyActionFlow("Move");
    }

    protected void loadSshKeys() {

        sshKeys.clear();

        List keyModels = new ArrayList();
        // Only non-deleted keys are loaded, each wrapped as an SshKeyItem. Picker mode keeps them
        // all; otherwise the vault provider filters them.
        for (SshKeyDBModel keyModel : DependencyContainer.getInstance().getSshKeyDBAdapter().getItemListWhichNotDeleted())
            keyModels.add(new SshKeyItem(keyModel));

        List adaptedKeys = isKeyPickerMode()
                ? new ArrayList(keyModels)
                : vaultProvider.filterSshKeys(keyModels);

        sshKeys.addAll(adaptedKeys);

        SshCertificateDBAdapter certificateAdapter = DependencyContainer.getInstance().getSshCertificateDBAdapter();

        // One certificate lookup per key sets the flag the list uses to show that a key has a
        // certificate.
        for (SshKeyItem key : (List<SshKeyItem>) sshKeys) {
            boolean hasCertificate = !certificateAdapter
                    .getCertificatesBySshKeyId(key.getId())
                    .isEmpty();

            key.setHasCertificate(hasCertificate);
        }
    }

    protected void loadCertificates() {
        certificates.clear();
        // A missing multi-key password becomes an empty byte array. The bytes are decoded with the
        // platform default charset, and an empty result means the multi-key table is not queried
        // at all.
        byte[] encryptedKeyBytes = TermiusStorage.getInstance().getMultiKeyPassword();
        if (encryptedKeyBytes == null) encryptedKeyBytes = new byte[0];

        String vaultKeyString = new String(encryptedKeyBytes);
        List items = new ArrayList();

        if (!TextUtils.isEmpty(vaultKeyString))
            items.addAll(DependencyContainer.getInstance().getMultiKeyDBAdapter().getItemsForBaseAdapter(vaultKeyString));

        certificates = vaultProvider.filterMultiKeys(items);
    }

    protected void rebuildList(List identities, List sshKeys, List certificates) {
        // Section order is multi-key entries, then identities, then SSH keys; each section gets a
        // header only when it has entries.
        this.addCertificateItems(certificates);
        this.addIdentityItems(identities);
        this.addKeyItems(sshKeys);
    }

    /**
     * The header is added before the first identity and then dropped, so an empty list adds
     * nothing. Example: two identities add header, A, B.
     */
    protected void addIdentityItems(List values) {
        KeychainAdapter.Item header = this.createIdentityHeader();

        for (Identity identity : (List<Identity>) values) {
            if (header != null) {
                items.add(header);
                header = null;
            }
            items.add(new KeychainAdapter.Item((Identity) identity));
        }
    }

    /**
     * All three sources reload before filtering because filterItems rebuilds items from the three
     * lists together. The adapter is null until onCreateView has run.
     */
    public void refreshList() {
        loadIdentities();
        loadSshKeys();
        loadCertificates();
        filterItems(this.searchQuery);
        RecyclerView.Adapter currentAdapter = adapter;
        if (currentAdapter != null)
            currentAdapter.notifyDataSetChanged();
    }

    protected void addKeyItems(List keys) {
        KeychainAdapter.Item header = this.createSshKeysHeader();

        for (SshKeyItem item : (List<SshKeyItem>) keys) {
            if (header != null) {
                items.add(header);
                header = null;
            }
            items.add(new KeychainAdapter.Item(item));
        }
    }

    protected void addCertificateItems(List multiKeys) {
        KeychainAdapter.Item header = this.createCertificatesHeader();

        for (MultiKeyItem item : (List<MultiKeyItem>) multiKeys) {
            if (header != null) {
                items.add(header);
                header = null;
            }
            items.add(new KeychainAdapter.Item(item));
        }
    }

    public boolean handleBackPress() {
        // Returns false after it has used the press to close an open search. True tells the caller
        // to handle the press itself.
        if (this.searching && searchViewHelper != null && searchViewHelper.isExpanded()) {
            searchViewHelper.collapse();
            return false;
        }

        return true;
    }

    public void deleteSelected() {
        List selectedPositions = adapter.getSelectedPositions();
        if (selectedPositions.isEmpty()) {
            return;
        }
        // Zero delay removes the selection animation for items that are about to disappear.
        adapter.setSelectionAnimationDelay(0L);

        // Two arrays as long as the selection, filled with -1 by default. Identities store their
        // id and keys store their list position, because deleteLocalItems looks keys up in items.
        // Example: position 1 is identity 12 and position 4 is a key, giving [12, -1] and [-1, 4].
        long[] identitiesToDelete = new long[selectedPositions.size()];
        long[] itemsToDelete = new long[selectedPositions.size()];

        for (int i = 0; i < selectedPositions.size(); i++) {
            identitiesToDelete[i] = -1L;
            itemsToDelete[i] = -1L;
            int position = (int) selectedPositions.get(i);
            if (((KeychainAdapter.Item) items.get(position)).getType() == 0) {
                identitiesToDelete[i] = ((KeychainAdapter.Item) items.get(position)).identity.getId();
            } else if (((KeychainAdapter.Item) items.get(position)).getType() == 1 || ((KeychainAdapter.Item) items.get(position)).getType() == 3) {
                itemsToDelete[i] = position;
            }
        }

        // Keys are deleted before refreshList because their positions only hold against the
        // current items list.
        deleteLocalItems(itemsToDelete);
        selectionHandler.deleteIdentities(identitiesToDelete, this);
        // The selected positions don't hold in the refreshed list.
        adapter.clearSelection();
        refreshList();
    }

    /**
     * Debounced. In multi-select, the FAB shares a single selected key, with the analytics flag
     * set for type 3, and does nothing for other selections. Otherwise it opens the creation
     * sheet.
     */
    protected void onFabClicked() {
        if (!isClickAllowed())
            return;

        if (actionModeHelper.isActive()) {
            List selectedIds = adapter.getSelectedPositions();

            if (selectedIds.size() == 1) {
                KeychainAdapter.Item item = (KeychainAdapter.Item) items.get((Integer) selectedIds.get(0));

                if (item.getType() == 1) {
                    Analytics.getInstance().trackShareButtonClick(false);
                    handleKeyItemClick(item);
                } else if (item.getType() == 3) {
                    Analytics.getInstance().trackShareButtonClick(true);
                    handleKeyItemClick(item);
                }
            }
        } else {
            Analytics.getInstance().trackAddButtonClick(isKeyPickerMode());

            showKeychainActionSheet();
        }
    }

    @Override
    public void onFilterCanceled() {
    }

    /**
     * Hook for results of the flows started through flowLauncher; it does nothing here.
     */
    protected void onLauncherResult(ActivityResult activityResult) {}

    /**
     * Works only on a single selection. Identities go to the selection handler, which must be set,
     * with the id as int. Type 1 keys open the SSH key editor and type 3 keys the biometric key
     * editor.
     */
    public void editSelected() {
        List selectedIds = adapter.getSelectedPositions();
        if (selectedIds == null || selectedIds.size() != 1) {
            return;
        }
        KeychainAdapter.Item item = (KeychainAdapter.Item) items.get((Integer) selectedIds.get(0));
        if (item.getType() == 0) {
            selectionHandler.editIdentity(item.identity.getId().intValue());
        } else if (item.getType() == 1) {
            openSshKeyEditor(item.sshKey.getId());
        } else if (item.getType() == 3) {
            openKeyEditor(item.sshKey.getId());
        }
    }

    /**
     * Handles a tap, collapsing any open search first. A picker callback wins, then multi-select
     * toggling. Otherwise, once debounced and with both handlers set, the entry opens or shares.
     * Type 3 keys go straight to the share sheet with no vault and no unlock step; multi-key
     * entries go to the item action listener.
     */
    @Override
    public void onDragStateChanged(int position, StateChangeListener event) {
        KeychainAdapter.Item item = (KeychainAdapter.Item) items.get(position);
        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }
        if (itemCallback != null) {
            if (item.getType() == 0)
                itemCallback.onItemPicked(item.identity);
            if (item.getType() == 1)
                itemCallback.onItemPicked(item.sshKey);
            if (item.getType() == 3)
                itemCallback.onItemPicked(item.sshKey);
        } else if (this.actionModeHelper.isActive()) {
            toggleItemSelection(item, position, event);
        } else if (isClickAllowed() && selectionHandler != null && itemActionListener != null) {
            if (item.getType() == 0) {
                selectionHandler.openIdentity(item.identity.getId());
            } else if (item.getType() == 1) {
                Analytics.getInstance().trackKeyItemClick(false);
                handleKeyItemClick(item);
            } else if (item.getType() == 3) {
                selectedKey = DependencyContainer.getInstance().getSshKeyDBAdapter().getItemByLocalId(item.sshKey.getId());
                Analytics.getInstance().trackKeyItemClick(true);
                showShareKeySheet(null);
            } else if (item.getType() == 2) {
                itemActionListener.onMultiKeyClicked(item.multiKey);
            }
        }

    }

    /**
     * The query arrives already lowercased from filterItems and is split on whitespace. An
     * identity is kept if any keyword occurs in its title or username, and the contains check
     * stops it being added twice. Example: "prod root" keeps an identity titled "Prod db" and one
     * with username "root". Empty input returns a copy of every identity.
     */
    protected List<Identity> filterIdentities(String query) {
        List filteredIdentities = new ArrayList(identities.size());

        if (query.isEmpty()) {
            filteredIdentities.addAll(this.identities);
        } else {
            for (String keyword : query.split("\\s+")) {
                for (Identity identity : (List<Identity>) identities) {
                    String identityTitle = identity.getTitle();
                    String identityUsername = identity.getUsername();

                    boolean titleMatches = identityTitle != null && identityTitle.toLowerCase(Locale.ENGLISH).contains(keyword);
                    boolean usernameMatches = identityUsername != null && identityUsername.toLowerCase(Locale.ENGLISH).contains(keyword);

                    if ((titleMatches || usernameMatches) && !filteredIdentities.contains(identity)) {
                        filteredIdentities.add(identity);
                    }
                }
            }
        }

        return filteredIdentities;
    }

    /**
     * The editor gets the vault-lock flag and encryptedWithFilter, which becomes -1 when it was
     * null. The transaction replaces the content frame and goes on the back stack, and its commit
     * id is returned.
     */
    protected int openNewIdentity() {
        Fragment fragment = new IdentityEditorFragment();
        Bundle args = new Bundle();
        args.putBoolean("bundle_vault_should_be_locked", shouldLockVault());

        if (this.encryptedWithFilter == null) this.encryptedWithFilter = -1L;

        args.putLong("bundle_encrypted_with_value_to_be_locked", encryptedWithFilter);
        fragment.setArguments(args);

        return getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /**
     * Same whitespace keyword rule as filterIdentities, matched against the key label only; keys
     * without a label never match a non-empty query.
     */
    protected List<SshKeyItem> filterSshKeys(String searchText) {

        List filteredKeys = new ArrayList(sshKeys.size());
        if (searchText.isEmpty()) filteredKeys.addAll(sshKeys);
        else {
            for (String keyword : searchText.split("\\s+")) {
                Iterator<SshKeyItem> iterator = sshKeys.iterator();
                while (iterator.hasNext()) {
                    SshKeyItem sshKey = iterator.next();
                    String keyTitle = sshKey.getLabel();
                    if (keyTitle != null && keyTitle.toLowerCase(Locale.ENGLISH).contains(keyword) && !filteredKeys.contains(sshKey))
                        filteredKeys.add(sshKey);
                }
            }
        }

        return filteredKeys;
    }

    /**
     * Each multi-key title is dropped into the footer format string before matching, so a keyword
     * can match the footer's fixed wording as well as the title.
     */
    protected List filterCertificates(String searchText) {
        List filteredCertificates = new ArrayList(certificates.size());
        if (TextUtils.isEmpty(searchText)) {
            filteredCertificates.addAll(certificates);
        } else {
            String certificateTitle = getString(R.string.ssh_multikey_footer);
            for (String keyword : searchText.split("\\s+")) {
                Iterator iterator = certificates.iterator();
                while (iterator.hasNext()) {
                    MultiKeyItem multiKey = (MultiKeyItem) iterator.next();
                    if (String.format(certificateTitle, multiKey.getTitle()).toLowerCase(Locale.ENGLISH).contains(keyword)
                            && !filteredCertificates.contains(multiKey))
                        filteredCertificates.add(multiKey);
                }
            }
        }

        return filteredCertificates;
    }

    /**
     * onCreateView only inflates an empty-state view when this returns non-zero.
     */
    protected int getEmptyLayoutRes() { return R.layout.keychain_empty_layout; }

    protected int getEmptyHintRes() { return R.string.empty_hint_ssh_keychain; }

    @Override
    public void onSetupTeamVaultClicked() {
        AnalyticsScreen.TeamVaultOrigin contextType = AnalyticsScreen.TeamVaultOrigin.VAULT_PICKER;
        List selectedEntityIds = getSelectedEntityIds();

        if (!selectedEntityIds.isEmpty()) {
            contextType = AnalyticsScreen.TeamVaultOrigin.CONTEXT_MULTISELECT_KEYCHAIN;
            AnalyticsScreen.MenuSource menuSource = AnalyticsScreen.MenuSource.KEYCHAIN_MULTIMINUSSELECT_CONTEXT_MENU;
            AnalyticsScreen.ItemType itemType = AnalyticsScreen.ItemType.KEYCHAIN_MULTIMINUSSELECT;

            if (selectedEntityIds.size() == 1) {
                TypedEntityIdentifier selectedEntity = (TypedEntityIdentifier) selectedEntityIds.get(0);
                contextType = AnalyticsScreen.TeamVaultOrigin.CONTEXT_KEYCHAIN;
                menuSource = AnalyticsScreen.MenuSource.KEYCHAIN_CONTEXT_MENU;

                if (selectedEntity.getType() == SshKeyDBModel.class) itemType = AnalyticsScreen.ItemType.SSH_KEY;
                else if (selectedEntity.getType() == IdentityDBModel.class) itemType = AnalyticsScreen.ItemType.IDENTITY;
            }

            analytics.trackTeamVaultPromoShown(menuSource, itemType);
        }

        actionModeHelper.finish();
        openTeamVaultSetup(selectedEntityIds, contextType);
    }

    /**
     * Returns the vault passed in the arguments, or null when the argument is missing.
     */
    protected Long getEncryptedWithArg() {
        BaseBundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("current_encrypted_with")) {
            long encryptedWithValue = arguments.getLong("current_encrypted_with");
            // -1024 marks an argument without a vault
            return encryptedWithValue == -1024 ? null : encryptedWithValue;
        }
        return null;
    }

    @Override
    public void reloadVaults() {
        // The cache is cleared before the reload so vault filtering uses fresh vault data.
        vaultProvider.clearCache();
        refreshList();
    }

    protected KeychainAdapter.Item createIdentityHeader() { return new KeychainAdapter.Item(identityHeaderTitle); }

    public int getIdentitiesMenuRes() { return R.menu.identities_menu; }

    /**
     * Pull-to-refresh only starts a full sync; the spinner stops when the sync LiveData reports it
     * has finished.
     */
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() { return KeychainFragment::syncNow; }

    /**
     * selectedKey is reset and then taken from the first selected entry when it is a key. Delete
     * and edit break out to end the mode. Vault actions keep it open until onVaultSelected, select
     * actions extend the selection, and sort choices return false after the sort helper handles
     * them.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        List selectedIds = adapter.getSelectedPositions();
        selectedKey = null;

        if (!selectedIds.isEmpty()) {
            KeychainAdapter.Item first = (KeychainAdapter.Item) items.get((Integer) selectedIds.get(0));
            int type = first.getType();
            if (type == 1 || type == 3) {
                SshKeyItem sshKey = first.sshKey;
                selectedKey = sshKeyAdapter.getItemByLocalId(sshKey.getId());
            }
        }

        switch (item.getItemId()) {

            case R.id.clear_selections:
                actionModeHelper.getActionMode().finish();
                return true;

            case R.id.copy_to_vault:
                openVaultSelectorFor(selectedIds, "Copy");
                return true;

            case R.id.delete:
                deleteSelected();
                break;

            case R.id.edit:
                editSelected();
                break;

            case R.id.move_to_vault:
                openVaultSelectorFor(selectedIds, "Move");
                return true;

            case R.id.select_identities:
                selectAllOfType(0);
                return true;

            case R.id.select_ssh_keys:
                selectAllOfType(1);
                selectAllOfType(3);
                return true;

            case R.id.sort_type:
                return true;

            case R.id.sort_type_by_date:
            case R.id.sort_type_by_name:
                if (!item.isChecked()) item.setChecked(true);
                sortHelper.onSortTypeSelected(item.getItemId());
                return false;

            default:
                return false;
        }

        if (actionMode != null) actionMode.finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result for request code 12. The returned intent is reused and sent to the SSH key flow
        // with the key data it carries, and data is assumed non-null when the result is OK.
        if (resultCode == -1 && requestCode == 12) {
            data.setClass(requireActivity(), FragmentNavigationContainerActivity.class);
            data.setAction("sshKeyFlow");

            // From API 33 on the typed getParcelableExtra is used; older systems need the untyped
            // call and a cast.
            EditKeyData keyData = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? data.getParcelableExtra("sshKeyData", EditKeyData.class)
                    : (EditKeyData) data.getParcelableExtra("sshKeyData");

            long encryptedWith;
            String token = UUID.randomUUID().toString();
            Bundle extras = new SshKeyFlowArgs.Builder(keyData, token).build().toBundle();
            data.putExtras(extras);

            BaseBundle arguments = getArguments();
            if (arguments == null)
                arguments = new Bundle();
            if (arguments.containsKey("current_encrypted_with")) {
                encryptedWith = arguments.getLong("current_encrypted_with", -1024);
                data.putExtra("current_encrypted_with", encryptedWith);
            }
            data.putExtra("is_from_key_picker", arguments.getBoolean("is_from_key_picker", false));
            flowLauncher.launch(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Launchers must be registered here, before the fragment starts, because AndroidX rejects
        // registerForActivityResult later in the lifecycle. Sorting changes call refreshList
        // through the sort helper.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        sortHelper = new SortHelper(getSortPreferenceKey(), this::refreshList);
        keyExportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onKeyFileImportResult(result));
        flowLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onLauncherResult(result));
        keyFileImporter = new KeyExporter(Dispatchers.getIO(), TermiusApplication.getAppContext().getContentResolver(), ExceptionLogger.Logger);
        conflictsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onRefreshResult(result));
        keyAttachLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onHostSelectedResult(result));
    }

    /**
     * While multi-select is active, the search listeners are removed and the search state is
     * remembered. The bottom bar switches to the selection menu and the status bar takes the
     * foreground colour. A single selected key turns the FAB into a send button.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu s) {
        Analytics.getInstance().trackMultiSelectStarted(AnalyticsScreen.ScreenId.KEYCHAIN);
        actionModeHelper.onCreate(actionMode, s, 0);

        if (searching) {
            wasSearching = true;
            if (searchViewHelper != null) {
                searchViewHelper.setExpandListener(null);
                searchViewHelper.setQueryListener(null);
                searching = false;
            }
        }
        toolbarController.setMenuRes(getBottomAppBarMenuRes());
        int statusBarColor = ThemeUtils.resolveThemeColor(requireContext(), R.attr.termius_background_foreground);
        requireActivity().getWindow().setStatusBarColor(statusBarColor);

        if (!searching) toolbarController.update();

        List selectedIds = adapter.getSelectedPositions();
        if (selectedIds.size() == 1) {
            KeychainAdapter.Item item = (KeychainAdapter.Item) items.get((Integer) selectedIds.get(0));
            if (item.sshKey != null) toolbarController.setFabIcon(R.drawable.ic_send_action);
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The vault filter appears only on the plain keychain, not in picker mode or with a locked
        // vault.
        if (getActivity() != null && !isKeyPickerMode() && !shouldLockVault()) {
            MenuBinder.Companion.bindVaultFilter(EncryptionSupport.Companion.getInstance(), menu, menuInflater,
                    () -> openVaultSelectorFromMenu());
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.grid_view_layout, container, false);
        FrameLayout emptyContainer = (FrameLayout) view.findViewById(R.id.content_frame);
        ViewGroup recyclerFragment = (ViewGroup) inflater.inflate(R.layout.swipable_recycler_fragment, emptyContainer);
        ViewGroup emptyStateContainer = recyclerFragment.findViewById(R.id.empty_view_container);

        // The empty state is wired only when a layout is given and the container exists; otherwise
        // searchState has no views to update.
        if (getEmptyLayoutRes() != 0 && emptyStateContainer != null) {
            View emptyView = inflater.inflate(getEmptyLayoutRes(), emptyStateContainer);
            this.searchState.setEmptyView(emptyView);
            this.searchState.setHint(getEmptyHintRes());
            this.searchState.setSearchHintView((TextView) view.findViewById(R.id.search_hint));
        }

        initViews(view);
        setupActionMode();
        swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.apply(swipeRefreshLayout);
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());
        this.refreshHelper.attach(getActivity(), recyclerView);

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
        TermiusStorage.getInstance().getSyncInProgressLiveData().observe(getViewLifecycleOwner(), observer -> onSyncRefreshing((Boolean) observer));
        return view;
    }

    /**
     * Rebuilds the toolbar and search wiring, reopens search with the saved query if it was open,
     * and clears any leftover selection. The FAB goes back to the add icon.
     */
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        actionModeHelper.onDestroy();
        setupActionMode();
        if (wasSearching) {
            if (searchViewHelper != null) {
                // The query is saved before expanding so the value restored is the one from before
                // multi-select.
                String query = searchQuery;
                searchViewHelper.expand();
                searching = true;
                searchViewHelper.setQueryText(query);
                wasSearching = false;
            }
        }
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
        toolbarController.setFabIcon(R.drawable.ic_plus_action);
    }

    @Override
    public void onDestroyView() {
        this.refreshHelper.detach();
        super.onDestroyView();
    }

    @Subscribe
    public void onNewItemEvent(HotkeyEvents.NewItemEvent event) {
        openNewIdentity();
        CoreHolder.getCore().post(new SshNavigationDrawerActivity.HotkeysToastEvent(getString(R.string.hotkey_new_identity_toast)));
    }

    @Override
    public void onPause() {
        // Paired with the register in onResume, so event bus handlers only run while the fragment
        // is resumed.
        CoreHolder.getCore().unregister(this);
        super.onPause();
    }

    /**
     * Reads the toolbar menu and ignores the menu passed in, so callers may pass null. An empty
     * selection ends the mode. While searching only the title changes; otherwise the selection
     * helper sets which actions apply to the chosen items.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu s) {
        Menu menu = this.toolbarController.getMenu();
        if (menu == null)
            return false;
        List selectedPositions = adapter.getSelectedPositions();
        if (selectedPositions.isEmpty()) {
            actionMode.finish();
            return false;
        }

        actionMode.setTitle(getString(R.string.d_selected, selectedPositions.size()));
        if (this.searching)
            return true;
        menu.setGroupVisible(R.id.menu_group_individual, true);

        selectionHelper.setItems(items);
        selectionHelper.updateMenu(menu, selectedPositions);

        toolbarController.update();

        if (selectedPositions.size() == 1) {
            KeychainAdapter.Item item = (KeychainAdapter.Item) items.get((Integer) selectedPositions.get(0));
            if (item.sshKey != null)
                toolbarController.setFabIcon(R.drawable.ic_send_action);
        }
        updateOverflowVisibility(menu);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the database so changes made in other screens show up.
        refreshList();
        CoreHolder.getCore().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        SwipeRefreshLayout layout = swipeRefreshLayout;
        if (layout != null) {
            // Pull-to-refresh starts a sync, so it is enabled only for a logged-in user.
            layout.setEnabled(TermiusStorage.getInstance().isLoggedIn());
        }
    }

    @Subscribe
    public void onUpdateIdentityEvent(IdentityUpdatedEvent event) {
        refreshList();
    }
    protected KeychainAdapter.Item createSshKeysHeader() {
        return new KeychainAdapter.Item(sshKeysHeaderTitle);
    }

    @Override
    public void onSelectionAction(AnalyticsScreen.SelectionSource source, AnalyticsScreen.KeyType keyType) {
        this.trackSelectionStats(source, keyType);
    }

    protected KeychainAdapter.Item createCertificatesHeader() {
        return new KeychainAdapter.Item(multiKeysHeaderTitle);
    }

    /**
     * Called from onCreateView and again from onDestroyActionMode to restore the normal toolbar,
     * search and sort menu after multi-select.
     */
    protected void setupActionMode() {
        this.toolbarController.attach(requireActivity());
        this.toolbarController.setMenuRes(getBottomAppBarMenuRes());
        this.toolbarController.setFabIcon(R.drawable.ic_plus_action);
        this.toolbarController.setOnMenuItemClickListener(item -> this.onOverflowItemClicked(item));

        this.toolbarController.setResumedCheck(this::isResumed);
        this.toolbarController.setOnFabClickListener((View view) -> this.onActionButtonClicked(view));
        this.toolbarController.setEnabledCheck(() -> this.shouldShowMenuAction());
        this.toolbarController.setHiddenCondition(isCollapsed -> resolveFalse((Boolean) isCollapsed));
        this.setupSearch();
        this.setupToolbarMenu();
    }

    public void resetSearching() {
        this.searching = false;
    }

    protected String getSortPreferenceKey() {
        return "identity_sort_type";
    }

    /**
     * Clears items first and sorts the filtered lists in place, which are fresh copies, so the
     * source lists keep their load order. Multi-key entries are never sorted. An unknown order
     * keeps the filter order.
     */
    public void sortAndRebuild(List firstList, List secondList, List thirdList) {
        items.clear();
        SortOrder sortOrder = getIdentitySortType();
        switch (sortOrder) {
            case ByDate:
                Collections.sort((List<Identity>) firstList, (first, second) -> compareByDateDesc(first, second));
                Collections.sort((List<SshKeyItem>) secondList, (first, second) -> compareByDate(first, second));
                break;

            case ByName:
                Collections.sort((List<Identity>) firstList, (first, second) -> compareByTitle(first, second));
                Collections.sort((List<SshKeyItem>) secondList, (first, second) -> compareByLabel(first, second));
                break;

            default:
                break;
        }
        rebuildList(firstList, secondList, thirdList);
    }

    @Override
    public int getTitleResId() {
        return R.string.ssh_identities;
    }

    @Override
    public void dismissVaultSheets() {
        // Unlike dismissVaultSheet this keeps both references after dismissing.
        if (vaultSelectorSheet != null) {
            vaultSelectorSheet.dismiss();
        }
        if (editorVaultSheet != null) {
            editorVaultSheet.dismiss();
        }
    }

    /**
     * Handles a long press. It is refused while a picker callback is set. Outside multi-select it
     * selects the entry and starts the mode; inside, it acts like a tap.
     */
    @Override
    public boolean onDragLocation(int position, Point point, StateChangeListener event) {
        if (itemCallback != null) return false;

        adapter.setSelectionAnimationDelay(300L);
        if (!actionModeHelper.isActive()) {
            if (adapter.toggleSelection(position)) {
                event.onStateChanged(adapter.isSelected(position), adapter.getSelectionState());
                actionModeHelper.start((AppCompatActivity) getActivity(), this);
            }
        } else onDragStateChanged(position, event);

        return true;
    }

    public void setDialogHelper(DialogHelper dialog) {
        this.dialogHelper = dialog;
    }

    public void setItemCallback(ItemCallback callback) {
        this.itemCallback = callback;
    }

    public void setSelectionHandler(SelectionHandler handler) {
        this.selectionHandler = handler;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    /**
     * Receives the Identity or SshKeyItem the user taps in picker mode.
     */
    public interface ItemCallback {
        void onItemPicked(Object item);
    }

    /**
     * Posting this on the event bus makes a resumed keychain reload its list.
     */
    public static class IdentityUpdatedEvent {}
}
