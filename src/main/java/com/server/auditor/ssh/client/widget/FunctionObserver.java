/*
 * Adapts a one-argument Kotlin function into a LiveData Observer by forwarding each changed value
 * to it, and exposes that function as its delegate.
 */
package com.server.auditor.ssh.client.widget;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class FunctionObserver implements Observer<Object>, FunctionAdapter {
    private final Function1 function;

    FunctionObserver(Function1 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    public final void onChanged(Object value) {
        this.function.invoke(value);
    }

    public final Function<?> getFunctionDelegate() {
        return this.function;
    }

    /**
     * Equality and hashCode both rest on the wrapped function, so two wrappers around equal
     * functions compare equal and hash alike.
     */
    public final boolean equals(Object o) {
        return o instanceof Observer && o instanceof FunctionAdapter ? Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter)o).getFunctionDelegate()) : false;
    }

    public final int hashCode() {
        return this.getFunctionDelegate().hashCode();
    }
}
