/*
 * Zero-argument condition that always yields true; showIntroOfferFlow passes its shared INSTANCE
 * as the flow's condition.
 */
package app.history;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ReturnTrueFunction extends Lambda implements Function0 {
    public static final ReturnTrueFunction INSTANCE = new ReturnTrueFunction();

    ReturnTrueFunction() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Boolean invoke() {
        return true;
    }
}
