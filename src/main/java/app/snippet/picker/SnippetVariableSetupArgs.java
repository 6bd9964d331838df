/*
 * Carries the arguments of the variables screen between a Bundle and typed getters. fromBundle
 * requires a snippet and fills every other value with a default. Builder starts from the same
 * defaults, so a bundle written by toBundle and read back by fromBundle yields the same values.
 */
package app.snippet.picker;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.snippet.SnippetSourceOrigin;

/**
 * Arguments of the variables screen: the snippet, the terminal session it is for (-1 for none),
 * whether it runs at once, where it was started from, and whether the screen continues to another
 * step instead of running.
 */
public final class SnippetVariableSetupArgs implements NavArgs {
    private final SnippetItem snippet;
    private final int sessionId;
    private final boolean executeImmediately;
    private final SnippetSourceOrigin snippetSource;
    private final boolean showContinueTitle;

    private SnippetVariableSetupArgs(SnippetItem snippet, int sessionId, boolean executeImmediately,
                                     SnippetSourceOrigin snippetSource, boolean showContinueTitle) {
        this.snippet = snippet;
        this.sessionId = sessionId;
        this.executeImmediately = executeImmediately;
        this.snippetSource = snippetSource;
        this.showContinueTitle = showContinueTitle;
    }

    /**
     * Throws IllegalArgumentException when the bundle holds no snippet.
     */
    public static SnippetVariableSetupArgs fromBundle(Bundle bundle) {
        // Set before reading so the bundle can unmarshal the parcelable snippet with this app's
        // classes.
        bundle.setClassLoader(SnippetVariableSetupArgs.class.getClassLoader());
        SnippetItem snippet = bundle.getParcelable("snippet");
        if (snippet == null) {
            throw new IllegalArgumentException("Required argument \"snippet\" is missing and does not have an android:defaultValue");
        }
        // An absent source reads as null and is replaced by SNIPPETS_SCREEN below.
        SnippetSourceOrigin source = (SnippetSourceOrigin) bundle.getSerializable("snippetSource");
        // Absent keys fall back to sessionId -1, executeImmediately true and showContinueTitle
        // false, matching the Builder's field defaults.
        return new SnippetVariableSetupArgs(snippet, bundle.getInt("sessionId", -1),
                bundle.getBoolean("executeImmediately", true),
                source != null ? source : SnippetSourceOrigin.SNIPPETS_SCREEN,
                bundle.getBoolean("showContinueTitle", false));
    }

    public SnippetItem getSnippet() {
        return snippet;
    }

    public int getSessionId() {
        return sessionId;
    }

    public boolean getExecuteImmediately() {
        return executeImmediately;
    }

    public SnippetSourceOrigin getSnippetSource() {
        return snippetSource;
    }

    public boolean getShowContinueTitle() {
        return showContinueTitle;
    }

    /**
     * Writes all five keys under the same names that fromBundle reads, storing the snippet source
     * as a Serializable.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("snippet", snippet);
        bundle.putInt("sessionId", sessionId);
        bundle.putBoolean("executeImmediately", executeImmediately);
        bundle.putSerializable("snippetSource", snippetSource);
        bundle.putBoolean("showContinueTitle", showContinueTitle);
        return bundle;
    }

    /**
     * Only the snippet is required; the other fields start at the defaults that fromBundle uses
     * for absent keys.
     */
    public static final class Builder {
        private final SnippetItem snippet;
        /**
         * -1 means no terminal session, as in fromBundle.
         */
        private int sessionId = -1;
        private boolean executeImmediately = true;
        private SnippetSourceOrigin snippetSource = SnippetSourceOrigin.SNIPPETS_SCREEN;
        private boolean showContinueTitle;

        public Builder(SnippetItem snippet) {
            this.snippet = snippet;
        }

        public Builder setSessionId(int sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setExecuteImmediately(boolean executeImmediately) {
            this.executeImmediately = executeImmediately;
            return this;
        }

        public Builder setSnippetSource(SnippetSourceOrigin snippetSource) {
            this.snippetSource = snippetSource;
            return this;
        }

        public Builder setShowContinueTitle(boolean showContinueTitle) {
            this.showContinueTitle = showContinueTitle;
            return this;
        }

        /**
         * Setters return the builder so calls chain. For example, new
         * Builder(snippet).setSessionId(3).build() gives session 3, with execute true and the
         * snippets-screen source.
         */
        public SnippetVariableSetupArgs build() {
            return new SnippetVariableSetupArgs(snippet, sessionId, executeImmediately, snippetSource, showContinueTitle);
        }
    }
}
