/*
 * A view that shows environment variables, held as Pair items, in a RecyclerView and passes user
 * actions to a host callback instead of changing the list itself. The host supplies data through
 * setProperties, which replaces the stored properties and rebinds the adapter. Row clicks and
 * removals come back from the adapter through the view-holder listener methods, are checked
 * against the current list size, and are forwarded with their index. setState switches between
 * three modes: a locked mode that shows an upgrade promo and routes clicks to
 * onLockedFeatureClick, an enabled mode that hides the promo and routes clicks to
 * onAddVariableClick, and a disabled mode that removes both click listeners.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.server.auditor.ssh.client.R;

import app.binding.EnvVariablesEditorBinding;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.List;

import app.tagswipe.EnvironmentVariablesAdapter;

import xk.EditorStateListener;
import xk.EnvironmentVariablesViewHolderListener;

public final class EnvironmentVariablesEditorLayout extends LinearLayout implements EnvironmentVariablesViewHolderListener, EditorStateListener {

    /**
     * Stays null until setEnvironmentVariablesEditorCallback is called. Every forwarding path
     * checks for null, so clicks that arrive before then are dropped silently.
     */
    private EnvironmentVariablesEditorCallback callback;

    /**
     * Created once in the constructor with this layout as its row listener. Later data reaches it
     * through setVariables, not through a new adapter.
     */
    private EnvironmentVariablesAdapter adapter;

    private EnvVariablesEditorBinding binding;

    /**
     * Holds the list that row indices refer to. onVariableClick and onVariableRemove check indices
     * against it, and setProperties keeps it in step with what the adapter shows.
     */
    private EnvironmentVariablesProperties properties;

    public EnvironmentVariablesEditorLayout(Context context) {
        this(context, null, 0);
    }

    public EnvironmentVariablesEditorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnvironmentVariablesEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        // Properties start as an empty list, so index checks and submitVariables work before the
        // host ever calls setProperties.
        this.properties = new EnvironmentVariablesProperties(kotlin.collections.CollectionsKt.emptyList());
        // With attachToRoot set to true, the inflated views become children of this LinearLayout.
        binding = EnvVariablesEditorBinding.inflate(LayoutInflater.from(context), this, true);
        // The adapter starts with no rows, so the list shows nothing until setProperties is
        // called.
        adapter = new EnvironmentVariablesAdapter(new ArrayList(), this);
        getBinding().variablesList.setAdapter(adapter);
        getBinding().variablesList.setItemAnimator(new DefaultItemAnimator());
        getBinding().variablesList.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Bound by hideUpgradePromo to the root view. Like onPromoLockedItemClick, it forwards to
     * onAddVariableClick.
     */
    private static final void onPromoItemClick(EnvironmentVariablesEditorLayout environmentVariablesEditorLayout, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(environmentVariablesEditorLayout, "this$0");
        EnvironmentVariablesEditorCallback environmentVariablesEditorCallback = environmentVariablesEditorLayout.callback;
        if (environmentVariablesEditorCallback != null) {
            environmentVariablesEditorCallback.onAddVariableClick();
        }
    }

    /**
     * Bound by hideUpgradePromo to the add button, and it also forwards to onAddVariableClick.
     */
    private static final void onPromoLockedItemClick(EnvironmentVariablesEditorLayout environmentVariablesEditorLayout, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(environmentVariablesEditorLayout, "this$0");
        EnvironmentVariablesEditorCallback environmentVariablesEditorCallback = environmentVariablesEditorLayout.callback;
        if (environmentVariablesEditorCallback != null) {
            environmentVariablesEditorCallback.onAddVariableClick();
        }
    }

    /**
     * Bound by showUpgradePromo to the add button, so in locked mode a tap reports the locked
     * feature instead of adding a variable.
     */
    private static final void onLockedItemClick(EnvironmentVariablesEditorLayout environmentVariablesEditorLayout, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(environmentVariablesEditorLayout, "this$0");
        EnvironmentVariablesEditorCallback environmentVariablesEditorCallback = environmentVariablesEditorLayout.callback;
        if (environmentVariablesEditorCallback != null) {
            environmentVariablesEditorCallback.onLockedFeatureClick();
        }
    }

    /**
     * Bound by showUpgradePromo to the root view, and it forwards to onLockedFeatureClick.
     */
    private static final void onUpgradePromoClick(EnvironmentVariablesEditorLayout environmentVariablesEditorLayout, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(environmentVariablesEditorLayout, "this$0");
        EnvironmentVariablesEditorCallback environmentVariablesEditorCallback = environmentVariablesEditorLayout.callback;
        if (environmentVariablesEditorCallback != null) {
            environmentVariablesEditorCallback.onLockedFeatureClick();
        }
    }

    /**
     * Makes the promo visible (0 is View.VISIBLE) and replaces the add-variable listeners on the
     * root and the add button with locked-feature ones. The enabled state is not changed here.
     */
    private final void showUpgradePromo() {
        View view = getBinding().upgradePromo;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view, "upgradePromo");
        view.setVisibility(0);
        getBinding().getRoot().setOnClickListener(clicked -> onUpgradePromoClick(this, clicked));
        getBinding().addNewEnvVariable.setOnClickListener(clicked -> onLockedItemClick(this, clicked));
        getBinding().addNewEnvVariable.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.editor_layout_locked_item_text_color));
    }

    /**
     * Hides the promo (8 is View.GONE, so it takes no space). setEnabled(true) undoes an earlier
     * disableInteractions before the listeners are pointed back at onAddVariableClick.
     */
    private final void hideUpgradePromo() {
        View view = getBinding().upgradePromo;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view, "upgradePromo");
        view.setVisibility(8);
        setEnabled(true);
        getBinding().getRoot().setOnClickListener(clicked -> onPromoItemClick(this, clicked));
        getBinding().addNewEnvVariable.setOnClickListener(clicked -> onPromoLockedItemClick(this, clicked));
    }

    /**
     * Clears both listeners after disabling the view, so the root and the add button do nothing
     * until setState with Locked or Enabled installs new ones.
     */
    private final void disableInteractions() {
        setEnabled(false);
        getBinding().addNewEnvVariable.setOnClickListener(null);
        getBinding().getRoot().setOnClickListener(null);
    }

    /**
     * binding is assigned in the constructor, so this throws only if it is called before that
     * assignment.
     */
    private final EnvVariablesEditorBinding getBinding() {
        EnvVariablesEditorBinding envVariablesEditorBinding = this.binding;
        if (envVariablesEditorBinding != null) {
            return envVariablesEditorBinding;
        }
        throw new IllegalStateException();
    }

    private final void submitVariables() {
        updateAdapter(this.properties.getVariables());
    }

    /**
     * notifyDataSetChanged redraws every row. This is needed because the adapter is given a whole
     * new list with no per-item change events.
     */
    private final void updateAdapter(List<Pair> list) {
        this.adapter.setVariables(list);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onVariableClick(int index) {
        // Indices at or past the end are ignored. With three variables, index 3 does nothing,
        // while index 1 forwards the second Pair together with 1.
        if (index < this.properties.getVariables().size()) {
            Pair dataModel = this.properties.getVariables().get(index);
            EnvironmentVariablesEditorCallback environmentVariablesEditorCallback = this.callback;
            if (environmentVariablesEditorCallback != null) {
                environmentVariablesEditorCallback.onEditVariable(dataModel, index);
            }
        }
    }

    @Override
    public void onVariableRemove(int index) {
        // The same bound check applies here. The layout never removes the row itself; the list on
        // screen changes only when setProperties is called again.
        if (index < this.properties.getVariables().size()) {
            EnvironmentVariablesEditorCallback environmentVariablesEditorCallback = this.callback;
            if (environmentVariablesEditorCallback != null) {
                environmentVariablesEditorCallback.onRemoveVariable(index);
            }
        }
    }

    /**
     * Implemented by the host to receive every user action from this editor. The layout only
     * reports indices and items and never edits the list.
     */
    public interface EnvironmentVariablesEditorCallback {
        void onLockedFeatureClick();

        void onRemoveVariable(int index);

        void onAddVariableClick();

        void onEditVariable(Pair dataModel, int index);
    }

    public final void setEnvironmentVariablesEditorCallback(EnvironmentVariablesEditorCallback environmentVariablesEditorCallback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(environmentVariablesEditorCallback, "callback");
        this.callback = environmentVariablesEditorCallback;
    }

    /**
     * Replaces the whole list rather than merging it, then rebinds the adapter so later row
     * indices refer to this new list.
     */
    public final void setProperties(EnvironmentVariablesProperties environmentVariablesProperties) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(environmentVariablesProperties, "properties");
        this.properties = environmentVariablesProperties;
        submitVariables();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getBinding().addNewEnvVariable.setEnabled(enabled);
        getBinding().variablesList.setEnabled(enabled);
        this.adapter.setEnabled(enabled);
        this.adapter.notifyDataSetChanged();
        getBinding().getRoot().setClickable(enabled);
        getBinding().addNewEnvVariable.setClickable(enabled);
    }

    @Override
    public void setState(editorstate.EditorState editorState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(editorState, "state");
        // Any other EditorState subtype matches no branch and leaves the current mode unchanged.
        if (editorState instanceof editorstate.EditorState.Locked) {
            showUpgradePromo();
        } else if (editorState instanceof editorstate.EditorState.Disabled) {
            disableInteractions();
        } else if (editorState instanceof editorstate.EditorState.Enabled) {
            hideUpgradePromo();
        }
    }

    /**
     * A value wrapper around the variable list. Equality and hash code come from the list alone,
     * so two instances with equal lists compare equal.
     */
    public static final class EnvironmentVariablesProperties {
        private final List<Pair> variables;

        public EnvironmentVariablesProperties(List<Pair> list) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "variables");
            this.variables = list;
        }

        public final List<Pair> getVariables() {
            return this.variables;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof EnvironmentVariablesProperties)) {
                return false;
            }
            EnvironmentVariablesProperties environmentVariablesProperties = (EnvironmentVariablesProperties) other;
            // areEqual accepts nulls, though the constructor already rejects a null list.
            return kotlin.jvm.internal.Intrinsics.areEqual(this.variables, environmentVariablesProperties.variables);
        }

        public int hashCode() {
            return this.variables.hashCode();
        }

        public String toString() {
            return "EnvironmentVariablesProperties(variables=" + this.variables + ')';
        }
    }
}
