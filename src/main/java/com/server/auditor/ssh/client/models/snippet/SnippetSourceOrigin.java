/*
 * Names the places a snippet can come from: startup, autocomplete, the snippets screen or panel,
 * and terminal history.
 */
package com.server.auditor.ssh.client.models.snippet;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum SnippetSourceOrigin {
    STARTUP,
    AUTOCOMPLETE,
    SNIPPETS_SCREEN,
    SNIPPETS_PANEL,
    TERMINAL_HISTORY;

    private static final kotlin.enums.EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
