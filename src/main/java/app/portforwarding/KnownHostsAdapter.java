package app.portforwarding;

import android.content.Context;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import app.di.DependencyContainer;

/**
 * Carries out the actions of the port forwarding list: starting a rule and deleting rules. The listener
 * is told when the rules or their sessions change, and of errors to show.
 */
public class KnownHostsAdapter {

    public interface Listener {
        void onRulesChanged();

        void onError(String error);
    }

    private final Context context;
    private final Listener listener;
    private final PFRulesDBAdapter rulesDbAdapter;

    public KnownHostsAdapter(Context context, Listener listener, PFRulesDBAdapter rulesDbAdapter) {
        this.context = context;
        this.listener = listener;
        this.rulesDbAdapter = rulesDbAdapter;
    }

    public void connect(PFRuleViewItem rule, long id) {
        RuleDBModel model = rulesDbAdapter.getItemByLocalId(id);
        if (model == null) {
            listener.onError(context.getString(R.string.pf_rule_not_found));
            return;
        }
        SessionManager.getInstance().startPFSession(model);
        listener.onRulesChanged();
    }

    /**
     * Ids of -1 mark selected rows that hold no rule and are skipped. A user's deletion is pushed with a
     * full sync.
     */
    public void deleteItems(long[] ids, boolean isUserAction) {
        for (long id : ids) {
            if (id == -1L) {
                continue;
            }
            SessionManager.getInstance().disconnectPFSession(id);
            DependencyContainer.getInstance().getPfRulesApiAdapter().deleteItemByLocalId(id);
        }
        listener.onRulesChanged();
        if (isUserAction) {
            DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
        }
    }
}
