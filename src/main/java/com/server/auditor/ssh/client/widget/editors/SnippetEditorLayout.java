/*
 * An editor row, built on EditorRowLayout, for the snippet a host runs at startup.
 * setSnippetEditorProperties stores the Properties, shows the snippet's title or the
 * editor_row_none text, hides the clear control when there is no snippet, and passes the State's
 * snippet title and inherited value to showInherited. Clearing keeps the State, drops the snippet
 * and reports the new Properties to the callback.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SnippetItem;

/**
 * The startup snippet row: the snippet run after connecting, or the group's when none is set.
 */
public class SnippetEditorLayout extends EditorRowLayout {

    public interface Callback {
        void onUpgradeRequired();

        void onPropertiesChanged(Properties properties);

        void onEditClicked();
    }

    public static final class State {
        public final SnippetItem startupSnippet;
        public final String inheritedValue;

        public State(SnippetItem startupSnippet, String inheritedValue) {
            this.startupSnippet = startupSnippet;
            this.inheritedValue = inheritedValue;
        }
    }

    public static final class Properties {
        public final SnippetItem startupSnippet;
        public final State state;

        public Properties(SnippetItem startupSnippet, State state) {
            this.startupSnippet = startupSnippet;
            this.state = state;
        }
    }

    private Callback callback;
    /**
     * Starts empty so a clear before any set still has a Properties to read the State from.
     */
    private Properties properties = new Properties(null, null);

    public SnippetEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.startup_snippet_title);
    }

    public void setOnSnippetEditorCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSnippetEditorProperties(Properties properties) {
        this.properties = properties;
        SnippetItem snippet = properties.startupSnippet;
        valueView.setText(snippet != null ? snippet.getTitle() : getContext().getString(R.string.editor_row_none));
        clearView.setVisibility(snippet != null ? VISIBLE : GONE);
        State state = properties.state;
        // The State's snippet title is passed only when this host has no snippet of its own; the
        // inherited value is passed whenever a State is set.
        showInherited(snippet == null && state != null ? state.startupSnippet.getTitle() : null,
                state != null ? state.inheritedValue : null);
    }

    @Override
    protected void onUpgradeRequired() {
        if (callback != null) {
            callback.onUpgradeRequired();
        }
    }

    @Override
    protected void onRowClicked() {
        if (callback != null) {
            callback.onEditClicked();
        }
    }

    @Override
    protected void onClearClicked() {
        // The properties field is replaced by this call, so the callback below gets the cleared
        // Properties.
        setSnippetEditorProperties(new Properties(null, properties.state));
        if (callback != null) {
            callback.onPropertiesChanged(properties);
        }
    }
}
