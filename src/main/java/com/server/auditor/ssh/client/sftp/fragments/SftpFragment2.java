/*
 * Fragment that shows either a list of saved hosts to pick from or a file browser for one attached
 * session, and switches between the two with pickingMode. The host list is filled by
 * HostListBuilder, which reports back through onItemsReady and onItemsFiltered; choosing a host
 * passes it to hostSelectionListener. After attachSftpSession, replies arrive on a session
 * listener, are posted to the UI thread and chain home path, then current path, then listing, then
 * setEntries. Entering a directory stores its name in pendingDirectory and asks for the real path,
 * so the cd happens when that reply arrives. Long presses start an action mode whose menu sends
 * file actions to TransferController, DialogFactory and the session.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.services.s3.model.StorageClass;
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sftp.AppToolbarBinding;
import com.server.auditor.ssh.client.sftp.PathChangeListener;
import com.server.auditor.ssh.client.sftp.SftpActionListener;
import com.server.auditor.ssh.client.sftp.SftpConnectionPickerActivity;
import com.server.auditor.ssh.client.sftp.SftpSession;
import com.server.auditor.ssh.client.sftp.TransferController;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import alerts.MergeIssueDialog;
import analytics.Analytics;
import analytics.AnalyticsScreen;
import base.BaseFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.hosts.list.ConnectionsRecyclerAdapter;
import app.hosts.list.HostListBuilder;
import databinding.FragmentSftpBinding;
import app.di.DependencyContainer;
import dialogs.DialogFactory;
import dialogs.ProgressDialogFragment;
import encryption.EncryptionSupport;
import filelist.FileAdapter;
import filelist.SelectionHelper;
import filesystem.FileEntry;
import app.hosts.GroupPathView;
import fragments.EditHostFragment;
import fragments.NewHostFragment;
import dalvorio.HostSelectionFragment;
import dalvorio.HostViewHolder;
import app.hosts.ButtonItem;
import app.hosts.DividerContainer;
import app.hosts.DragCallbacks;
import app.hosts.GroupItem;
import app.hosts.HostContainer;
import hosts.HostsListFragment;
import app.hosts.ListItem;
import app.hosts.SshKeyItemsAdapter;
import app.hosts.StateChangeListener;
import hosttypes.HostType;
import icons.HostOsIcon;
import listing.VisibilityMode;
import sessions.LocalSftpSession;
import app.util.ThemeUtils;
import viewholders.ConnectionViewHolder;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements the callbacks through which the action mode, the two lists, the path bar and the host
 * list builder report back to this fragment.
 */
public class SftpFragment2 extends BaseFragment
        implements ActionMode.Callback,
        DragCallbacks,
        PathChangeListener,
        HostListBuilder.HostListCallback {

    /**
     * Path bar bound in onCreateView; handleLs writes the current path into it, and resetPath and
     * a repeated attach blank it.
     */
    private AppToolbarBinding pathNavigator;
    /**
     * Group breadcrumb for the host picker; onEntryClick handles its taps and onItemsFiltered
     * moves its selection to the shown folder.
     */
    private GroupPathView uploadPanel;
    private ConnectionsRecyclerAdapter searchAdapter;
    private FragmentSftpBinding binding;

    /**
     * "Please wait" dialog shown before listings, folder creation and deletes; handleLs,
     * handleError, handleRmDir and releaseSftpSession dismiss it.
     */
    private ProgressDialogFragment progressDialog = new ProgressDialogFragment();
    /**
     * Separate dialog for connecting, so closing it never closes a pending progress dialog, and
     * the other way round.
     */
    private ProgressDialogFragment connectionDialog = new ProgressDialogFragment();
    private DialogFactory dialogFactory = new DialogFactory();
    private EncryptionSupport encryptionSupport;
    private HostListBuilder presenter;

    private SftpSession sftpSession;
    private FileAdapter fileAdapter;
    /**
     * Entries of the shown directory; the same list object is given to FileAdapter in
     * setupFileList, setEntries refills it in place, and tryNavigateUp reads its first element.
     */
    private List<FileEntry> entries = new ArrayList<>();
    /**
     * Name of a directory to enter once the next real-path reply arrives; handlePath reads it,
     * sets it back to null and cds, so a null value means the reply only triggers a listing.
     */
    private String pendingDirectory;

    private SelectionHelper selectionHelper;

    /**
     * actionModeActive follows the action mode between onCreateActionMode and onDestroyActionMode;
     * actionModeRequested is set by a long press that has just started the mode and cleared after
     * its first toggle.
     */
    private boolean actionModeActive;
    private boolean actionModeRequested;
    /**
     * When true, picker long presses are ignored, the flag is passed to every presenter.reload,
     * and the script-path and put-path menu items may show.
     */
    private boolean actionsLocked;

    /**
     * Empty until the first path reply; every path built for copy, edit, script and put is
     * currentPath plus the separator plus a file name.
     */
    private String currentPath = "";
    private String homePath;
    /**
     * Holds the entries last sent through refreshSelection or the Send action; it is refilled, not
     * appended to.
     */
    private List<FileEntry> selectedItems = new ArrayList<>();
    private ActionMode actionMode;
    private VisibilityMode visibilityMode = VisibilityMode.Abc_show;
    private HostSelectionFragment.HostSelectListener hostSelectionListener;
    private ActivityResultLauncher<Intent> pickerLauncher;

    private TransferController transferController;

    private HostViewHolder hostInfoHeader;
    private boolean hasReturnedFromChooser = false;
    /**
     * Starts true, so the fragment opens on the host picker until a host or session switches it to
     * the browser.
     */
    private boolean pickingMode = true;
    boolean isTablet = false;

    /**
     * Builds the host list presenter from shared database adapters, the hosts repository and the
     * encryption helper, with this fragment as its callback target.
     */
    public SftpFragment2() {
        this.encryptionSupport = EncryptionSupport.Companion.getInstance();
        this.presenter = new HostListBuilder(DependencyContainer.getInstance().getHostsDbAdapter(),
                DependencyContainer.getInstance().getGroupDbAdapter(),
                DependencyContainer.getInstance().getHostsRepository(),
                encryptionSupport,
                this);
    }

    /**
     * Like the other menu helpers, finds the item by id and does nothing when the inflated menu
     * has no such item.
     */
    private void setPermissionVisible(Menu menu, boolean visible) {
        MenuItem item = menu.findItem(R.id.permission);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    private void setPutPathVisible(Menu menu, boolean visible) {
        MenuItem item = menu.findItem(R.id.put_path);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Taps on the breadcrumb go to onEntryClick, which reads the tapped group id from the view's
     * tag.
     */
    private void initUploadPanel() {
        uploadPanel = new GroupPathView(getActivity(), binding.groupPathLayout,
                view -> onEntryClick(view), null);
    }

    private void setRenameVisible(Menu menu, boolean visible) {
        MenuItem item = menu.findItem(R.id.rename);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    private void setScriptPathVisible(Menu menu, boolean visible) {
        MenuItem item = menu.findItem(R.id.script_path);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Hides the browser parts and shows the host list; the session bar stays only when a session
     * exists, so one can still return to it. A new adapter is built on each call and filled later
     * through onItemsReady.
     */
    private void showPickerLayout() {
        if (!isAdded()) return;
        binding.browserHeader.setVisibility(View.GONE);
        binding.fileListLayout.setVisibility(View.GONE);
        binding.tabletPanel.setVisibility(View.GONE);
        if (sftpSession == null) {
            binding.sessionBar.setVisibility(View.GONE);
        }
        binding.browserFooter.setVisibility(View.GONE);
        binding.pickerLayout.setVisibility(View.VISIBLE);
        searchAdapter = new ConnectionsRecyclerAdapter(new ArrayList<>(), this);
        binding.hostsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.hostsRecyclerView.setAdapter(searchAdapter);
        presenter.reload(actionsLocked);
    }

    /**
     * The title is "Edit with " followed by the stored value passed in, for example "Edit with X"
     * for the value X.
     */
    private void setEditWith2ndVisible(Menu menu, boolean visible, String title) {
        MenuItem item = menu.findItem(R.id.edit_with_2nd_editor);
        if (item != null) {
            item.setTitle("Edit with " + title);
            item.setVisible(visible);
        }
    }

    /**
     * Opens an edit dialog prefilled with the escaped path, so it can be changed before it is put
     * to the session.
     */
    private void showScriptPathDialog(String path) {
        final FragmentActivity activity = requireActivity();
        LinearLayout dialogLayout = (LinearLayout) View.inflate(activity, R.layout.edit_text_dialog, null);
        TextInputLayout til = dialogLayout.findViewById(R.id.edit_text_dialog_input_layout);
        TextInputEditText textInputEditText = dialogLayout.findViewById(R.id.editTextDialog);
        textInputEditText.setText(path);
        dialogFactory.showEditTextDialog(this,
                R.string.script,
                (dialog, which) -> onScriptPathDialogClick(textInputEditText, activity, dialog, which),
                til,
                textInputEditText,
                dialogLayout);
    }

    /**
     * Cancel hides the keyboard before dismissing; OK puts the text, or an empty string when the
     * field has no text, and then cancels the dialog.
     */
    private void onScriptPathDialogClick(TextInputEditText etText, FragmentActivity activity, DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etText.getWindowToken(), 0);
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                Editable editable = etText.getText();
                String pathToScript = editable != null ? editable.toString() : "";
                putPath(pathToScript);
                dialog.cancel();
                break;
        }
    }

    /**
     * Reverses showPickerLayout; the tablet panel comes back only on tablets and the host list is
     * hidden, not released.
     */
    private void showBrowserLayout() {
        if (!isAdded()) return;
        binding.browserHeader.setVisibility(View.VISIBLE);
        binding.fileListLayout.setVisibility(View.VISIBLE);
        if (isTablet) {
            binding.tabletPanel.setVisibility(View.VISIBLE);
        }
        binding.sessionBar.setVisibility(View.VISIBLE);
        binding.browserFooter.setVisibility(View.VISIBLE);
        binding.pickerLayout.setVisibility(View.GONE);
    }

    /**
     * Each result code reads its own extra key; a missing intent, an unknown code, a missing host
     * or an unset listener leaves everything unchanged. A picked host both goes to the listener
     * and fills the header.
     */
    private void onHostPicked(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        if (data != null) {
            switch (resultCode) {
                case 1000:
                    Host localHost = data.getParcelableExtra("selected_local_host");
                    if (localHost != null && hostSelectionListener != null) {
                        hostSelectionListener.onHostSelected(localHost);
                        showHostHeader(localHost);
                    }
                    break;
                case 1001:
                    Host remoteHost = data.getParcelableExtra("selected_remote_host");
                    if (remoteHost != null && hostSelectionListener != null) {
                        hostSelectionListener.onHostSelected(remoteHost);
                        showHostHeader(remoteHost);
                    }
                    break;
                case 1002:
                    Host s3Bucket = data.getParcelableExtra("selected_aws_host");
                    if (s3Bucket != null && hostSelectionListener != null) {
                        hostSelectionListener.onHostSelected(s3Bucket);
                        showHostHeader(s3Bucket);
                    }
                    break;
            }
        }
    }

    /**
     * Only the first row can be the parent row, so other positions return false without reading
     * the adapter.
     */
    private boolean isParentItem(int position) {
        if (position == 0) {
            FileEntry file = fileAdapter.getItem(position);
            return file.getName().equals("..");
        }

        return false;
    }

    /**
     * Collects the selected entries by adapter position, stores them in selectedItems, hands them
     * to the transfer controller and then ends the selection.
     */
    private void refreshSelection() {
        List<Integer> selectedPositions = fileAdapter.getSelectedPositions();
        List<FileEntry> items = new ArrayList<>();
        for (Integer adapterPosition : selectedPositions) {
            items.add(fileAdapter.getItem(adapterPosition));
        }
        selectedItems.clear();
        selectedItems.addAll(items);
        transferController.sendEntries(this, items);
        clearSelection();
    }

    /**
     * Leaving the picker is allowed only while a session is attached, since the browser has
     * nothing to show otherwise.
     */
    private boolean tryExitPicking() {
        if (pickingMode && sftpSession != null) {
            setPickingMode(false);
            return true;
        }

        return false;
    }

    /**
     * A missing preference counts as true, so hidden files are shown by default.
     */
    private void loadHiddenSettings() {
        SharedPreferences preferences = TermiusStorage.getInstance().getPreferences();
        boolean show_hidden_settings = preferences.getBoolean("show_hidden_settings", true);
        if (show_hidden_settings) {
            visibilityMode = VisibilityMode.Abc_show;
        } else {
            visibilityMode = VisibilityMode.Abc_hide;
        }
    }

    /**
     * Escapes each space with a backslash, for example "/home/u/my file.txt" becomes "/home/u/my\
     * file.txt"; no other character is escaped.
     */
    private String escapeSpaces(String filename) {
        return filename.replace(" ", "\\ ");
    }

    /**
     * Builds the listener handed to SelectionHelper; its requests act on the adapter's current
     * selection and the fragment's session.
     */
    private SftpActionListener createDialogListener() {
        return new SftpActionListener() {
            @Override
            public void onVisibilityModeChanged(VisibilityMode newMode) {
                // The selection is cleared and the mode finished before setVisibilityMode starts a
                // new listing, so no selection survives against the new entries.
                fileAdapter.clearSelection();
                if (actionMode != null) {
                    actionMode.finish();
                }
                setVisibilityMode(newMode);
            }

            @Override
            public void onDeleteRequested() {
                // Positions are captured before clearSelection runs below, so the delete callback
                // still knows which rows were chosen after the selection is gone.
                List<Integer> selectedPositions = fileAdapter.getSelectedPositions();
                dialogFactory.showDeleteConfirmation(
                        requireContext(),
                        (dialog, which) -> deleteEntries(selectedPositions, dialog, which),
                        selectedPositions.size()
                );
                clearSelection();
            }

            @Override
            public void onCreateFolderRequested(String currentPath) {
                LinearLayout dialogLayout = (LinearLayout) View.inflate(
                        getActivity(),
                        R.layout.edit_text_dialog,
                        null
                );

                TextInputEditText textInputEditText = dialogLayout.findViewById(R.id.editTextDialog);
                TextInputLayout til = dialogLayout.findViewById(R.id.edit_text_dialog_input_layout);
                til.setHint(R.string.folder_name_hint);

                // The positive button exists only once the dialog is shown, so its listener is
                // replaced in the show listener; this keeps the dialog open when the name is
                // empty.
                final AlertDialog dialog = dialogFactory.createEditTextDialog(getActivity(), dialogLayout);
                dialog.setOnShowListener(d -> onDialogShown(dialog, til, textInputEditText, currentPath, d));
                dialog.show();
            }

            private void onDialogShown(AlertDialog dialog, TextInputLayout til, TextInputEditText textInputEditText, String currentPath, DialogInterface d) {
                bindConfirmButton(dialog, til, textInputEditText, currentPath);
            }

            private void bindConfirmButton(AlertDialog dialog, TextInputLayout til, TextInputEditText textInputEditText, String currentPath) {
                dialog
                        .getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(view -> onConfirmClick(textInputEditText, til, currentPath, dialog, view));
            }

            private void onConfirmClick(TextInputEditText textInputEditText, TextInputLayout til, String currentPath, AlertDialog dialog, View view) {
                // An empty name shows an error under the field and leaves the dialog open;
                // otherwise the folder is requested and the dialog closes.
                if (TextUtils.isEmpty(textInputEditText.getText())) {
                    til.setError(getString(R.string.sftp_error_dialog_empty_folder_name));
                } else {
                    createFolder(textInputEditText, currentPath);
                    dialog.dismiss();
                }
            }

            private void createFolder(EditText editText, String currentPath) {
                if (sftpSession == null) return;
                // The default folder name is used only when the field's text is empty.
                String textValue = getString(R.string.sftp_default_folder_name);
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    textValue = editText.getText().toString();
                }
                // The new path joins the current path and the name, for example "/home/u" and
                // "docs" give "/home/u/docs".
                sftpSession.mkDir(currentPath.concat(File.separator).concat(textValue));

                if (!isAdded()) return;

                // The progress dialog is shown for sessions with no SSH connection or a non-local
                // host type; the mkdir reply dismisses it through handleError or the following
                // listing.
                if (sftpSession.getSshConnection() == null ||
                        sftpSession.getSshConnection().getHostType() != HostType.local) {
                    progressDialog.show(getChildFragmentManager());
                }
            }

            // Deletion starts only if the fragment is still attached; the entries are read by the
            // positions captured when the dialog was built.
            private void deleteEntries(List<Integer> selectedPositions, DialogInterface dialog, int which) {
                if (!isAdded()) return;
                progressDialog.show(getChildFragmentManager());

                List<FileEntry> items = new ArrayList<>();
                for (Integer adapterPosition : selectedPositions) {
                    items.add(fileAdapter.getItem(adapterPosition));
                }
                sftpSession.rm(items);
            }

            @Override
            public void onPermissionRequested() {
                List<Integer> selectedPositions = fileAdapter.getSelectedPositions();
                // Permissions are shown only for exactly one selected entry; with any other count
                // the selection is kept.
                if (selectedPositions.size() != 1) {
                    return;
                }
                FileEntry selectedFile = fileAdapter.getItem(selectedPositions.get(0));

                if (selectedFile != null) {
                    transferController.showPermissions(SftpFragment2.this, selectedFile);
                }
                clearSelection();
            }

            @Override
            public void onEditInTerminalRequested() {
                editSelectedInTerminal();
            }

            @Override
            public void onScriptPathRequested(String fileName) {
                // Builds the full path of the named file in the current directory and escapes its
                // spaces before the dialog shows it.
                String path = currentPath.concat(File.separator).concat(fileName);
                showScriptPathDialog(escapeSpaces(path));
            }

            @Override
            public void onCopyPathRequested(FileEntry selectedFile) {
                Activity activity = requireActivity();
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                String copiedTextName = "Copied Text";
                // The clipboard gets the unescaped path, unlike the script and put paths.
                ClipData clip = ClipData.newPlainText(copiedTextName, currentPath + File.separator + selectedFile.getName());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.copy_finished, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRefreshSelectionRequested() {
                refreshSelection();
            }

            // Puts the escaped full path straight to the session without a dialog.
            @Override
            public void onPutPathRequested(String fileName) {
                String path = currentPath.concat(File.separator).concat(fileName);
                String pathToFile = escapeSpaces(path);
                putPath(pathToFile);
            }
        };
    }

    /**
     * Acts on the first selected position; the caller must ensure at least one entry is selected.
     */
    private void editSelectedInTerminal() {
        List<Integer> selectedPositions = fileAdapter.getSelectedPositions();
        FileEntry entry = fileAdapter.getItem(selectedPositions.get(0));
        String fileName = entry.getName();
        String path = currentPath.concat(File.separator).concat(fileName);
        String pathToFile = escapeSpaces(path);
        transferController.editInTerminal(this, pathToFile);

        clearSelection();
    }

    // Stretches the action mode bar over the toolbar width, reaching its private view through reflection.
    private void alignActionModeView(ActionMode mode) throws IllegalAccessException, NoSuchFieldException {
        StandaloneActionMode standaloneActionMode = (StandaloneActionMode) mode;
        // The context view field is private to StandaloneActionMode, so it is read by reflection;
        // any failure is thrown to the caller.
        Field contextViewField = StandaloneActionMode.class.getDeclaredField("mContextView");
        contextViewField.setAccessible(true);
        View contextView = (View) contextViewField.get(standaloneActionMode);
        FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) contextView.getLayoutParams();
        Toolbar v = requireActivity().findViewById(R.id.toolbar);
        // The bar takes the toolbar's current width and sticks to its top right corner.
        layoutParams.width = v.getWidth();
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        contextView.setLayoutParams(layoutParams);
    }

    /**
     * Reads the last and second-to-last editor from a private preference file; a missing value
     * comes back as an empty string, which hides the matching menu item.
     */
    private String[] readLastEditors(Context context) {
        String[] lastEditors = new String[2];

        SharedPreferences sharedPref = context.
                getSharedPreferences("sharedPreferenceSftpEditorsRate",
                        Context.MODE_PRIVATE);
        lastEditors[0] = sharedPref.getString("lastEditor", "");
        lastEditors[1] = sharedPref.getString("lastButOne", "");

        return lastEditors;

    }

    /**
     * The adapter gets the fragment's entries list and this fragment as its click and long-press
     * callback.
     */
    private void setupFileList() {
        fileAdapter = new FileAdapter(requireActivity(), entries, this);
        binding.filesRecyclerView.setAdapter(fileAdapter);
        binding.filesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.filesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Only the file list may start a pull to refresh; a refresh re-lists the current directory.
     */
    private void setupSwipeRefresh() {
        SwipeRefreshHelper.apply(binding.swipeRefreshLayout);
        binding.swipeRefreshLayout.setSwipeableChildren(R.id.sftp_recyclerView);
        SwipeRefreshLayout.OnRefreshListener listener = () -> reloadListing();
        binding.swipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * A holder id of -1 returns to the top level and clears the breadcrumb selection; any other id
     * filters the hosts by that folder.
     */
    private void onEntryClick(View view) {
        ConnectionViewHolder holder = (ConnectionViewHolder) view.getTag();
        long folderId = holder.id;
        if (folderId != -1) {
            presenter.filterByParent(folderId);
        } else {
            presenter.reload(actionsLocked);
            uploadPanel.setSelectedGroup(-1L);
        }
    }

    /**
     * Does nothing without a session or visibility mode; the reply arrives in handleLs, which
     * stops the refresh spinner.
     */
    private void reloadListing() {
        if (sftpSession == null || visibilityMode == null) {
            return;
        }

        sftpSession.ls(visibilityMode);
    }

    /**
     * Runs from the delete confirmation with the positions captured when the confirmation was
     * built.
     */
    private void deleteSelected(List<Integer> selectedPositions, DialogInterface dialog, int which) {
        if (!isAdded()) return;
        // An empty list deletes nothing, so no progress dialog is shown for it.
        if (fileAdapter.getItemCount() == 0) return;
        progressDialog.show(getChildFragmentManager());
        List<FileEntry> items = new ArrayList<>();
        for (Integer adapterPosition : selectedPositions) {
            items.add(fileAdapter.getItem(adapterPosition));
        }
        sftpSession.rm(items);
    }

    private void onPickerButtonClick(View view) {
        togglePickingMode();
    }

    /**
     * Sends the path to the session as it is; callers escape spaces first.
     */
    private void putPath(String pathToFile) {
        sftpSession.putPath(pathToFile);
    }

    private void openDefaultFragment() {
        Analytics.getInstance().logScreen(AnalyticsScreen.ScreenEvent.SFTP_SCREEN);
        replaceContentFragment(NewHostFragment.newInstanceForGroup(null, null));
    }

    private void openRemoteHostFragment(Host host) {
        Analytics.getInstance().logRemoteOpen();
        replaceContentFragment(EditHostFragment.newInstance(host));
    }

    /**
     * Flips between picker and browser; the analytics event is logged before the switch.
     */
    private void togglePickingMode() {
        Analytics.getInstance().logPickingToggle();
        boolean nextPickingMode = !pickingMode;
        setPickingMode(nextPickingMode);
    }

    /**
     * The intent action tells the picker activity where it was opened from; its result goes to
     * onHostPicked.
     */
    private void openLocalPicker() {
        Intent intent = new Intent(getActivity(), SftpConnectionPickerActivity.class);
        intent.setAction("localFromMainScreen");
        pickerLauncher.launch(intent);
    }

    private void openS3Picker() {
        Intent intent = new Intent(getActivity(), SftpConnectionPickerActivity.class);
        intent.setAction("s3FromMainScreen");
        pickerLauncher.launch(intent);
    }

    /**
     * Replaces the activity's main content and adds the step to the back stack, so Back returns to
     * this screen.
     */
    private void replaceContentFragment(Fragment fragment) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Drops are taken only in the browser, and are treated like a long press on the given row.
     */
    @Override
    public boolean onDropAllowed(int index, StateChangeListener listener) {
        if (!pickingMode) {
            return onDragLocation(index, null, listener);
        }

        return false;
    }

    public void showConnectingDialog(@Nullable URI address, long connectionId, ProgressDialogFragment.ConnectionListener connectionListener, boolean cancelable) {
        dismissConnectingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Cancelable",cancelable);
        if (address != null) {
            bundle.putString("Uri", address.getAuthority());
        }
        bundle.putLong("ConnectionId", connectionId);
        connectionDialog.setArguments(bundle);
        // Clears the path shown by the selection helper while a new connection is made.
        if (selectionHelper != null) {
            selectionHelper.setPath("");
        }
        // The arguments are set even when the fragment is detached, but the dialog is shown and
        // its listener set only while attached.
        if (!isAdded()) return;
        connectionDialog.show(getChildFragmentManager());
        connectionDialog.setListener(connectionListener);
    }

    public void dismissConnectingDialog() {
        if (isAdded() && connectionDialog.isVisible()) {
            connectionDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * The session is lost: the list lets go of it and of the "Please wait" dialog that waited for
     * its answer.
     */
    public void releaseSftpSession() {
        this.sftpSession = null;
        if (isAdded() && progressDialog.isVisible()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * A transfer that a lost session was part of stops as its Cancel stops it, and its dialog goes.
     */
    public void endTransfer() {
        Dialog transfer = transferController.getTransferDialog();
        if (transfer != null && transfer.isShowing()) {
            // Only a session of this type can stop a running transfer; for others the dialog is
            // just closed.
            if (sftpSession instanceof com.valmenex.termius.libtermius.wrappers.sftp.SftpManager) {
                ((com.valmenex.termius.libtermius.wrappers.sftp.SftpManager) sftpSession).cancelTransferring();
            }
            transfer.dismiss();
            transferController.release();
        }
    }

    /**
     * Handles Back on phones only: when the first entry is ".." and is a directory or link, its
     * name becomes the pending directory and the real path is requested. For path "/home/u" the
     * reply then cds to "/home/u/..".
     */
    protected boolean tryNavigateUp() {
        // Read from resources again instead of using the field; the local shadows it inside this
        // method.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet && fileAdapter != null && entries.size() > 0) {
            FileEntry entry = entries.get(0);
            if (entry != null && entry.getName().equals("..")) {
                final boolean isDirectory = entry.isDirectory() || entry.isLink();
                if (!isDirectory) return false;
                pendingDirectory = entry.getName();
                sftpSession.getRealCurrentPath();
                selectionHelper.reset();
                clearSelection();
                fileAdapter.notifyDataSetChanged();
                return true;
            }
        }

        return false;
    }

    /**
     * Blanks both the stored path and the path bar, so later full paths start from an empty prefix
     * until the next path reply.
     */
    public void resetPath() {
        currentPath = "";
        pathNavigator.setPath("");
    }

    public void dismissHostPicker() {
        if (hostInfoHeader != null) {
            hostInfoHeader.popHostPicker();
        }
    }

    /**
     * Finishes the action mode first, whose destroy callback also clears the adapter, then clears
     * any leftover selection and resets the helper.
     */
    public void clearSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }
        if (fileAdapter != null && fileAdapter.getSelectedCount() > 0) {
            fileAdapter.clearSelection();
        }
        if (selectionHelper != null) {
            selectionHelper.reset();
        }
    }

    public String getCurrentPathValue() {
        return currentPath;
    }

    public SelectionHelper getSelectionHelperValue() {
        return selectionHelper;
    }

    public ProgressDialogFragment getProgressDialogValue() {
        return progressDialog;
    }

    /**
     * The only accessor that locks on the fragment.
     */
    public synchronized SftpSession getSftpSessionValue() {
        return sftpSession;
    }

    public VisibilityMode getVisibilityMode() {
        return visibilityMode;
    }

    /**
     * Rebuilds the contextual menu while the mode is active; on tablets the helper's send button
     * is updated instead.
     */
    public void refreshActionMode() {
        if (actionMode != null && actionModeActive) {
            actionMode.invalidate();
        }
        if (isTablet) {
            SelectionHelper helper = getSelectionHelperValue();
            if (helper != null) {
                helper.setSendEnabled(transferController.canTransfer());
            }
        }
    }

    /**
     * Handles a tap: in the picker it goes to the presenter, in action mode it toggles selection,
     * and otherwise it opens a directory or file.
     */
    @Override
    public void onDragStateChanged(int index, StateChangeListener listener) {
        if (pickingMode) {
            presenter.onItemClick(index);
            return;
        }

        // A tap in action mode clears the long-press flag, so a later toggle to zero selected
        // entries finishes the mode.
        if (actionModeActive) {
            actionModeRequested = false;
            if (!isParentItem(index)) {
                boolean state = fileAdapter.toggleSelection(index);
                if (state) {
                    listener.onStateChanged(fileAdapter.isSelected(index), 300);
                    // Deselecting the last entry ends the mode; otherwise the menu is rebuilt for
                    // the new count.
                    if (fileAdapter.getSelectedCount() == 0) {
                        actionMode.finish();
                    } else {
                        actionMode.invalidate();
                    }
                }
                return;
            } else {
                // The parent row cannot be selected, so a tap on it only redraws that row.
                fileAdapter.notifyItemChanged(index);
                return;
            }
        }

        // Animation is turned off so the list redraws at once when the directory changes.
        fileAdapter.setAnimationDuration(0);
        FileEntry entry = fileAdapter.getItem(index);
        final boolean isDirectory = entry.isDirectory() || entry.isLink();
        // Links count as directories. A directory is entered through the real-path reply, for
        // example tapping "docs" in "/home/u" cds to "/home/u/docs"; a file goes to the transfer
        // controller.
        if (isDirectory) {
            pendingDirectory = entry.getName();
            progressDialog.show(getChildFragmentManager());
            sftpSession.getRealCurrentPath();
        } else {
            transferController.openFile(this, entry);
        }
        selectionHelper.reset();
        fileAdapter.clearSelection();
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * The presenter's full host list replaces the picker's items.
     */
    @Override
    public void onItemsReady(ArrayList items) {
        searchAdapter.replaceItems(items);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * A folder filter result also moves the breadcrumb selection to that folder.
     */
    @Override
    public void onItemsFiltered(ArrayList filtered, Long folderId) {
        uploadPanel.setSelectedGroup(folderId);
        searchAdapter.replaceItems(filtered);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false when the breadcrumb is not shown. Otherwise it first tries to leave the
     * picker, then to go up a directory, and returns true only when neither applied.
     */
    public boolean handleBackPressed() {
        boolean isPanelOpened = uploadPanel.isShown();
        if (!isPanelOpened) return false;
        boolean handled = false;
        handled = tryExitPicking() ? true : handled;
        handled = handled || tryNavigateUp();
        return !handled;
    }

    /**
     * A host opened from the picker is used only when a selection listener is set; then the
     * browser is shown and the header names the host.
     */
    @Override
    public void onHostOpen(Host host) {
        if (hostSelectionListener != null) {
            hostSelectionListener.onHostSelected(host);
            setPickingMode(false);
            showHostHeader(host);
        }
    }

    /**
     * The header names the host the list shows, with the icon of its system.
     */
    public void showHostHeader(Host host) {
        hostInfoHeader.setHostName(host.getHost());
        Drawable drawable = HostOsIcon.fromOsModelType(host.getOsModelType()).getDrawable(requireContext());
        hostInfoHeader.setIconDrawable(drawable);
    }

    /**
     * Every action reads the first selected entry; with no selection nothing runs but the mode
     * still finishes.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        final List<Integer> selectedPositions = fileAdapter.getSelectedPositions();
        // Read once per click, so the editor items use the editors stored at that moment.
        if (selectedPositions.size() > 0) {
            FileEntry selectedFile = fileAdapter.getItem(selectedPositions.get(0));
            String[] lastEditors = readLastEditors(requireActivity());
            switch (item.getItemId()) {
                case R.id.edit_in_terminal:
                    String fileName = selectedFile.getName();
                    String path = currentPath.concat(File.separator).concat(fileName);
                    String pathToFile = escapeSpaces(path);
                    transferController.editInTerminal(this, pathToFile);
                    break;
                case R.id.edit_with_1st_editor:
                    fileName = selectedFile.getName();
                    path = currentPath.concat(File.separator).concat(fileName);
                    pathToFile = escapeSpaces(path);
                    String editorPackage = lastEditors[0];
                    transferController.editWithEditor(this, pathToFile, editorPackage);
                    break;
                case R.id.edit_with_2nd_editor:
                    fileName = selectedFile.getName();
                    path = currentPath.concat(File.separator).concat(fileName);
                    pathToFile = escapeSpaces(path);
                    editorPackage = lastEditors[1];
                    transferController.editWithEditor(this, pathToFile, editorPackage);
                    break;
                // The storage class is fetched first; the dialog opens in its reply and a
                // confirmed change re-lists on the UI thread.
                case R.id.change_storage_class:
                    if (selectedFile != null) {
                        getSftpSessionValue().getStorageClass(selectedFile.getName(), new SftpSession.StorageClassCallback() {
                            @Override
                            public void onStorageClass(@NonNull StorageClass storageClass) {
                                DialogInterface.OnClickListener onClick = (dialog, which) -> onStorageDialogResult(dialog, which);
                                dialogFactory.showStorageClassDialog(SftpFragment2.this, onClick, null, selectedFile, storageClass);
                            }
                            private void onStorageDialogResult(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    requireActivity().runOnUiThread(
                                            () -> reloadList());
                                }
                            }
                            private void reloadList() {
                                sftpSession.ls(visibilityMode);
                            }
                            @Override
                            public void onError() {
                                Toast.makeText(getActivity(),
                                        "Could't change storage class", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                case R.id.rename:
                    transferController.rename(this, selectedFile.getName());
                    break;
                // Sends every selected entry, not only the first, and records them in
                // selectedItems.
                case R.id.send:
                    List<FileEntry> entries = new ArrayList<>();
                    for (Integer adapterPosition : selectedPositions) {
                        entries.add(fileAdapter.getItem(adapterPosition));
                    }
                    selectedItems.clear();
                    selectedItems.addAll(entries);
                    transferController.sendEntries(this, entries);
                    break;
                case R.id.copy_path:
                    Context context = requireActivity();
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    String copiedTextName = "Copied Text";
                    ClipData clip = ClipData.newPlainText(copiedTextName, currentPath + File.separator + selectedFile.getName());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, R.string.copy_finished, Toast.LENGTH_SHORT).show();
                    break;
                case R.id.script_path:
                    fileName = selectedFile.getName();
                    path = currentPath.concat(File.separator).concat(fileName);
                    showScriptPathDialog(escapeSpaces(path));
                    break;
                case R.id.put_path:
                    fileName = selectedFile.getName();
                    path = currentPath.concat(File.separator).concat(fileName);
                    pathToFile = escapeSpaces(path);
                    putPath(pathToFile);
                    break;
                case R.id.delete:
                    dialogFactory.showDeleteConfirmation(
                            requireContext(),
                            (dialog, which) -> deleteSelected(selectedPositions, dialog, which),
                            selectedPositions.size()
                    );
                    break;
                // With more than one entry selected it returns without finishing the mode, so the
                // selection stays.
                case R.id.permission:
                    if (selectedPositions.size() != 1) {
                        return true;
                    }

                    if (selectedFile != null) {
                        transferController.showPermissions(this, selectedFile);
                    }
                    break;
                default:
                    return false;
            }
        }

        // Reached for every handled item; an unknown item returns false above and leaves the mode
        // open.
        actionMode.finish();
        return true;
    }

    /**
     * Request 457 only sets the chooser flag; request 9583 takes the first of the "host", "bucket"
     * and "local_storage" extras present and passes it to the listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 457) {
            hasReturnedFromChooser = true;
        } else if (requestCode == 9583) {
            if (data != null && data.hasExtra("host")) {
                if (hostSelectionListener != null) {
                    hostSelectionListener.onHostSelected((Host) data.getParcelableExtra("host"));
                }
            } else if (data != null && data.hasExtra("bucket")) {
                if (hostSelectionListener != null) {
                    hostSelectionListener.onHostSelected((Host) data.getParcelableExtra("bucket"));
                }
            } else if (data != null && data.hasExtra("local_storage")) {
                if (hostSelectionListener != null) {
                    hostSelectionListener.onHostSelected((Host) data.getParcelableExtra("local_storage"));
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tablet flag is read once here and decides the menus and layouts later on.
        final boolean isTablet = requireContext().getResources().getBoolean(R.bool.isTablet);
        this.isTablet = isTablet;
        // The launcher must be registered in onCreate, before the fragment starts; its results go
        // to onHostPicked.
        this.pickerLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(), result -> {
                            onHostPicked(result);
                        });
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Analytics.getInstance().logActionModeStart(AnalyticsScreen.ScreenId.SFTP);
        actionModeActive = true;
        final Activity activity = requireActivity();

        // The contextual menu is inflated only on phones; tablets use the selection helper's own
        // controls.
        if (!isTablet) {
            mode.getMenuInflater().inflate(R.menu.sftp_contextual_menu, menu);

            // Send starts disabled when no transfer is possible, and its title is tinted to match.
            if (!transferController.canTransfer()) {
                MenuItem item = menu.findItem(R.id.send);
                if (item != null) {
                    item.setEnabled(false);
                    ThemeUtils.tintMenuTitle(requireContext(), item);
                }
            }

            TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
            int accentColor = ThemeUtils.resolveThemeColor(activity, R.attr.colorPrimary);
            tabLayout.setSelectedTabIndicatorColor(accentColor);
            int normalColor = ThemeUtils.resolveThemeColor(getActivity(), R.attr.tabLayoutInactiveTitleColor);
            tabLayout.setTabTextColors(normalColor, accentColor);
            // A failed reflection only prints the stack trace; the mode still starts.
            try {
                alignActionModeView(mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The status bar is recolored on both phones and tablets while the mode is active.
        final Window window = activity.getWindow();
        int newColor = ThemeUtils.resolveThemeColor(requireContext(), R.attr.termius_background_foreground);
        window.setStatusBarColor(newColor);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = FragmentSftpBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        initUploadPanel();

        // The header gets the current selection listener now, so setHostSelectionListener must run
        // before the view is created.
        hostInfoHeader = new HostViewHolder(
                requireContext(),
                requireActivity().getSupportFragmentManager(),
                R.id.content_frame,
                HostsListFragment.SelectionMode.SFTP,
                hostSelectionListener
        );
        hostInfoHeader.inflate(binding.hostHeaderContainer);

        // The layout follows pickingMode as it stands, so a fragment recreated in browser mode
        // opens on the browser.
        if (pickingMode) {
            showPickerLayout();
        } else {
            showBrowserLayout();
        }

        View hostInfo = view.findViewById(R.id.sftp_host_info);
        // Tapping the host info area toggles between picker and browser.
        hostInfo.setOnClickListener(v -> onPickerButtonClick(v));

        pathNavigator = new AppToolbarBinding(requireContext(), this);
        pathNavigator.bind(binding.pathLayout);

        setupFileList();
        setupSwipeRefresh();
        // Settings are read after the list exists, so the first listing uses the stored
        // visibility.
        loadHiddenSettings();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fileAdapter != null) {
            fileAdapter.release();
        }
    }

    /**
     * Clears a leftover selection and restores the tab colors set in onCreateActionMode;
     * selectionHelper must already exist.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionModeActive = false;
        selectionHelper.onActionModeEnd();
        if (fileAdapter.getSelectedCount() > 0) {
            fileAdapter.clearSelection();
            fileAdapter.notifyDataSetChanged();
        }
        final Activity activity = requireActivity();
        final TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        int accentColor = ThemeUtils.resolveThemeColor(activity, R.attr.colorPrimary);
        tabLayout.setSelectedTabIndicatorColor(accentColor);
        int normalColor = ThemeUtils.resolveThemeColor(activity, R.attr.tabLayoutInactiveTitleColor);
        tabLayout.setTabTextColors(normalColor, accentColor);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    /**
     * Rebuilds menu visibility from the current selection. isDirectory is true unless exactly one
     * entry is selected and it is a file, so two selected files still hide the edit items.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int selectedCount = fileAdapter.getSelectedCount();
        final List<Integer> selectedPositions = fileAdapter.getSelectedPositions();
        boolean isDirectory = selectedPositions.size() == 1 ?
                fileAdapter.getItem(selectedPositions.get(0)).isDirectory() :
                true;
        selectionHelper.updateCount(selectedCount);
        mode.setTitle(getString(R.string.d_selected, selectedCount));

        if (!isTablet) {
            String[] lastEditors = readLastEditors(requireActivity());
            String lastEditor = lastEditors[0];
            String secondToLastEditor = lastEditors[1];
            boolean isSingleSelection = (selectedCount == 1);

            boolean isLocal = false;
            MenuItem item = menu.findItem(R.id.send);
            if (item != null) {
                item.setEnabled(transferController.canTransfer());
                ThemeUtils.tintMenuTitle(requireContext(), item);
            }

            // Without an SSH connection the session is not treated as local.
            if (sftpSession.getSshConnection() != null) {
                isLocal = sftpSession.getSshConnection().getHostType() == HostType.local;
            }
            // Session id 0 hides permissions and allows rename for one entry; other ids allow
            // permissions for one entry and hide rename.
            if (sftpSession.getId() == 0) {
                setPermissionVisible(menu, false);
                setRenameVisible(menu, isSingleSelection);
            } else {
                setPermissionVisible(menu, isSingleSelection);
                setRenameVisible(menu, false);
            }
            // A LocalSftpSession hides all edit, script and put items, and its rename choice below
            // overrides the one set above.
            if (sftpSession instanceof LocalSftpSession) {
                setChangeStorageVisible(menu, isSingleSelection);
                setEditInTerminalVisible(menu, false);
                setEditWith1stVisible(menu, false, lastEditor);
                setEditWith2ndVisible(menu, false, secondToLastEditor);
                setScriptPathVisible(menu, false);
                setPutPathVisible(menu, false);
                // Rename shows here for any selection unless exactly one directory is selected.
                setRenameVisible(menu, !isDirectory);
            } else {
                setChangeStorageVisible(menu, false);
                setEditInTerminalVisible(menu, !isDirectory && !isLocal);
                setEditWith1stVisible(menu, !isDirectory && !isLocal && !TextUtils.isEmpty(lastEditor), lastEditor);
                setEditWith2ndVisible(menu, !isDirectory && !isLocal && !TextUtils.isEmpty(secondToLastEditor), secondToLastEditor);
                // Script path and put path need one selected entry and locked actions.
                setScriptPathVisible(menu, isSingleSelection && actionsLocked);
                setPutPathVisible(menu, isSingleSelection && actionsLocked);
            }
            setCopyPathVisible(menu, isSingleSelection);

        } else {
            // On tablets only the send button state is updated; the menu is left as it is.
            selectionHelper.setSendEnabled(transferController.canTransfer());
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasReturnedFromChooser) {
            hasReturnedFromChooser = false;
        }

        // The host list is reloaded on each resume while picking, so edits made elsewhere appear.
        if (pickingMode) {
            presenter.reload(actionsLocked);
        }
    }

    @Override
    public void onStop() {
        // Ends the selection before stopping, so no action mode stays open over a stopped screen.
        clearSelection();
        super.onStop();
    }

    /**
     * Stores the mode before switching the layout; both layout methods return early while the
     * fragment is detached.
     */
    public void setPickingMode(boolean isPicking) {
        pickingMode = isPicking;
        if (isPicking) {
            showPickerLayout();
        } else {
            showBrowserLayout();
        }
    }

    public void setActionsLocked(boolean actionsLocked) {
        this.actionsLocked = actionsLocked;
    }

    /**
     * Ignored while detached. A null collection empties the list, and the view scrolls back to the
     * top.
     */
    public void setEntries(Collection<FileEntry> newEntries) {
        if (!isAdded()) return;
        entries.clear();
        if (newEntries != null) {
            entries.addAll(newEntries);
        }

        if (fileAdapter != null) {
            fileAdapter.clearItems();
            binding.filesRecyclerView.scrollToPosition(0);
            fileAdapter.setLoaded(true);
            fileAdapter.notifyDataSetChanged();
            int count = fileAdapter.getSelectedCount();
            // An active action mode left with no selected entries after the refresh is ended.
            if (count == 0 && actionModeActive) {
                clearSelection();
            }
        }
    }

    public void setHostSelectionListener(HostSelectionFragment.HostSelectListener listener) {
        this.hostSelectionListener = listener;
    }

    /**
     * Long pressing a remote host opens it for editing; other items and host types are ignored.
     */
    @Override
    public void onItemLongClickAction(ListItem item) {
        if (!(item instanceof HostContainer)) return;

        final Host host = ((HostContainer) item).getHost();
        if (host.getHostType() != HostType.remote) return;

        openRemoteHostFragment(host);
    }

    /**
     * Shows the browser, stores the session and installs the listener below, which drives path and
     * listing replies. The home path request at the end starts the chain.
     */
    public void attachSftpSession(SftpSession session) {
        setPickingMode(false);
        sftpSession = session;
        OnLibTermiusSftpSessionActionListener listener = new OnLibTermiusSftpSessionActionListener() {

            // An empty directory name is passed on to handleError, which then re-lists; otherwise
            // the progress dialog closes and the remove dialog shows the error.
            private void handleRmDir(String directory, FragmentActivity activity, View.OnClickListener dialogListener, String errorMessage) {
                if (TextUtils.isEmpty(directory)) {
                    handleError(directory);
                } else {
                    if (progressDialog.isVisible()) {
                        progressDialog.dismissAllowingStateLoss();
                    }
                    dialogFactory.showRemoveDialog(activity, dialogListener, directory, errorMessage, DialogFactory.ActionType.remove);
                }
            }

            // rm, mkdir, rename and chmod replies share handleError: an empty message re-lists,
            // any other text is shown.
            private void handleRm(String errorMessage) {
                handleError(errorMessage);
            }

            private void handleMkDir(String errorMessage) {
                handleError(errorMessage);
            }

            private void handleRename(String errorMessage) {
                handleError(errorMessage);
            }

            // Stores the home path and starts the session's history from it before asking for the
            // channel path and the real current path.
            private void handleHomePath(String homePath) {
                SftpFragment2.this.homePath = homePath;
                ((com.valmenex.termius.libtermius.wrappers.sftp.SftpManager) sftpSession).initHistory(SftpFragment2.this.homePath);
                sftpSession.getChannelPath();
                sftpSession.getRealCurrentPath();
            }

            // Replies after the fragment detaches are dropped. A non-null path updates the stored
            // path, the session and the helper; a null path keeps the old one.
            private void handlePath(String response) {
                if (!isAdded()) return;
                if (response != null) {
                    currentPath = response;
                    sftpSession.setCurrentPath(currentPath);
                    selectionHelper.setPath(currentPath);
                }
                // A pending directory is cleared before the cd, so the next path reply lists
                // instead of entering it again.
                if (pendingDirectory != null) {
                    String directory = pendingDirectory;
                    pendingDirectory = null;
                    String newPath = response == null ? "" : response;
                    // Avoids a double separator at root: "/" with "etc" gives "/etc", while
                    // "/home/u" with "etc" gives "/home/u/etc".
                    if ((File.separator).equals(newPath)) {
                        sftpSession.cd(newPath.concat(directory));
                    } else {
                        sftpSession.cd(newPath.concat(File.separator).concat(directory));
                    }
                } else {
                    // Without a pending directory the path reply lists the directory behind a
                    // progress dialog.
                    progressDialog.show(getChildFragmentManager());
                    sftpSession.ls(visibilityMode);
                }
            }

            private void handleChangeModeResult(String error) {
                handleError(error);
            }

            // A failed listing drops any pending directory and steps back in history, or goes up
            // one level when there is no history to go back to.
            private void handleLs(String error, List<FileEntry> response) {
                if (!isAdded()) return;
                if (!TextUtils.isEmpty(error)) {
                    // Only this exact error text shows a toast; every listing error takes the same
                    // recovery below.
                    if (error.equals("LS error: 3"))
                        Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
                    pendingDirectory = null;
                    if (sftpSession.hasBackwardHistory()) {
                        sftpSession.cdBackward();
                    } else {
                        pendingDirectory = "..";
                        sftpSession.getRealCurrentPath();
                    }
                } else {
                    // A good listing fills the list, closes the progress dialog, stops the refresh
                    // spinner and updates the helper's current and home paths.
                    setEntries(response);
                    if (progressDialog.isVisible()) {
                        progressDialog.dismissAllowingStateLoss();
                        binding.fileListLayout.setVisibility(View.VISIBLE);
                    }
                    binding.swipeRefreshLayout.setRefreshing(false);
                    selectionHelper.setPaths(currentPath, homePath);
                    // The root directory is shown as "Root" in the path bar; any other path is
                    // shown as it is.
                    if ("/".equals(currentPath)) {
                        pathNavigator.setPath("Root");
                    } else {
                        pathNavigator.setPath(currentPath);
                    }
                }
            }

            // A message is shown as a long toast and closes a visible progress dialog while
            // attached; an empty message means success and re-lists the directory.
            private void handleError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    if (progressDialog.isVisible() && isAdded()) {
                        progressDialog.dismissAllowingStateLoss();
                        binding.fileListLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    sftpSession.ls(visibilityMode);
                }
            }

            // Session errors go to the parent fragment, cast to SftpFragment; with no parent
            // nothing happens.
            @Override
            public void onError(int errorCode) {
                SftpFragment parentFragment = (SftpFragment) getParentFragment();
                if (parentFragment == null) {
                    return;
                }

                parentFragment.onSessionError(SftpFragment2.this, sftpSession.getSshConnection());
            }

            // For a file that is not the last, the session is asked to move on to the next one in
            // its list.
            public void onFileTransferred(int result, boolean isLast) {
                if (isLast) {
                    // The transfer dialog is closed and the controller released only while the
                    // dialog is showing.
                    if (transferController.getTransferDialog() != null && transferController.getTransferDialog().isShowing()) {
                        ((com.valmenex.termius.libtermius.wrappers.sftp.SftpManager) session).endOfTransferring();
                        if (transferController.getTransferDialog() != null) {
                            transferController.getTransferDialog().dismiss();
                        }
                        transferController.onTransferFinished();
                        transferController.release();
                    }
                    // The result is the transfer's direction; a failed file ends in onError instead.
                    transferController.showTransferSuccess(SftpFragment2.this);
                    return;
                }

                ((com.valmenex.termius.libtermius.wrappers.sftp.SftpManager) session).transferNextFileFromList(result);
            }

            // Each size reply is handed back to the session to build its list of files to put.
            @Override
            public void onRequestSizeExecuted(int callBackNum, boolean isLast, String destPath, long fileSize) {
                ((com.valmenex.termius.libtermius.wrappers.sftp.SftpManager) session).preparePutList(callBackNum, isLast, destPath, fileSize);
            }

            // For a local list the prepared entries go to removePreparedEntries; otherwise they
            // are transferred to destPath.
            @Override
            public void onFilesListPrepared(int callBackNum, boolean isLocal, boolean isLast, String destPath, List filesInfo) {
                if (isLocal) {
                    ((com.valmenex.termius.libtermius.wrappers.sftp.SftpManager) session).removePreparedEntries(filesInfo);
                } else {
                    ((com.valmenex.termius.libtermius.wrappers.sftp.SftpManager) session).transferEntries(callBackNum, destPath, filesInfo);
                }
            }

            // Each reply below returns when the activity is gone or finishing, then handles the
            // result on the UI thread.
            @Override
            public void onRmRequestFinished(@NonNull String errorMessage, @NonNull String folderName) {
                final FragmentActivity activity = SftpFragment2.this.getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.runOnUiThread(() -> handleRm(errorMessage));
            }

            @Override
            public void onRmDirRequestFinished(@NonNull String errorMessage, @NonNull String directory, @NonNull View.OnClickListener dialogListener) {
                final FragmentActivity activity = SftpFragment2.this.getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.runOnUiThread(() -> handleRmDir(directory, activity, dialogListener, errorMessage));
            }

            @Override
            public void onMkDirRequestFinished(@NonNull String errorMessage) {
                final FragmentActivity activity = SftpFragment2.this.getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.runOnUiThread(() -> handleMkDir(errorMessage));
            }

            @Override
            public void onRenameRequestFinished(@NonNull String errorMessage) {
                final FragmentActivity activity = SftpFragment2.this.getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.runOnUiThread(() -> handleRename(errorMessage));
            }

            @Override
            public void onChangeModeRequestFinished(@Nullable String errorMessage) {
                final FragmentActivity activity = SftpFragment2.this.getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.runOnUiThread(() -> handleChangeModeResult(errorMessage));
            }

            @Override
            public void onGetHomePathRequestFinished(@Nullable String response) {
                final FragmentActivity activity = SftpFragment2.this.getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.runOnUiThread(() -> handleHomePath(response));
            }

            @Override
            public void onGetPathRequestFinished(@Nullable String response) {
                final FragmentActivity activity = SftpFragment2.this.getActivity();
                // Unlike the other replies, this path reply is still handled while the activity is
                // finishing; handlePath returns if the fragment is detached.
                if (activity == null) return;
                activity.runOnUiThread(() -> handlePath(response));
            }

            @Override
            public void onLsRequestFinished(@NonNull List response, @Nullable String error) {
                final FragmentActivity activity = SftpFragment2.this.getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.runOnUiThread(() -> handleLs(error, response));
            }

            // Shows the message in a dialog whose Close button is reported as a session error with
            // code -1.
            @Override
            public void showErrorMessage(String error) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
                MergeIssueDialog mergeIssueDialog = new MergeIssueDialog(builder);
                mergeIssueDialog.setMessage(error)
                        .setNegativeButton(R.string.close, (dialog, which) -> onDialogCancel(dialog, which))
                        .create()
                        .show();
            }

            private void onDialogCancel(DialogInterface dialog, int which) {
                onError(-1);
            }

            // A file URI from a finished transfer goes to the transfer controller, and may be
            // null.
            @Override
            public void onTransferredUriReady(@Nullable Uri fileUri) {
                transferController.onUriReady(fileUri);
            }
        };
        ((com.valmenex.termius.libtermius.wrappers.sftp.SftpManager) session).setLibTermiusSftpActionListener(listener);
        // The helper is created on the first attach, and only once a view exists; without a view
        // the method returns before the home path request, so nothing is listed.
        if (selectionHelper == null) {
            final View view = getView();
            if (view == null) return;
            selectionHelper = new SelectionHelper(requireActivity(),
                    (ViewGroup) binding.fileListLayout.getParent().getParent(),
                    hostInfoHeader,
                    createDialogListener(),
                    sftpSession);
            selectionHelper.attachAdapter(fileAdapter);
        } else {
            // A later attach rebinds the helper to the new session and blanks the path bar until
            // the new path arrives.
            selectionHelper.attachSession(sftpSession);
            pathNavigator.setPath("");
        }
        sftpSession.requestHomePath();
        // The connecting dialog closes once the home path request has been made, before the reply
        // arrives.
        dismissConnectingDialog();
    }

    private void setChangeStorageVisible(Menu menu, boolean visible) {
        MenuItem item = menu.findItem(R.id.change_storage_class);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * A path bar request goes straight to the session as a cd.
     */
    @Override
    public void changeDirectory(String directory) {
        sftpSession.cd(directory);
    }

    public void setTransferController(TransferController transfer) {
        transferController = transfer;
    }

    /**
     * Stores the mode and re-lists at once when a session exists; without one the mode waits for
     * the next listing.
     */
    public void setVisibilityMode(VisibilityMode visibilityMode) {
        this.visibilityMode = visibilityMode;
        if (sftpSession != null) {
            sftpSession.ls(visibilityMode);
        }
    }

    private void setCopyPathVisible(Menu menu, boolean visible) {
        MenuItem item = menu.findItem(R.id.copy_path);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    private void setEditInTerminalVisible(Menu menu, boolean visible) {
        MenuItem item = menu.findItem(R.id.edit_in_terminal);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    private void setEditWith1stVisible(Menu menu, boolean visible, String title) {
        MenuItem item = menu.findItem(R.id.edit_with_1st_editor);
        if (item != null) {
            item.setTitle("Edit with " + title);
            item.setVisible(visible);
        }
    }

    /**
     * Handles a long press: in the picker it goes to the presenter unless actions are locked, and
     * in the browser it starts or extends a selection.
     */
    @Override
    public boolean onDragLocation(int index, Point point, StateChangeListener listener) {
        if (pickingMode) {
            if (actionsLocked) return false;
            presenter.onItemLongClick(index);
            return true;
        }

        FileEntry entry = fileAdapter.getItem(index);
        // The parent row cannot be selected, so a long press on it is not taken.
        boolean isParentDir = entry.getName().equals("..");
        if (isParentDir) return false;
        long animationDuration = 300;
        fileAdapter.setAnimationDuration(animationDuration);
        // The first long press starts the action mode and marks it as just requested.
        if (!actionModeActive) {
            actionModeRequested = true;
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(this);
        }
        boolean state = fileAdapter.toggleSelection(index);
        if (state) {
            listener.onStateChanged(fileAdapter.isSelected(index), animationDuration);
            // The mode ends only when no entry is selected and it was not just requested;
            // otherwise the menu is rebuilt and the flag cleared, so the first long press always
            // keeps its mode.
            if (fileAdapter.getSelectedCount() == 0 && !actionModeRequested) {
                actionMode.finish();
            } else {
                actionMode.invalidate();
                actionModeRequested = false;
            }
        }

        return true;
    }

    /**
     * Remote hosts are opened through the presenter, groups filter the list, and the remaining
     * item types open the local picker, the S3 picker or the new-host screen.
     */
    @Override
    public void onItemClickAction(ListItem item) {
        if (item instanceof HostContainer) {
            final Host host = ((HostContainer) item).getHost();
            if (host.getHostType() == HostType.remote) {
                presenter.onHostClick(host.getId());
            }
        } else if (item instanceof GroupItem) {
            GroupItem groupItem = (GroupItem) item;
            long folderId = groupItem.getGroup().getIdInDatabase();
            presenter.filterByParent(folderId);
        } else if (item instanceof SshKeyItemsAdapter) {
            openLocalPicker();
        } else if (item instanceof ButtonItem) {
            openS3Picker();
        } else if (item instanceof DividerContainer) {
            openDefaultFragment();
        }
    }
}
