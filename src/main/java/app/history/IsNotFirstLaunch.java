/*
 * Zero-argument condition that yields true unless TermiusApplication reports a first launch;
 * showAlternateOfferFlow passes its shared INSTANCE as the flow's condition.
 */
package app.history;

import com.server.auditor.ssh.client.app.TermiusApplication;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class IsNotFirstLaunch extends Lambda implements Function0 {
    public static final IsNotFirstLaunch INSTANCE = new IsNotFirstLaunch();

    IsNotFirstLaunch() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Boolean invoke() {
        return !TermiusApplication.isFirstLaunch();
    }
}
