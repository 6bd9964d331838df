package app.history;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData;

/**
 * Picks the conflicts screen for a move or copy to a vault: conflicts that involve a port
 * forwarding rule, on either side, go to the port forwarding conflicts screen first.
 */
public class BulkMenuHelper {

    private static final String RULE_TYPE = RuleDBModel.class.getName();

    public boolean hasPfConflicts(ConflictsArgData[] conflicts) {
        for (ConflictsArgData conflict : conflicts) {
            if (RULE_TYPE.equals(conflict.getEntityType()) || RULE_TYPE.equals(conflict.getRelatedType())) {
                return true;
            }
        }
        return false;
    }
}
