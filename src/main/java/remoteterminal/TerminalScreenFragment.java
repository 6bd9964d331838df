/*
 * The session id is fixed in onCreate, from the arguments, from the started session's callback, or
 * from saved state. onStart reads the settings and registers the shake listener. attachSession
 * then hooks the session's screen updates and bell once the view, the settings and the id all
 * exist. attachSession is called from both onStart and the start callback, so whichever of them
 * comes last does the attach. onStop undoes the attach and clears the settings, which the bell
 * callback and the volume key handler check. Text from the send button, the extra keys, the volume
 * keys and shakes all goes through send, which applies a pending Ctrl or Alt once.
 */
package remoteterminal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.widget.KeysLayout;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import app.di.PreferencesKeyValueRepository;
import app.di.ServiceLocator;
import app.onboarding.screens.ToolbarController;
import app.terminal.TerminalSettings;
import app.terminal.scheme.TerminalColorScheme;
import app.terminal.scheme.TerminalSchemeRegistry;
import app.util.CoreHolder;
import app.util.VibrationHelper;
import contracts.ProxyEditorContract;
import emulation.EmulatorSettings;
import events.TerminalCloseEvent;
import keyboard.AdditionalKeys;
import keyboard.KeyButtonData;
import l6.ButtonAction;
import terminal.TerminalSession;

/**
 * The terminal of a session: what the emulator holds, scrollback first, an input line that sends
 * a line to the session, and the groups of extra keys a phone keyboard lacks (Settings' Shortcuts).
 * Opened with a connection it
 * starts the session and shows it once connected, or leaves when the attempt ends unconnected; opened
 * with a session id it shows that session.
 * While it shows, it acts on the terminal settings: the volume keys and a shake send their action,
 * the screen is kept on, and a bell vibrates and sounds. Its text is drawn in the session's colour
 * scheme at the font size of the settings.
 */
public abstract class TerminalScreenFragment extends Fragment implements ProxyEditorContract {

    /**
     * Argument keys; ARG_SESSION_ID also keys the id in the saved instance state.
     */
    protected static final String ARG_CONNECTION = "connection";
    protected static final String ARG_SESSION_ID = "session_id";

    /**
     * One second in the sensor timestamp's unit, nanoseconds: shakes within it after an accepted
     * shake are ignored.
     */
    private static final long SHAKE_PAUSE_NANOS = 1_000_000_000L;

    /**
     * -1 means no session yet; attachSession does nothing until the id is set.
     */
    private int sessionId = -1;
    /**
     * Separates the first resume from a return; only on a return may a page that is still
     * connecting leave.
     */
    private boolean resumedBefore;
    private TextView screenText;
    private ScrollView screenScroll;
    private TerminalSession session;
    /**
     * Kept in a field so the same instance can be removed in detachSession.
     */
    private final TerminalSession.OnScreenUpdatedListener screenListener = updated -> showScreen();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private TerminalSettings settings;
    /**
     * "Ctrl", "Alt" or null; the next send uses it and clears it.
     */
    private String modifier;
    private List<List<String>> keyGroups;
    /**
     * Acts on release and returns false, so the button's own touch handling still runs.
     */
    private final View.OnTouchListener keyListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            sendKey(((KeyButtonData) v.getTag()).name);
        }
        return false;
    };
    /**
     * Made on the first bell sound and released in onStop.
     */
    private ToneGenerator bellTone;
    private long lastShake = -1;
    private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Dividing by standard gravity gives the magnitude in g, about 1 at rest. Values (0,
            // 9.81, 14.7) give about 1.8 g, which fires when the sensitivity setting is below
            // that.
            double x = event.values[0] / SensorManager.GRAVITY_EARTH;
            double y = event.values[1] / SensorManager.GRAVITY_EARTH;
            double z = event.values[2] / SensorManager.GRAVITY_EARTH;
            boolean paused = lastShake >= 0 && event.timestamp - lastShake < SHAKE_PAUSE_NANOS;
            if (!paused && Math.sqrt(x * x + y * y + z * z) > settings.getShakeSensitivity()) {
                lastShake = event.timestamp;
                perform(settings.getShakeAction());
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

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
        // requireArguments throws without arguments, so instances must come through
        // connectionArguments or sessionArguments.
        Bundle args = requireArguments();
        if (args.containsKey(ARG_SESSION_ID)) {
            sessionId = args.getInt(ARG_SESSION_ID);
        } else if (savedInstanceState == null) {
            Connection connection = args.getParcelable(ARG_CONNECTION);
            TerminalConnectionManager.enqueueStartTerminalSession(connection, startedId -> {
                // attachSession goes ahead only if the view and the settings exist by then;
                // otherwise onStart attaches later.
                SessionManager.getInstance().setShownWhereStarted(startedId);
                sessionId = startedId;
                attachSession();
            });
        } else {
            sessionId = savedInstanceState.getInt(ARG_SESSION_ID, -1);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // This may still be -1 if the started session has not called back yet.
        outState.putInt(ARG_SESSION_ID, sessionId);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terminal_screen, container, false);
        screenText = view.findViewById(R.id.terminal_text);
        screenScroll = view.findViewById(R.id.terminal_scroll);
        EditText input = view.findViewById(R.id.terminal_input);
        view.findViewById(R.id.terminal_send).setOnClickListener(v -> {
            // The line is sent with a carriage return, as the Enter action does.
            send(input.getText() + "\r");
            input.setText(null);
        });
        ViewGroup keys = view.findViewById(R.id.terminal_extra_keys);
        // Rows are added in group order, so showKeyGroups finds group i at child i.
        keyGroups = AdditionalKeys.loadGroups(TermiusStorage.getInstance().getPreferences());
        for (int i = 0; i < keyGroups.size(); i++) {
            KeysLayout row = new KeysLayout(requireContext());
            row.setOnAdditionalKeysClickListener(keyListener);
            keys.addView(row);
        }
        // The first drawing has no scheme; showInScheme redraws the keys in the scheme's colour
        // once attached.
        showKeyGroups(keys, null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Takes the hub's bottom bar over with nothing to show, so the keys and the input line show.
        new ToolbarController().attach(requireActivity());
        settings = new TerminalSettings(new PreferencesKeyValueRepository(TermiusStorage.getInstance().getPreferences()));
        // Set here and cleared in onStop, so the screen stays on only while the page is started.
        if (settings.getPreventSleeping()) {
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        SensorManager sensors = (SensorManager) requireContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The shake listener is registered only when a shake action is set and the device has an
        // accelerometer.
        if (!isDisabled(settings.getShakeAction()) && accelerometer != null) {
            sensors.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        // This covers the session-id path and a return after onStop, when the session was
        // detached.
        attachSession();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the bus while resumed, as the other screens; a session that ended while paused is left as well,
        // and so is a page whose attempt the connection flow, shown over it meanwhile, closed unconnected.
        CoreHolder.getCore().register(this);
        // On the first resume of a connecting page the id is -1 and resumedBefore is false, so the
        // page stays while the connection starts.
        if (sessionId != -1 ? SessionManager.getInstance().getTerminalSession(sessionId) == null
                : resumedBefore && !ServiceLocator.getConnectionFlowManager().isActive()) {
            leave();
        }
        resumedBefore = true;
    }

    @Override
    public void onPause() {
        // Unregistered before super, mirroring the registration in onResume.
        CoreHolder.getCore().unregister(this);
        super.onPause();
    }

    /**
     * A session that ends leaves its terminal for the screen it was opened from.
     */
    @Subscribe
    public void onTerminalClose(TerminalCloseEvent event) {
        if (event.getSessionId() == sessionId) {
            leave();
        }
    }

    /**
     * Goes back as Back does, once the fragments are done changing (the check runs in a resume).
     */
    private void leave() {
        // Posted so the back press runs after the current fragment changes; the isResumed check
        // drops it if the page paused meanwhile.
        mainThread.post(() -> {
            if (isResumed()) {
                requireActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onStop() {
        // Detached first, so no screen update or bell reaches a page whose settings are cleared
        // below.
        detachSession();
        ((SensorManager) requireContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeListener);
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (bellTone != null) {
            bellTone.release();
            bellTone = null;
        }
        // With null settings onKeyEvent returns false and attachSession waits for the next
        // onStart.
        settings = null;
        super.onStop();
    }

    /**
     * A volume key sends the action that the settings give it; false leaves the key to the system.
     */
    public boolean onKeyEvent(KeyEvent event) {
        if (settings == null || (event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP
                && event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return false;
        }
        ButtonAction action = event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                ? settings.getVolumeUpAction() : settings.getVolumeDownAction();
        if (isDisabled(action)) {
            return false;
        }
        // Only the press performs the action, but the release also returns true, so the system
        // never changes the volume for this key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            perform(action);
        }
        return true;
    }

    private static boolean isDisabled(ButtonAction action) {
        return "Disabled".equals(action.getAction());
    }

    /**
     * Sends the key of a volume key's or a shake's action; Ctrl and Alt apply to the next key sent.
     */
    private void perform(ButtonAction action) {
        // Action names not listed here do nothing.
        switch (action.getAction()) {
            case "Tab":
                send("\t");
                break;
            case "Esc":
                send("\u001b");
                break;
            case "Enter":
                send("\r");
                break;
            case "Up":
                send("\u001b[A");
                break;
            case "Down":
                send("\u001b[B");
                break;
            case "Ctrl":
            case "Alt":
                modifier = action.getAction();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a key of the additional keys; Ctrl and Alt apply to the next key sent.
     */
    private void sendKey(String name) {
        if ("Ctrl".equals(name) || "Alt".equals(name)) {
            modifier = name;
        } else {
            // Other keys go through send, so a pending modifier applies to them.
            send(AdditionalKeys.sequenceOf(name));
        }
    }

    /**
     * Shows each group of keys in its row, in the text colour of the named scheme (null: the
     * layout's colour).
     */
    private void showKeyGroups(ViewGroup keys, String schemeName) {
        for (int i = 0; i < keyGroups.size(); i++) {
            KeysLayout row = (KeysLayout) keys.getChildAt(i);
            List<String> group = keyGroups.get(i);
            row.setButtonsStyle(schemeName);
            row.setKeyLabels(group.toArray(new String[0]), new int[group.size()]);
        }
    }

    private void ring() {
        // Vibrates for 100 ms and beeps for 150 ms at half volume on the notification stream; the
        // tone generator is made once and reused.
        if (settings.getBellVibration()) {
            VibrationHelper.vibrate((Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE), 100);
        }
        if (settings.getBellSound()) {
            if (bellTone == null) {
                bellTone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME / 2);
            }
            bellTone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }

    @Override
    public void onDestroyView() {
        screenText = null;
        screenScroll = null;
        super.onDestroyView();
    }

    private void attachSession() {
        // This runs from onStart and from the start callback, and attaches only once all inputs
        // exist and no session is attached.
        if (screenText == null || settings == null || sessionId == -1 || session != null) {
            return;
        }
        session = SessionManager.getInstance().getTerminalSession(sessionId);
        if (session != null) {
            session.addOnScreenUpdatedListener(screenListener);
            showInScheme();
            session.getEmulator().applySettings(new EmulatorSettings(-1, settings.getBellSettings()));
            // The bell may ring off the main thread. The post moves it to the main thread, and the
            // settings check skips it if onStop ran meanwhile.
            session.getEmulator().setBellListener(() -> mainThread.post(() -> {
                if (settings != null) {
                    ring();
                }
            }));
            showScreen();
        }
    }

    private void showInScheme() {
        TerminalColorScheme scheme = TerminalSchemeRegistry.getInstance(requireContext())
                .findScheme(SessionManager.colorSchemeOf(SessionManager.getInstance().getActiveConnection(sessionId)));
        // Stored as a string with "8" as default; parseFloat throws NumberFormatException on a
        // value that is not a number.
        float fontSize = Float.parseFloat(TermiusStorage.getInstance().getPreferences().getString("fontSize", "8"));
        requireView().setBackgroundColor(scheme.getBackground());
        screenText.setTextColor(scheme.getForeground());
        screenText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        // The key labels are redrawn in the scheme's text colour.
        showKeyGroups(requireView().findViewById(R.id.terminal_extra_keys), scheme.getName());
    }

    private void detachSession() {
        if (session != null) {
            // Removes the same listener instance that attachSession added.
            session.removeOnScreenUpdatedListener(screenListener);
            session.getEmulator().setBellListener(null);
            session = null;
        }
    }

    private void send(String text) {
        // Empty text returns before charAt(0), and the pending modifier stays for the next send.
        if (session == null || text.isEmpty()) {
            return;
        }
        if ("Ctrl".equals(modifier)) {
            // Upper-casing and keeping the low five bits turns "c" (0x43 as 'C') into 0x03,
            // Ctrl-C. An ESC first character stays 0x1b.
            text = (char) (Character.toUpperCase(text.charAt(0)) & 0x1f) + text.substring(1);
        } else if ("Alt".equals(modifier)) {
            text = "\u001b" + text;
        }
        // A modifier applies to one send only.
        modifier = null;
        session.putText(text);
    }

    private void showScreen() {
        if (screenText == null || session == null) {
            return;
        }
        // The whole transcript is replaced on each update.
        screenText.setText(session.getEmulator().getTranscriptText());
        // Posted so the scroll runs after the new text is laid out; the view may be destroyed
        // before it runs.
        screenScroll.post(() -> {
            if (screenScroll != null) {
                screenScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
