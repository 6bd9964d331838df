/*
 * Matches the typed text against one regular expression, checks the port's range, builds an
 * unsaved host from the hostname with the optional user and port, queues a terminal session for it
 * and then tells the callback. The keyboard's Go action and the button both run the same connect
 * step. The input view is cleared in onDestroyView, so connect runs only while the view exists.
 */
package quickconnect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import contracts.ProxyEditorContract;

/**
 * Connects over SSH to an address typed in the form "ssh user@hostname -p port" (the "ssh", the user
 * and the port may be left out; "user@hostname:port" works too) without saving a host.
 */
public class QuickConnectFragment extends Fragment implements ProxyEditorContract {

    /**
     * Groups: 1 the user before "@", 2 the hostname or a bracketed address such as "[::1]", 3 a
     * port after ":", 4 a port after "-p". For example "ssh root@host1 -p 2222" gives root, host1,
     * no group 3, and 2222.
     */
    private static final Pattern ADDRESS = Pattern.compile(
            "^\\s*(?:ssh\\s+)?(?:([^@\\s]+)@)?([^@\\s:]+|\\[[^\\]]+\\])(?::(\\d{1,5}))?(?:\\s+-p\\s*(\\d{1,5}))?\\s*$");

    public interface Callback {
        void onConnected(Connection connection);

        void onConnectionFailed(int sshConfigId, Connection connection);
    }

    private Callback callback;
    private EditText addressInput;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quick_connect_screen, container, false);
        addressInput = view.findViewById(R.id.quick_connect_input);
        // Returning true consumes the Go action; any other action goes on to the default handling.
        addressInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                connect();
                return true;
            }
            return false;
        });
        view.findViewById(R.id.quick_connect_button).setOnClickListener(v -> connect());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        addressInput = null;
    }

    @Override
    public int getTitleResId() {
        return R.string.quick_connect_title;
    }

    private void connect() {
        // matches() needs the whole text to fit, so any extra word makes the address invalid.
        Matcher matcher = ADDRESS.matcher(addressInput.getText().toString());
        if (!matcher.matches()) {
            addressInput.setError(getString(R.string.quick_connect_invalid_address));
            return;
        }
        String user = matcher.group(1);
        String hostName = matcher.group(2);
        // A "-p" port wins over a ":" port, so "host1:22 -p 2200" connects to 2200.
        String port = matcher.group(4) != null ? matcher.group(4) : matcher.group(3);
        // The pattern allows at most five digits, so valueOf cannot overflow, but 0 and 65536 to
        // 99999 still get through to the range check below.
        Integer portNumber = port != null ? Integer.valueOf(port) : null;
        if (portNumber != null && (portNumber < 1 || portNumber > 65535)) {
            addressInput.setError(getString(R.string.quick_connect_invalid_address));
            return;
        }
        SshProperties sshProperties = new SshProperties(portNumber, user, null, null, null, null, null);
        // The hostname is passed as typed, with the brackets of an IPv6 literal, in both of the
        // first two arguments.
        Host host = new Host(hostName, hostName, sshProperties);
        // The session is queued before the callback runs.
        TerminalConnectionManager.enqueueStartTerminalSession(host);
        if (callback != null) {
            callback.onConnected(host);
        }
    }
}
