/*
 * An editor row, built on EditorRowLayout, for a host's proxy address. setProxyEditorProperties
 * stores the Properties and shows host:port, or the editor_row_none text with the clear control
 * hidden when no host is set, then passes the State's address and inherited value to
 * showInherited. Row taps and upgrade prompts go to the callback; clearing keeps the State, drops
 * host and port and reports the new Properties.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;

import com.server.auditor.ssh.client.R;

/**
 * The proxy row: the proxy's address and port, or the group's while the host has none.
 */
public class ProxyEditorLayout extends EditorRowLayout {

    public interface Callback {
        void onUpgradeRequired();

        void onPropertiesChanged(Properties properties);

        void onEditClicked();
    }

    public static final class State {
        public final String host;
        public final Integer port;
        public final String inheritedValue;

        public State(String host, Integer port, String inheritedValue) {
            this.host = host;
            this.port = port;
            this.inheritedValue = inheritedValue;
        }
    }

    public static final class Properties {
        public final String host;
        public final Integer port;
        public final State state;

        public Properties(String host, Integer port, State state) {
            this.host = host;
            this.port = port;
            this.state = state;
        }
    }

    private Callback callback;
    /**
     * Starts empty so onClearClicked can read properties.state before any properties are set.
     */
    private Properties properties = new Properties(null, null, null);

    public ProxyEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.proxy_title);
    }

    public void setOnProxyEditorCallback(Callback callback) {
        this.callback = callback;
    }

    public void setProxyEditorProperties(Properties properties) {
        this.properties = properties;
        valueView.setText(properties.host != null ? address(properties.host, properties.port)
                : getContext().getString(R.string.editor_row_none));
        clearView.setVisibility(properties.host != null ? VISIBLE : GONE);
        State state = properties.state;
        // The State's address is passed only while this host has no proxy host of its own, else
        // null; the inherited value is passed whenever a State is set.
        showInherited(properties.host == null && state != null ? address(state.host, state.port) : null,
                state != null ? state.inheritedValue : null);
    }

    private static String address(String host, Integer port) {
        return port != null ? host + ":" + port : host;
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
        // This call replaces the properties field first, so the callback below gets the cleared
        // Properties.
        setProxyEditorProperties(new Properties(null, null, properties.state));
        if (callback != null) {
            callback.onPropertiesChanged(properties);
        }
    }
}
