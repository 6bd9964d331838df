/*
 * Supplies the hosting activity's ViewModelStore on demand, so a view model obtained through it
 * lives in the activity's scope instead of this fragment's.
 */
package com.server.auditor.ssh.client.widget;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FragmentViewModelStoreProvider extends Lambda implements Function0 {
    final Fragment fragment;

    public FragmentViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    public final ViewModelStore invoke() {
        // requireActivity throws IllegalStateException while the fragment is detached, so invoke
        // only after attachment.
        ViewModelStore viewModelStore = this.fragment.requireActivity().getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
        return viewModelStore;
    }
}
