/*
 * Hosts one terminal fragment for the session id in the launching intent, or for -1 when that
 * extra is missing.
 */
package remoteterminal;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

/**
 * Shows the terminal of a running session: the screen that
 * TerminalConnectionManager.openActiveTerminalSession opens.
 */
public class TerminalActivity extends SshBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminal_activity);
        // The fragment is added only on first creation. After a re-creation the fragment manager
        // restores the existing one, and adding another would stack a second terminal.
        if (savedInstanceState == null) {
            int sessionId = getIntent().getIntExtra(TerminalConnectionManager.EXTRA_SESSION_ID, -1);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.terminal_container, RemoteTerminalFragment.newInstanceForSession(sessionId)).commit();
        }
    }
}
