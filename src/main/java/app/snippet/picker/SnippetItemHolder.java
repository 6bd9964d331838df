/*
 * Holds one SnippetItem in a final public field that the constructor sets once.
 */
package app.snippet.picker;

import com.server.auditor.ssh.client.models.SnippetItem;

public final class SnippetItemHolder {
    public final SnippetItem snippet;

    public SnippetItemHolder(SnippetItem snippet) {
        this.snippet = snippet;
    }
}
