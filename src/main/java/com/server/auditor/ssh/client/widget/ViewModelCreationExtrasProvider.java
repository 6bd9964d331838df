/*
 * Supplies CreationExtras for building a view model. A producer's non-null result is preferred.
 * With no producer, or when it yields null, the hosting activity's default extras are used.
 * RateUsDialogFragment passes a null producer, so it always gets the activity's extras.
 */
package com.server.auditor.ssh.client.widget;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelCreationExtrasProvider extends Lambda implements Function0 {
    final Function0 extrasProducer;
    final Fragment fragment;

    public ViewModelCreationExtrasProvider(Function0 extrasProducer, Fragment fragment) {
        super(0);
        this.extrasProducer = extrasProducer;
        this.fragment = fragment;
    }

    public final CreationExtras invoke() {
        Function0 producer = this.extrasProducer;
        CreationExtras extras;
        if (producer != null) {
            extras = (CreationExtras)producer.invoke();
            if (extras != null) {
                return extras;
            }
        }

        // requireActivity throws IllegalStateException if the fragment is detached.
        extras = this.fragment.requireActivity().getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullExpressionValue(extras, "requireActivity().defaultViewModelCreationExtras");
        return extras;
    }
}
