/*
 * A bottom-sheet dialog offering four host actions (new host, add local host, new group and quick
 * connect) that forwards each tap to one registered listener. onCreateView inflates the binding,
 * onViewCreated wires the four click handlers and shows or hides the local-host action by the
 * constructor flag, and onDismiss drops both the binding and the listener. Taps made while no
 * listener is set do nothing. The binding may only be touched between view creation and dismissal,
 * because getBinding throws outside that window.
 */
package app.hosts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.binding.HostDialogBinding;

import app.onboarding.screens.BottomSheetBaseFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HostActionsDialogFragment extends BottomSheetBaseFragment {

	/**
	 * Empty holder instance with no state or methods.
	 */
	public static final Companion Companion = new Companion(null);

	public static final int SPAN_COUNT = 8;

	/**
	 * Non-null only from onCreateView until onDismiss; read through getBinding, which throws while
	 * it is null.
	 */
	private HostDialogBinding binding;
	/**
	 * Final, so whether the local-host action shows is fixed when the fragment is constructed.
	 */
	private final boolean showLocalHost;
	/**
	 * Optional; each dispatcher checks it for null, and onDismiss clears it.
	 */
	private HostActionsListener actionListener;

	public HostActionsDialogFragment() {
		// Passes mask 1, so (1 & 1) != 0 picks true and a fragment built with no arguments shows
		// the local-host action.
		this(false, 1, null);
	}

	// Default-argument constructor: showLocalHost defaults to true when bit 0 of the mask is set.
	public HostActionsDialogFragment(final boolean showLocalHost, final int mask,
			final DefaultConstructorMarker marker) {
		this((mask & 1) != 0 ? true : showLocalHost);
	}

	public HostActionsDialogFragment(final boolean showLocalHost) {
		this.showLocalHost = showLocalHost;
	}

	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
			final Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
		// attachToParent is false because the fragment attaches the returned root itself.
		binding = HostDialogBinding.inflate(layoutInflater, viewGroup, false);
		CoordinatorLayout root = getBinding().getRoot();
		Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
		return root;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Intrinsics.checkNotNullParameter(dialog, "dialog");
		// Clearing the listener makes later taps no-ops, and clearing the binding makes any later
		// getBinding call throw.
		actionListener = null;
		binding = null;
		super.onDismiss(dialog);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(view, "view");
		super.onViewCreated(view, savedInstanceState);
		// Each handler reads actionListener at tap time, so a listener set after the view exists
		// still receives the taps.
		getBinding().newHostAction.setOnClickListener( view1 ->
				dispatchNewHost(HostActionsDialogFragment.this, view1));
		getBinding().addLocalHostAction.setOnClickListener(view1 ->
				dispatchAddLocalHost(HostActionsDialogFragment.this, view1));
		getBinding().newGroupAction.setOnClickListener(view1 ->
				dispatchNewGroup(HostActionsDialogFragment.this, view1));
		getBinding().quickConnectAction.setOnClickListener(view1 ->
				dispatchQuickConnect(HostActionsDialogFragment.this, view1));

		View addLocalHostActionView = getBinding().addLocalHostAction;
		Intrinsics.checkNotNullExpressionValue(addLocalHostActionView, "addLocalHostAction");
		// GONE also removes the action's space from the layout, unlike INVISIBLE.
		addLocalHostActionView.setVisibility(showLocalHost ? View.VISIBLE : View.GONE);
	}

	/**
	 * Replaces any earlier listener; null turns all four actions into no-ops.
	 */
	public final void setActionListener(final HostActionsListener hostActionsListener) {
		this.actionListener = hostActionsListener;
	}

	private HostDialogBinding getBinding() {
		HostDialogBinding hostDialogBinding = binding;
		if (hostDialogBinding != null) {
			return hostDialogBinding;
		}
		// Thrown when the view is used before onCreateView or after onDismiss.
		throw new IllegalStateException();
	}

	/**
	 * Reads the listener once and calls onNewHost only when it is non-null; the other three
	 * dispatchers follow the same shape.
	 */
	private static void dispatchNewHost(HostActionsDialogFragment fragment, View view) {
		HostActionsListener listener = fragment.actionListener;
		if (listener != null) {
			listener.onNewHost();
		}
	}

	private static void dispatchAddLocalHost(HostActionsDialogFragment fragment, View view) {
		HostActionsListener listener = fragment.actionListener;
		if (listener != null) {
			listener.onAddLocalHost();
		}
	}

	private static void dispatchNewGroup(HostActionsDialogFragment fragment, View view) {
		HostActionsListener listener = fragment.actionListener;
		if (listener != null) {
			listener.onNewGroup();
		}
	}

	private static void dispatchQuickConnect(HostActionsDialogFragment fragment, View view) {
		HostActionsListener listener = fragment.actionListener;
		if (listener != null) {
			listener.onQuickConnect();
		}
	}

	/**
	 * One callback per action button, each called when that button is tapped.
	 */
	public interface HostActionsListener {
		void onNewGroup();
		void onAddLocalHost();
		void onQuickConnect();
		void onNewHost();
	}

	public static final class Companion {
		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		private Companion() {
		}
	}
}
