/*
 * Zero-argument function object that sets the application flag to false; showAlternateOfferFlow
 * passes its shared INSTANCE as the last callback.
 */
package app.history;

import com.server.auditor.ssh.client.app.TermiusApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DisableAppFlag extends Lambda implements Function0 {
    public static final DisableAppFlag INSTANCE = new DisableAppFlag();

    public final void disableAppFlag() {
        TermiusApplication.setAppFlag(false);
    }

    DisableAppFlag() {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        disableAppFlag();
        return Unit.INSTANCE;
    }
}
