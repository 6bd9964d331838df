package hostdetails;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.server.auditor.ssh.client.models.UsedHost;

import app.di.DependencyContainer;

import java.util.List;

/**
 * Loads the connection history that is not marked deleted, newest first, off the main thread.
 */
public class HistoryLoader extends AsyncTaskLoader<List<UsedHost>> {

    public HistoryLoader(Context context) {
        super(context);
    }

    @Override
    public List<UsedHost> loadInBackground() {
        DependencyContainer container = DependencyContainer.getInstance();
        return container.getLastConnectionDbAdapter().getItemsForBaseAdapter(
                container.getHistoryApiAdapter().getItemListWhichNotDeleted());
    }
}
