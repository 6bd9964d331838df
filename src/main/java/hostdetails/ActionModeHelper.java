package hostdetails;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

/**
 * Holds the action mode of a list screen's multi-selection while it runs. The screen's
 * ActionMode.Callback reports creation and destruction through onCreate and onDestroy.
 */
public class ActionModeHelper {

    private ActionMode actionMode;

    /**
     * Starts the action mode; it stays inactive if the callback refuses to create it.
     */
    public void start(AppCompatActivity activity, ActionMode.Callback callback) {
        actionMode = activity.startSupportActionMode(callback);
    }

    /**
     * Called from onCreateActionMode. A menu resource other than 0 is inflated into the action
     * mode's own menu.
     */
    public void onCreate(ActionMode mode, Menu menu, int menuRes) {
        actionMode = mode;
        if (menuRes != 0) {
            mode.getMenuInflater().inflate(menuRes, menu);
        }
    }

    /**
     * Called from onDestroyActionMode.
     */
    public void onDestroy() {
        actionMode = null;
    }

    public boolean isActive() {
        return actionMode != null;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    /**
     * Ends the running selection, as finish does.
     */
    public void clear() {
        finish();
    }

    /**
     * Ends the running action mode, which in turn calls the callback's onDestroyActionMode.
     */
    public void finish() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }
}
