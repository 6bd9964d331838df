package remoteterminal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import contracts.ProxyEditorContract;
import terminal.TerminalSession;

/**
 * The terminal of a session: what the emulator holds, scrollback first, an input line that sends
 * a line to the session, and the extra keys a phone keyboard lacks. Opened with a connection it
 * starts the session and shows it once connected; opened with a session id it shows that session.
 */
public abstract class TerminalScreenFragment extends Fragment implements ProxyEditorContract {

    protected static final String ARG_CONNECTION = "connection";
    protected static final String ARG_SESSION_ID = "session_id";

    private static final String[][] EXTRA_KEYS = {
            {"Esc", "\u001b"}, {"Tab", "\t"}, {"Ctrl+C", "\u0003"}, {"Ctrl+D", "\u0004"},
            {"↑", "\u001b[A"}, {"↓", "\u001b[B"}, {"←", "\u001b[D"}, {"→", "\u001b[C"}
    };

    private int sessionId = -1;
    private TextView screenText;
    private ScrollView screenScroll;
    private TerminalSession session;
    private final TerminalSession.OnScreenUpdatedListener screenListener = updated -> showScreen();

    protected static Bundle connectionArguments(Connection connection) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONNECTION, connection);
        return args;
    }

    protected static Bundle sessionArguments(int sessionId) {
        Bundle args = new Bundle();
        args.putInt(ARG_SESSION_ID, sessionId);
        return args;
    }

    public int getSessionId() {
        return sessionId;
    }

    @Override
    public int getTitleResId() {
        return R.string.terminal_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        if (args.containsKey(ARG_SESSION_ID)) {
            sessionId = args.getInt(ARG_SESSION_ID);
        } else if (savedInstanceState == null) {
            Connection connection = args.getParcelable(ARG_CONNECTION);
            TerminalConnectionManager.enqueueStartTerminalSession(connection, startedId -> {
                sessionId = startedId;
                attachSession();
            });
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terminal_screen, container, false);
        screenText = view.findViewById(R.id.terminal_text);
        screenScroll = view.findViewById(R.id.terminal_scroll);
        EditText input = view.findViewById(R.id.terminal_input);
        view.findViewById(R.id.terminal_send).setOnClickListener(v -> {
            send(input.getText() + "\r");
            input.setText(null);
        });
        ViewGroup keys = view.findViewById(R.id.terminal_extra_keys);
        for (String[] key : EXTRA_KEYS) {
            TextView keyView = (TextView) inflater.inflate(R.layout.terminal_extra_key, keys, false);
            keyView.setText(key[0]);
            keyView.setOnClickListener(v -> send(key[1]));
            keys.addView(keyView);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        attachSession();
    }

    @Override
    public void onStop() {
        detachSession();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        screenText = null;
        screenScroll = null;
        super.onDestroyView();
    }

    private void attachSession() {
        if (screenText == null || sessionId == -1 || session != null) {
            return;
        }
        session = SessionManager.getInstance().getTerminalSession(sessionId);
        if (session != null) {
            session.addOnScreenUpdatedListener(screenListener);
            showScreen();
        }
    }

    private void detachSession() {
        if (session != null) {
            session.removeOnScreenUpdatedListener(screenListener);
            session = null;
        }
    }

    private void send(String text) {
        if (session != null) {
            session.putText(text);
        }
    }

    private void showScreen() {
        if (screenText == null || session == null) {
            return;
        }
        screenText.setText(session.getEmulator().getTranscriptText());
        screenScroll.post(() -> {
            if (screenScroll != null) {
                screenScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
