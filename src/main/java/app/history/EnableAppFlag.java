/*
 * Zero-argument function object that sets the application flag to true; showAlternateOfferFlow
 * passes it just before DisableAppFlag.
 */
package app.history;

import com.server.auditor.ssh.client.app.TermiusApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EnableAppFlag extends Lambda implements Function0 {
    public static final EnableAppFlag INSTANCE = new EnableAppFlag();

    public final void enableAppFlag() {
        TermiusApplication.setAppFlag(true);
    }

    EnableAppFlag() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        enableAppFlag();
        // Function0 must return an object, so the side effect is followed by Unit.
        return Unit.INSTANCE;
    }
}
