/*
 * Runs the SFTP section's two file lists and the session behind each one. The panels, sessions and
 * hosts arrays share one index per list. Picking a host in a list calls openHost, which closes
 * that list's old session and then opens a bucket, the app's private folder or an SSH host.
 * Callbacks from a remote connection post to the main thread, and they act only while the list's
 * slot still holds their own session or session id. A lifecycle callback gives a kept session to a
 * list whose view is created again, and it runs a host open that arrived before the first list had
 * a view. onCreate must run first, because it fills the panels array that every other method
 * reads.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.amazonaws.services.s3.AmazonS3Client;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sftp.TransferController;
import com.valmenex.termius.libtermius.wrappers.LoggingUtils;
import com.valmenex.termius.libtermius.wrappers.PrivateFileSystemSessionTransport;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionTransport;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpSessionTransport;

import java.io.File;

import app.di.DependencyContainer;
import app.di.ServiceLocator;
import app.onboarding.screens.ToolbarController;
import aws.S3ClientFactory;
import connection.ConnectionType;
import contracts.ProxyEditorContract;
import dalvorio.HostLabelFormatter;
import hosttypes.HostType;
import listeners.OnClientStateChanged;
import s3.S3SftpSession;
import sessions.LocalSftpSession;
import terminal.TerminalSession;

/**
 * The SFTP section: two file lists, side by side on a tablet and as two tabs on a phone. Each
 * list picks what it shows (a saved host, the device's storage or a cloud bucket); the section
 * opens the session for it, an SFTP session over SSH or the app's private storage, attaches it to
 * the list, and gives each list a transfer controller that sends to the other one. A host connects
 * as a terminal does: the connection flow asks for its key and password.
 */
public class SftpFragment extends Fragment implements ProxyEditorContract {

    /**
     * The size of every per-list array and the page count. Each list's transfer target is
     * (position + 1) % PANELS, so with two lists each one sends to the other.
     */
    private static final int PANELS = 2;

    /**
     * Filled in onCreate, either with the fragments the child manager restored or with new ones,
     * so the same instances receive listeners and sessions.
     */
    private final SftpFragment2[] panels = new SftpFragment2[PANELS];
    /**
     * What each list shows, kept while the section is away from the screen.
     */
    private final SftpManager[] sessions = new SftpManager[PANELS];
    /**
     * The host each list shows. titleOf reads it for the tab title, and null shows the
     * choose-connection text.
     */
    private final Host[] hosts = new Host[PANELS];
    /**
     * Sessions report from their own threads, so their callbacks post through this before they
     * touch the arrays or the panels.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HostLabelFormatter labelFormatter = new HostLabelFormatter();
    private ViewPager pager;
    private PanelsAdapter adapter;
    private TabLayout tabLayout;
    /**
     * A host id asked for before the first list had a view. The lifecycle callback clears it and
     * opens the host once that view is created.
     */
    private Long pendingHostId;

    /**
     * Runs for every child fragment's view. positionOf filters out fragments that are not one of
     * the two lists.
     */
    private final FragmentManager.FragmentLifecycleCallbacks panelViewCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                                                  @NonNull View v, @Nullable Bundle savedInstanceState) {
                    // -1 means the fragment is not one of the lists, so nothing is done.
                    int position = positionOf(f);
                    if (position < 0) {
                        return;
                    }
                    // A session kept from before the section was shown again goes to the new list.
                    if (sessions[position] != null && panels[position].getSftpSessionValue() == null) {
                        // The posted step checks again, because the session may be closed or the
                        // list detached before it runs.
                        mainHandler.post(() -> {
                            if (sessions[position] != null && panels[position].isAdded()) {
                                panels[position].attachSftpSession(sessions[position]);
                                panels[position].showHostHeader(hosts[position]);
                            }
                        });
                    }
                    // Only the first list takes the pending host, as openSftpForHost always opens
                    // in list 0.
                    if (position == 0 && pendingHostId != null) {
                        long hostId = pendingHostId;
                        pendingHostId = null;
                        // By the time this runs, list 0 has a view, so openSftpForHost passes its
                        // view check instead of storing the id again.
                        mainHandler.post(() -> openSftpForHost(hostId));
                    }
                }
            };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int position = 0; position < PANELS; position++) {
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<item id>", and the
            // item id is the position by default. Reusing the restored fragment keeps the panels
            // array pointing at the fragments the pager actually shows.
            Fragment restored = getChildFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.sftp_panels + ":" + position);
            panels[position] = restored instanceof SftpFragment2 ? (SftpFragment2) restored : new SftpFragment2();
        }
        // This is a second loop because each TransferController needs the other list, which has to
        // exist already. List 0 needs panels[1] before it is filled.
        for (int position = 0; position < PANELS; position++) {
            final int panel = position;
            panels[position].setHostSelectionListener(host -> openHost(panel, host));
            // Position 0 gets panels[1], and position 1 gets panels[(1 + 1) % 2] = panels[0].
            panels[position].setTransferController(new TransferController(panels[(position + 1) % PANELS]));
        }
        // false limits the callbacks to direct children, which is where the lists live.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(panelViewCallbacks, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sftp_container, container, false);
        pager = view.findViewById(R.id.sftp_panels);
        // The tablet flag decides the page width, so that both lists fit on one screen.
        adapter = new PanelsAdapter(getChildFragmentManager(), getResources().getBoolean(R.bool.isTablet));
        pager.setAdapter(adapter);
        // The tab strip belongs to the activity, so it is shown only while this section is
        // started.
        tabLayout = requireActivity().findViewById(R.id.tabLayout);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Takes the hub's bottom bar over with nothing to show, so each list's own bar shows.
        new ToolbarController().attach(requireActivity());
        // On a phone the activity's tabs switch between the lists; a tablet shows both.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            tabLayout.setupWithViewPager(pager);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hidden on stop on both phone and tablet, so other sections do not show the lists' tabs.
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The methods below check pager and adapter for null, because both are gone between
        // onDestroyView and the next onCreateView.
        pager = null;
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getChildFragmentManager().unregisterFragmentLifecycleCallbacks(panelViewCallbacks);
        // The sessions outlive a switch to another section, not the screen.
        if (getActivity() == null || getActivity().isFinishing()) {
            for (int position = 0; position < PANELS; position++) {
                closeSession(position);
            }
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.nav_sftp;
    }

    /**
     * The list shown handles Back first; true when the section should be left.
     */
    public boolean handleBackPressed() {
        // With no pager there is no current page, so Back goes to the first list.
        int position = pager != null ? pager.getCurrentItem() : 0;
        // A list that is not added cannot handle Back, so the section is left.
        return !panels[position].isAdded() || panels[position].handleBackPressed();
    }

    /**
     * Opens the saved host in the first list.
     */
    public void openSftpForHost(long hostId) {
        // An unknown id does nothing and leaves any pending id as it was.
        Host host = DependencyContainer.getInstance().getHostsRepository().getHostById(hostId);
        if (host == null) {
            return;
        }
        // Only one id is kept, so a later call before the view exists replaces an earlier one.
        if (panels[0].getView() == null) {
            pendingHostId = hostId;
            return;
        }
        if (pager != null) {
            pager.setCurrentItem(0);
        }
        panels[0].onHostOpen(host);
    }

    /**
     * A session of a file list in this screen failed: a transfer under way stops, the list lets go
     * of it and offers the connections again. Sessions report from their own threads.
     */
    public void onSessionError(SftpFragment2 fileList, Connection connection) {
        // Everything runs on the main thread, because the session calls this from its own thread.
        mainHandler.post(() -> {
            int position = positionOf(fileList);
            if (position >= 0) {
                closeSession(position);
                hosts[position] = null;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Both lists end their transfers, since a transfer from either list may involve the
            // failed session.
            for (SftpFragment2 panel : panels) {
                panel.endTransfer();
            }
            // These steps run even when the list is not one of the panels, which is position -1.
            fileList.dismissConnectingDialog();
            fileList.releaseSftpSession();
            fileList.setPickingMode(true);
            if (isAdded()) {
                // A null connection puts an empty host name in the message.
                Toast.makeText(requireContext(), getString(R.string.sftp_session_error,
                        connection != null ? connection.getHost() : ""), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Matches by identity and returns -1 for any other fragment.
     */
    private int positionOf(Fragment fragment) {
        for (int position = 0; position < PANELS; position++) {
            if (panels[position] == fragment) {
                return position;
            }
        }
        return -1;
    }

    /**
     * The list at the position shows the host from now on; the session it had is closed.
     */
    private void openHost(int position, Host host) {
        // Closing first empties the slot, so late callbacks of the old session fail their
        // sessions[position] == session check.
        closeSession(position);
        hosts[position] = host;
        if (adapter != null) {
            // Refreshes the tab titles, which getPageTitle takes from hosts.
            adapter.notifyDataSetChanged();
        }
        // The bucket wrapper is tested before the host type, so a bucket never reaches the local
        // or remote branches.
        if (host instanceof HostBucketWrapper) {
            openBucket(position, (HostBucketWrapper) host);
        } else if (host.getHostType() == HostType.local) {
            openPrivateStorage(position, host);
        } else {
            openRemoteHost(position, host);
        }
    }

    /**
     * The app's private folder, which the local session shows under the id 0. A folder picked
     * with the system's folder picker has no session that shows it.
     */
    private void openPrivateStorage(int position, Host host) {
        String path = host.getLocalProperties() != null ? host.getLocalProperties().getLocalPath() : null;
        // A content: URI path cannot be shown. The list forgets the host and goes back to picking
        // a connection.
        if (path != null && path.startsWith(ContentResolver.SCHEME_CONTENT + ":")) {
            hosts[position] = null;
            panels[position].setPickingMode(true);
            Toast.makeText(requireContext(), R.string.sftp_folder_not_supported, Toast.LENGTH_LONG).show();
            return;
        }
        // The folder is files/private, created when it is missing. If it cannot be created, the
        // failure takes the same path as a session error.
        File folder = new File(requireContext().getFilesDir(), "private");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            onSessionError(panels[position], host);
            return;
        }
        // Local and bucket sessions both use id 0. Remote sessions get their own id, which their
        // cancel checks compare against.
        SftpManager session = new SftpManager(new PrivateFileSystemSessionTransport(), 0, host);
        sessions[position] = session;
        panels[position].attachSftpSession(session);
    }

    /**
     * A cloud storage bucket, reached with the keys and region it was picked with.
     */
    private void openBucket(int position, HostBucketWrapper host) {
        HostBucketWrapper.S3Connection s3 = host.getS3Connection();
        // The client is built from the keys, region and bucket stored with the picked wrapper.
        AmazonS3Client client = S3ClientFactory.create(s3.getAccessKey(), s3.getSecretKey(), s3.getRegion());
        SftpManager session = new LocalSftpSession(new S3SftpSession(client, s3.getBucket()), 0, host, client,
                s3.getBucket().getName());
        sessions[position] = session;
        panels[position].attachSftpSession(session);
    }

    private void openRemoteHost(int position, Host host) {
        // Without SSH properties there is nothing to connect with, so the list is reset at once.
        if (host.getSshProperties() == null) {
            onSessionError(panels[position], host);
            return;
        }
        // The group's settings are merged into the host before the options below read it.
        TerminalConnectionManager.mergeGroupConfig(host);
        // This id is unique to the attempt. Cancel and retry callbacks use it to tell whether the
        // slot still holds this attempt.
        int sessionId = SessionManager.getInstance().allocateNextSftpSessionId();
        SftpFragment2 panel = panels[position];
        // A one-element array, so the transport callbacks below can reach options, which is
        // created inside this same expression.
        SshOptions[] options = new SshOptions[1];
        options[0] = new SshOptions(host, new SshOptions.LibTermiusResultListener() {
            @Override
            public void onCancel() {
                // The slot may already hold a newer session, so only a matching id is closed and
                // its list reset.
                mainHandler.post(() -> {
                    if (sessions[position] != null && sessions[position].getId() == sessionId) {
                        closeSession(position);
                        panel.dismissConnectingDialog();
                        panel.setPickingMode(true);
                    }
                });
            }

            @Override
            public void onSetIdentity(com.server.auditor.ssh.client.models.Identity identity) {
                // Setting an identity, a passphrase, a connected chain, a connection type or
                // snippet variables each ends this attempt the same way a cancel does.
                onCancel();
            }

            @Override
            public void onSetPassphrase(String passphrase) {
                onCancel();
            }

            @Override
            public void onChainConnected(Integer hostChainSessionId, int localPort) {
                onCancel();
            }

            @Override
            public void onRetry(Integer chainedSessionId) {
                // A retry goes through openHost again, which closes this session and allocates a
                // fresh id.
                mainHandler.post(() -> openHost(position, host));
            }

            @Override
            public void onConnectionTypeSelected(ConnectionType connectionType, int port, boolean isLocal,
                                                 String startupSnippetVariablesMap) {
                onCancel();
            }

            @Override
            public void onStartupSnippetVariablesChanged() {
                onCancel();
            }
        }, sessionId, true);
        SftpSessionTransport transport = new SftpSessionTransport(options[0]);
        SftpManager session = new SftpManager(transport, sessionId, host) {
            @Override
            public TerminalSession getTerminalSession() {
                // Looked up at call time, so a terminal opened after the SFTP session is still
                // found.
                return terminalSessionOf(host);
            }
        };
        transport.setOnClientStateChanged(new OnClientStateChanged() {
            @Override
            public void onConnected() {
                mainHandler.post(() -> {
                    // Identity comparison, so a transport that was replaced or closed is ignored.
                    if (sessions[position] == session) {
                        options[0].onSuccess();
                        // A detached list skips the attach. The session stays in the slot, and the
                        // lifecycle callback attaches it when the list's view is created again.
                        if (panel.isAdded()) {
                            panel.attachSftpSession(session);
                        }
                    }
                });
            }

            @Override
            public void onDisconnected() {
                mainHandler.post(() -> {
                    if (sessions[position] == session) {
                        // A drop after connecting goes through onSessionError, which closes the
                        // session and offers the connections again.
                        onSessionError(panel, host);
                    }
                });
            }

            @Override
            public void onFailed(int failType, int exitStatus, String exception) {
                mainHandler.post(() -> {
                    if (sessions[position] == session) {
                        // The transport's log entries are formatted and handed to the connection
                        // options as the failure text.
                        options[0].onFailed(LoggingUtils.Formatting.INSTANCE.formatEntries(transport.getLogger().getLogs()));
                        sessions[position] = null;
                        hosts[position] = null;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        panel.dismissConnectingDialog();
                        panel.setPickingMode(true);
                        transport.dispose();
                    }
                });
            }
        });
        // Stored before connect, so the callbacks' sessions[position] == session checks match this
        // attempt.
        sessions[position] = session;
        // The dialog's cancel is tied to this position and session id, so a stale dialog cannot
        // close a newer session.
        panel.showConnectingDialog(host.getUri(), sessionId, connectionId -> cancelConnecting(position, sessionId), true);
        transport.connect();
    }

    /**
     * The host's open terminal session, which Edit in terminal types into, looked up when it is
     * chosen; null when it has none.
     */
    private static TerminalSession terminalSessionOf(Host host) {
        for (ActiveConnection connection : SessionManager.getInstance().getActiveTerminalConnection()) {
            // Compared as boxed Long values. The first active terminal connection of the host
            // wins.
            if (Long.valueOf(host.getId()).equals(connection.getHostId())) {
                return SessionManager.getInstance().getTerminalSession((int) connection.getId());
            }
        }
        return null;
    }

    private void cancelConnecting(int position, int sessionId) {
        // While the connection flow has a request open for this id, such as a prompt for a key or
        // password, cancel goes through the flow. Otherwise the session is closed directly, if the
        // slot is still this attempt's.
        if (ServiceLocator.getConnectionFlowManager().getRequest(sessionId) != null) {
            ServiceLocator.getConnectionFlowManager().cancel(sessionId);
        } else if (sessions[position] != null && sessions[position].getId() == sessionId) {
            closeSession(position);
            panels[position].setPickingMode(true);
        }
    }

    private void closeSession(int position) {
        // The slot is cleared before teardown, so callbacks of this session no longer match it.
        SftpManager session = sessions[position];
        sessions[position] = null;
        if (session == null) {
            return;
        }
        FileSystemSessionTransport transport = session.getFileSystemSession();
        // Errors from cancel or disconnect are dropped so that dispose still runs.
        try {
            transport.cancelTransferring();
            transport.disconnect();
        } catch (Exception ignored) {
            // the session is gone either way
        }
        transport.dispose();
    }

    private CharSequence titleOf(int position) {
        Host host = hosts[position];
        if (host == null) {
            return getString(R.string.sftp_choose_connection);
        }
        // With an alias the formatted label is shown, otherwise the host address.
        return host.getAlias() != null ? labelFormatter.formatLabel(host) : host.getHost();
    }

    private final class PanelsAdapter extends FragmentPagerAdapter {

        private final boolean isTablet;

        PanelsAdapter(FragmentManager fragmentManager, boolean isTablet) {
            super(fragmentManager);
            this.isTablet = isTablet;
        }

        @Override
        public int getCount() {
            return PANELS;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return panels[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleOf(position);
        }

        @Override
        public float getPageWidth(int position) {
            // On a tablet each page takes 1/2 of the pager, so both lists show side by side. On a
            // phone each page is full width.
            return isTablet ? 1f / PANELS : 1f;
        }
    }
}
