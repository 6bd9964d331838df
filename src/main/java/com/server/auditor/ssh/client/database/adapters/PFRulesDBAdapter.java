/*
 * Binds the pf_rules table to RuleDBModel. It builds port-forwarding list items that pair each
 * not-deleted rule with its host, fetched from the hosts repository. Each item also carries an
 * active flag taken from a list of ids.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

import app.di.DependencyContainer;
import app.sync3.HostDbRepository;
import app.teamkey.CollectingCipherWrapper;

import java.util.ArrayList;
import java.util.List;

public class PFRulesDBAdapter extends DbAdapterAbstract<RuleDBModel> {
    public PFRulesDBAdapter(final ContentResolver contentResolver, final CollectingCipherWrapper localCryptor) {
        super(contentResolver, localCryptor);
    }

    @Override
    public RuleDBModel createItemFromCursor(final Cursor cursor) {
        return new RuleDBModel(cursor);
    }

    @Override
    public RuleDBModel createItemFromCursorWithExternalReferences(final Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    /**
     * Rules that are not marked deleted; a rule is active when its id is among activeIds, the ids
     * of the open and queued forwarding sessions.
     */
    public List<PFRuleViewItem> getItemsForBaseAdapter(final List<Integer> activeIds) {
        // Fetched once before the loop and reused for every rule's host lookup.
        final HostDbRepository hosts = DependencyContainer.getInstance().getHostsRepository();
        final List<PFRuleViewItem> items = new ArrayList<>();
        for (final RuleDBModel rule : getItemListWhichNotDeleted()) {
            // A rule with no host id gets a null host, with no lookup. The id is cast to int
            // because contains on a List<Integer> compares boxed values, and a boxed Long never
            // equals an Integer. For example, rule 7 is active when activeIds holds 7.
            items.add(new PFRuleViewItem(rule,
                    rule.getHostId() != null ? hosts.getHostById(rule.getHostId()) : null,
                    activeIds.contains((int) rule.getIdInDatabase())));
        }
        return items;
    }

    @Override
    protected String getTable() {
        // Must match the pf_rules key in DatabaseHelper's table map.
        return "pf_rules";
    }
}
