/*
 * Supplies the hosting activity's default ViewModelProvider.Factory, so view models are built as
 * the activity would build them. In RateUsDialogFragment it works alongside the activity store and
 * extras providers.
 */
package com.server.auditor.ssh.client.widget;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactoryProvider extends Lambda implements Function0 {
    final Fragment fragment;

    public ViewModelFactoryProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    public final ViewModelProvider.Factory invoke() {
        // Throws IllegalStateException through requireActivity if called while detached.
        ViewModelProvider.Factory factory = this.fragment.requireActivity().getDefaultViewModelProviderFactory();
        Intrinsics.checkNotNullExpressionValue(factory, "requireActivity().defaultViewModelProviderFactory");
        return factory;
    }
}
