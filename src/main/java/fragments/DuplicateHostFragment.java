/*
 * Host form that duplicates an existing connection. Once the view exists, the draft's id is set to
 * -1. On save, after validation, it nulls the proxy id and the ids of identities that are not
 * visible in the enabled SSH and Telnet sections, then saves. Visible identities keep their ids.
 */
package fragments;

import calteria.TelnetEditorFragment;
import calteria.SshConfigEditorFragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import hostform.HostFormArguments;
import hostform.HostFormFragment;

public final class DuplicateHostFragment extends HostFormFragment {

    public static final Factory FACTORY = new Factory();

    /**
     * Precondition: the proxy must be non-null, because getProxy is dereferenced directly;
     * clearProxyId checks this first.
     */
    private final boolean isProxyIdentityHidden(SshProperties sshProperties) {
        boolean z;
        if (sshProperties.getProxy().getIdentity() != null &&
                !sshProperties.getProxy().getIdentity().isVisible()) {
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    /**
     * A null properties object or a null identity counts as not hidden.
     */
    private final boolean isSshIdentityHidden(SshProperties sshProperties) {
        boolean z = false;
        if (sshProperties != null) {
            Identity identity = sshProperties.getIdentity();
            if (identity != null && !identity.isVisible()) {
                z = true;
            }
        }
        return z;
    }

    private final boolean hasProxy(SshProperties sshProperties) {
        // Null properties count as having no proxy.
        return (sshProperties != null ? sshProperties.getProxy() : null) != null;
    }

    private final boolean isTelnetIdentityHidden(TelnetProperties telnetProperties) {
        boolean z = false;
        if (telnetProperties != null) {
            Identity identity = telnetProperties.getIdentity();
            if (identity != null && !identity.isVisible()) {
                z = true;
            }
        }
        return z;
    }

    private final void clearPendingId() {
        getHostDraft().id = -1L;
    }

    /**
     * Convenience entry that forwards to FACTORY.create.
     */
    public static Fragment newInstance(Connection connection) {
        return FACTORY.create(connection);
    }

    private final void clearProxyIdentityId(SshProperties sshProperties) {
        if (isProxyIdentityHidden(sshProperties))
            sshProperties.getProxy().getIdentity().setId(null);
    }

    private final void clearSshIdentityId(SshProperties sshProperties) {
        if (isSshIdentityHidden(sshProperties))
            sshProperties.getIdentity().setId(null);
    }

    private final void clearTelnetIdentityId(TelnetProperties telnetProperties) {
        if (isTelnetIdentityHidden(telnetProperties))
            telnetProperties.getIdentity().setId(null);
    }

    /**
     * The proxy's own id is cleared whenever a proxy exists, but its identity id is cleared only
     * when that identity is hidden.
     */
    private final void clearProxyId(SshProperties sshProperties) {
        if (hasProxy(sshProperties)) {
            sshProperties.getProxy().setId(null);
            clearProxyIdentityId(sshProperties);
        }
    }

    private final void clearHiddenIdentities() {
        clearSshHiddenIdentities();
        clearTelnetHiddenIdentities();
    }

    private final void clearSshHiddenIdentities() {
        SshProperties sshProperties;
        SshConfigEditorFragment sshEditor = getSshEditor();
        // Absent or disabled sections are skipped, so their cached properties keep their ids.
        if (sshEditor != null && sshEditor.isSectionEnabled()) {
            sshProperties = sshEditor.getCachedProperties();
            clearSshIdentityId(sshProperties);
            clearProxyId(sshProperties);
        }
    }

    private final void clearTelnetHiddenIdentities() {
        TelnetProperties telnetProperties;
        TelnetEditorFragment telnetEditor = getTelnetEditor();
        if (telnetEditor != null && telnetEditor.isSectionEnabled()) {
            telnetProperties = telnetEditor.getCachedProperties();
            clearTelnetIdentityId(telnetProperties);
        }
    }

    @Override
    protected void onSaveHost() {
        // Invalid input returns before any id is cleared, so a rejected save leaves the cached
        // properties unchanged.
        if (!validateFields()) {
            return;
        }
        clearHiddenIdentities();
        saveHost();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class has set up the view.
        clearPendingId();
    }

    @Override
    public int getTitleResId() {
        return R.string.duplicate;
    }

    public static final class Factory {

        private Factory() {
        }

        /**
         * Attaches the connection to the new fragment as arguments through HostFormArguments and
         * returns the result.
         */
        public final Fragment create(Connection connection) {
            DuplicateHostFragment fragment = new DuplicateHostFragment();
            return HostFormArguments.Companion.withConnection(fragment, connection);
        }
    }

}
