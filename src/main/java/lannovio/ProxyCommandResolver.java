/*
 * Adapts a MergeIssueDialog into a Function2 that hands a local and a remote id to the dialog's
 * static proxy resolution method.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class ProxyCommandResolver extends FunctionReferenceImpl implements Function2 {
    ProxyCommandResolver(Object object) {
        super(2, object, MergeIssueDialog.class, "proxyCommandResolver", "proxyCommandResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        MergeIssueDialog.resolveProxy((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        // Both arguments are cast to Long, so null is accepted but any other type throws
        // ClassCastException.
        resolve((Long) localId, (Long) remoteId);
        return Unit.INSTANCE;
    }
}
