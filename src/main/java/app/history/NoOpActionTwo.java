/*
 * Zero-argument callback that does nothing and returns Unit; showIntroOfferFlow passes its shared
 * INSTANCE as the second of two callbacks.
 */
package app.history;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpActionTwo extends Lambda implements Function0 {
    public static final NoOpActionTwo INSTANCE = new NoOpActionTwo();

    public final void doNothing() {
    }

    NoOpActionTwo() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }
}
