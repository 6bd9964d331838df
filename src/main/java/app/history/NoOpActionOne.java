/*
 * Zero-argument callback that does nothing and returns Unit; showIntroOfferFlow passes its shared
 * INSTANCE as the first of two callbacks.
 */
package app.history;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpActionOne extends Lambda implements Function0 {
    public static final NoOpActionOne INSTANCE = new NoOpActionOne();

    public final void doNothing() {
    }

    NoOpActionOne() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }
}
