package shortcuts;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

import contracts.ProxyEditorContract;

/**
 * The terminal shortcuts screen opened from the terminal settings. The key combinations it would
 * list are not stored anywhere in this build yet, so the screen shows only its title.
 */
public class ShortcutsFragment extends Fragment implements ProxyEditorContract {

    @Override
    public int getTitleResId() {
        return R.string.shortcuts_title;
    }
}
