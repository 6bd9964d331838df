package com.server.auditor.ssh.client.models.snippet;

import androidx.annotation.Keep;

import mo.b_2;

/**
 * Kept so shrinking leaves the constant names intact; reordering or renaming them changes any
 * stored or logged values.
 */
@Keep
public enum SnippetSourceOrigin {
    STARTUP,
    AUTOCOMPLETE,
    SNIPPETS_SCREEN,
    SNIPPETS_PANEL,
    TERMINAL_HISTORY;

    private static final mo.a_2 $ENTRIES = b_2.a(values());

    public static mo.a_2 getEntries() {
        return $ENTRIES;
    }
}
