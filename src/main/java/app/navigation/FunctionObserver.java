/*
 * Wraps a Kotlin one-argument function as a LiveData Observer and forwards each changed value to
 * it. Equality and hashing are taken from the wrapped function, so two wrappers around the same
 * function are equal.
 */
package app.navigation;

import androidx.lifecycle.Observer;

import kotlin.Function;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

// Adapts a function object to a LiveData observer.
final class FunctionObserver implements Observer, FunctionAdapter {

    private final Function1 function;

    FunctionObserver(Function1 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public final void onChanged(Object p0) {
        function.invoke(p0);
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final boolean equals(Object other) {
        // To match, the other object must be both an Observer and a FunctionAdapter; areEqual
        // compares the two delegates without failing on null.
        boolean z = false;
        if (other instanceof Observer && other instanceof FunctionAdapter) {
            if (Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) other).getFunctionDelegate())) {
                z = true;
            }
            return z;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashing the delegate keeps this consistent with equals.
        return getFunctionDelegate().hashCode();
    }

}
