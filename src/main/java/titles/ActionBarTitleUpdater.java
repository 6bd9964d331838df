package titles;

import androidx.appcompat.app.ActionBar;

import contracts.ProxyEditorContract;

/**
 * Shows the title of the screen on show in the action bar.
 */
public final class ActionBarTitleUpdater {

    private final ActionBar actionBar;

    public ActionBarTitleUpdater(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void update(ProxyEditorContract screen) {
        if (actionBar != null) {
            actionBar.setTitle(screen.getTitleResId());
        }
    }
}
